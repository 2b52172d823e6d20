/*
 * Runs after the login check to decide interface access for requests not marked to skip. It
 * resolves the request path to a gateway route through RoutePathConfig, reads that route's
 * StripPrefix value, and cuts the path at the first '/' found at or after that character index. A
 * false result gets 401 Unauthorized; otherwise the chain continues and a completion line is
 * logged afterwards.
 */
package com.valriria.gateway.interception;

import com.valriria.gateway.config.RoutePathConfig;
import com.valriria.gateway.enums.PlatformEnum;
import com.valriria.gateway.utils.ExchangeUtils;
import com.valriria.gateway.utils.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.core.Ordered;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * 接口权限是否有效拦截器
 */
public class PermissionInterception implements GlobalFilter, Ordered {

    private static final Logger log = LoggerFactory.getLogger(PermissionInterception.class);

    @Autowired
    private RoutePathConfig routePathConfig;

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {
        if (ExchangeUtils.isSkip(exchange)) {
            return chain.filter(exchange);
        }
        try {
            log.info("接口权限校验");
            ServerHttpRequest request = exchange.getRequest();
            HttpHeaders headers = request.getHeaders();
            String platform = headers.getFirst("platform");
            String adminViewId = headers.getFirst("adminViewId");
            String path = request.getPath().toString();
            // An unmatched path yields an empty id, for which getStripPrefix finds no route and
            // throws; the catch below rethrows that exception.
            String routeId = routePathConfig.getIdByRequestPath(path);
            Integer stripPrefix = routePathConfig.getStripPrefix(routeId);
            // The count is used as a character offset. For '/api/user/list' with 1, the search
            // starts at 'a', finds the slash at index 4 and yields '/user/list'. With 0 it finds
            // index 0 and keeps the whole path, and no slash at or after the offset yields '/'.
            int index = path.indexOf("/", stripPrefix);
            path = index < 0 ? "/" : path.substring(index);
            boolean res = true;
            // saasAPI接口权限校验
            if (PlatformEnum.SASS.getPlatform().equals(platform)
                    || PlatformEnum.SAAS_WEIXIN.getPlatform().equals(platform)
                    || PlatformEnum.CASHIER.getPlatform().equals(platform)
                    || PlatformEnum.XCX.getPlatform().equals(platform)) {
            } else if (StringUtil.isBlank(platform)) {
            }
            if (!res) {
                log.warn("用户-{}:无权限-{} ", adminViewId, request.getURI().toASCIIString());
                exchange.getResponse().setStatusCode(HttpStatus.UNAUTHORIZED);
                return exchange.getResponse().setComplete();
            }
            log.info("接口权限校验成功-----------------");
        } catch (Exception e) {
            // Wraps any exception from the lookups and throws it from filter itself, instead of
            // returning it as an error signal in the Mono.
            throw new RuntimeException(e);
        }
        // 请求执行完成后的回调
        return chain.filter(exchange).then(Mono.fromRunnable(() -> log.info("接口权限校验完成-----------------")));
    }

    @Override
    public int getOrder() {
        // At +300, the last of the three ordered interceptors, after login at +200.
        return HIGHEST_PRECEDENCE + 300;
    }
}
