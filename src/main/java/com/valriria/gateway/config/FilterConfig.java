/*
 * Registers the gateway's request interceptors as Spring beans, so the container builds them and
 * fills their injected fields. The @Order values place them in this order: log, whitelist, login,
 * then permission. The three interceptor classes whose code is shown also return getOrder values
 * in that same relative order.
 */
package com.valriria.gateway.config;

import com.valriria.gateway.interception.LogInterception;
import com.valriria.gateway.interception.LoginInterception;
import com.valriria.gateway.interception.PermissionInterception;
import com.valriria.gateway.interception.WhitelistInterception;

import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

@Configuration
public class FilterConfig {

    /**
     * 日志拦截器
     */
    @Bean
    @Order(-1)
    public GlobalFilter logFilter() {
        return new LogInterception();
    }

    /**
     * 白名单拦截
     */
    @Bean
    @Order(0)
    public GlobalFilter whitelistFilter() {
        // Sits between logging and the login check, so it runs before any token or permission is
        // examined.
        return new WhitelistInterception();
    }

    /**
     * 验证用户是否登录拦截器
     */
    @Bean
    @Order(1)
    public GlobalFilter loginFilter() {
        return new LoginInterception();
    }

    /**
     * 验证访问权限拦截器
     */
    @Bean
    @Order(2)
    public GlobalFilter permissionFilter() {
        return new PermissionInterception();
    }

}
