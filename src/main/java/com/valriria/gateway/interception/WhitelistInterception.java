/*
 * A gateway-wide filter that checks each unrouted request against per-route whitelists held by
 * WhitelistManage. A path that matches its route's path rules is flagged through
 * ExchangeUtils.setSkip and passed on, so later code can skip token and permission checks.
 * Otherwise the client IP is checked against the route's IP list. A refused IP gets a 401 and the
 * exchange is marked routed, while an allowed one continues down the chain.
 */
package com.valriria.gateway.interception;

import com.alibaba.fastjson.JSON;
import com.valriria.gateway.utils.ExchangeUtils;
import com.valriria.gateway.utils.StringUtil;
import com.valriria.gateway.utils.WhitelistManage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.cloud.gateway.support.ServerWebExchangeUtils;
import org.springframework.core.Ordered;
import org.springframework.http.HttpStatus;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

public class WhitelistInterception implements GlobalFilter, Ordered {

    private static final Logger log = LoggerFactory.getLogger(WhitelistInterception.class);

    @Autowired
    private WhitelistManage whitelistManage;

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {

        // Exchanges already marked routed skip both whitelist checks.
        if (ServerWebExchangeUtils.isAlreadyRouted(exchange)) {
            return chain.filter(exchange);
        }

        ServerHttpRequest request = exchange.getRequest();
        String path = request.getPath().toString();

        if (path.isEmpty()) {
            return chain.filter(exchange);
        }
        log.info("正在匹配接口路径白名单:-------------------------------\n" + JSON.toJSONString(whitelistManage.getPathRegular()));
        boolean isWhitePath = whitelistManage.isWhitelistPath(path);
        if (isWhitePath) {
            // 路径白名单 直接可以通过,不在进行其他校验
            log.info("{}请求路径匹配接口白名单规则成功,直接跳过权限校验和登陆校验", path);
            // The flag is stored in the exchange attributes, where later filters can read it with
            // ExchangeUtils.isSkip.
            ExchangeUtils.setSkip(exchange);
            return chain.filter(exchange);
        }
        log.info("{}请求路径不匹配接口白名单规则,进行正常token和权限验证", path);

        log.info("正在匹配ip白名单:-------------------------------\n" + JSON.toJSONString(whitelistManage.getIpRegular()));
        String ip = StringUtil.getRemoteAddr(request);
        log.info("请求IP:{}", ip);
        boolean isWhiteIp = whitelistManage.isWhitelistIp(path, ip);
        if (!isWhiteIp) {
            // 非接口和ip都不在白名单,不允许通过
            log.info("拒绝IP:{}", ip);
            // Marking the exchange routed stops Spring Cloud Gateway's routing filters from
            // forwarding the refused request.
            ServerWebExchangeUtils.setAlreadyRouted(exchange);
            exchange.getResponse().setStatusCode(HttpStatus.UNAUTHORIZED);
            return exchange.getResponse().setComplete();
        }
        // The log line runs only after the rest of the chain has completed.
        return chain.filter(exchange).then(Mono.fromRunnable(() -> log.info("白名单路径:{}", path)));
    }

    @Override
    public int getOrder() {
        // Lower values run first, so this filter runs ahead of nearly all others.
        return HIGHEST_PRECEDENCE + 101;
    }
}
