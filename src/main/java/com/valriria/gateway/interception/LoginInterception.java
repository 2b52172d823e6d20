/*
 * Rejects requests whose login token the user-center service does not accept. Unless the exchange
 * is marked to skip, it reads the platform, adminViewId and adminToken headers. For the saas,
 * miniSaas, cashier, app and ios platforms it calls tokenCertification over Dubbo. When the result
 * is false, the response is completed with 403 Forbidden and the rest of the chain is never
 * called.
 */
package com.valriria.gateway.interception;

import com.valriria.gateway.enums.PlatformEnum;
import com.valriria.gateway.utils.ExchangeUtils;
import com.valriria.ucetner.service.UcLoginLogService;

import org.apache.dubbo.config.annotation.DubboReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.core.Ordered;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * 登录是否失效拦截器
 */
public class LoginInterception implements GlobalFilter, Ordered {

    private static final Logger log = LoggerFactory.getLogger(LoginInterception.class);

    @DubboReference
    private UcLoginLogService ucLoginLogService;

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {
        if (ExchangeUtils.isSkip(exchange)) {
            return chain.filter(exchange);
        }
        log.info("token校验拦截");
        ServerHttpRequest request = exchange.getRequest();
        HttpHeaders headers = request.getHeaders();
        String platform = headers.getFirst("platform");
        String adminViewId = headers.getFirst("adminViewId");
        String adminToken = headers.getFirst("adminToken");
        // Starts false, so a request whose platform header is missing or matches none of the
        // checks below is refused.
        boolean res = false;
        if (PlatformEnum.SASS.getPlatform().equals(platform)
            || PlatformEnum.SAAS_WEIXIN.getPlatform().equals(platform)
            || PlatformEnum.CASHIER.getPlatform().equals(platform)
            || PlatformEnum.APP.getPlatform().equals(platform)
            || PlatformEnum.iOS.getPlatform().equals(platform)) {
            // A remote call for each request that reaches this point; its arguments come straight
            // from headers and may be null.
            res = ucLoginLogService.tokenCertification(adminViewId, adminToken, platform);
        } else if (PlatformEnum.XCX.getPlatform().equals(platform)) {
            //小程序token的认证
        }
        if (!res) {
            log.warn("用户-{}:token不合法 ", adminViewId);
            exchange.getResponse().setStatusCode(HttpStatus.FORBIDDEN);
            // Ends the exchange with an empty body. Because chain.filter is not called on this
            // path, routing and later filters never run.
            return exchange.getResponse().setComplete();
        }
        log.info("{}token校验成功---", adminViewId);

        // 请求执行完成后的回调
        return chain.filter(exchange).then(Mono.fromRunnable(() -> {}));
    }

    @Override
    public int getOrder() {
        return HIGHEST_PRECEDENCE + 200;
    }
}
