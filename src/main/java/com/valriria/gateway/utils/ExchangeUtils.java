/*
 * Stores and reads a boolean skip flag in a ServerWebExchange's attributes, letting one filter
 * tell later ones to bypass their checks.
 */
package com.valriria.gateway.utils;

import com.valriria.gateway.constains.ExchangeCustomField;

import org.springframework.web.server.ServerWebExchange;

public class ExchangeUtils {
    public static void setSkip(ServerWebExchange exchange) {
        exchange.getAttributes().put(ExchangeCustomField.SKIP_FILTER, true);
    }

    public static boolean isSkip(ServerWebExchange exchange) {
        // An exchange that never had the flag set counts as not skipped.
        if (!exchange.getAttributes().containsKey(ExchangeCustomField.SKIP_FILTER)) {
            return false;
        }
        return (Boolean) exchange.getAttributes().get(ExchangeCustomField.SKIP_FILTER);
    }
}
