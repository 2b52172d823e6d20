/*
 * Name of the exchange attribute that marks a request whose interceptors should be skipped.
 */
package com.valriria.gateway.constains;

public class ExchangeCustomField {
    /**
     * 不执行拦截器属性
     */
    public static String SKIP_FILTER = "skipFilter";
}
