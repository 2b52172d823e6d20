/*
 * Lists client platforms, each with a numeric value and the text expected in the platform request
 * header. The login and permission interceptors compare that header with getPlatform() of chosen
 * constants.
 */
package com.valriria.gateway.enums;

/**
 * 平台枚举类
 *
 */
public enum PlatformEnum {

    /**
     * saas
     */
    SASS(1, "saas"),

    /**
     * miniSaas
     */
    SAAS_WEIXIN(2,"miniSaas"),
    /**
     * 小程序端
     */
    XCX(2, "xcx"),

    /**
     * 收银台端
     */
    CASHIER(3,"cashier"),

    /**
     * app端
     */
    APP(4,"app"),

    /**
     * ios端
     */
    iOS(5,"ios");

    private Integer value;

    /**
     * Compared with equals, so the match is case-sensitive: a header value 'iOS' does not match
     * 'ios'.
     */
    private String platform;

    PlatformEnum(Integer value, String platform) {
        this.value = value;
        this.platform = platform;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
