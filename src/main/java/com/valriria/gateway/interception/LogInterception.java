/*
 * Logs each request passing through the gateway and stores a record of it in MongoDB. On entry it
 * assigns a request id and logs the URL, path, method, headers and query parameters. It then hands
 * the database write to a shared thread pool, so the request does not wait on it. After the rest
 * of the chain completes, it logs the elapsed time under the same id.
 */
package com.valriria.gateway.interception;

import com.alibaba.fastjson.JSON;
import com.valriria.gateway.model.RequestLog;
import com.valriria.gateway.utils.DateTimeUtil;
import com.valriria.gateway.utils.StringUtil;
import com.valriria.gateway.utils.ThreadPoolExecutorUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.core.Ordered;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

public class LogInterception implements GlobalFilter, Ordered {
    private static final Logger log = LoggerFactory.getLogger(LogInterception.class);
    @Autowired
    private MongoTemplate mongoTemplate;

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {
        ServerHttpRequest request = exchange.getRequest();
        RequestLog requestLog = new RequestLog();
        // 请求进入时间
        long startTime = System.currentTimeMillis();
        // 生成请求唯一 id
        String requestId = UUID.randomUUID().toString().replaceAll("-", "");
        requestLog.setRequestId(requestId);
        // 日志中不输出登录token
        Map<String, String> logHeaders = new HashMap<>(request.getHeaders().toSingleValueMap());
        // Works on a copy, so the token is dropped only from the log output and not from the
        // forwarded request. The match ignores case, and toSingleValueMap keeps only the first
        // value of each header.
        logHeaders.keySet().removeIf("adminToken"::equalsIgnoreCase);
        log.info("\n请求唯一id:" + requestLog.getRequestId()
                + "\nurl: " + request.getURI().toASCIIString()
                + "\npath: " + request.getPath().toString()
                + "\nmethod: " + request.getMethod()
                + "\nheader: " + JSON.toJSONString(logHeaders)
                + "\nparam: " + JSON.toJSONString(request.getQueryParams()));
        log.info("id为{}的请求开始，url: {}", requestLog.getRequestId(), request.getURI().toASCIIString());

        // requestId is set before the task is submitted; the rest of requestLog is filled on the
        // pool thread. An exception there, including one from the save, does not reach the
        // response.
        ThreadPoolExecutorUtils.getCacheExecutorService().execute(() -> saveRequestLog(request,requestLog));

        //请求执行完成后的回调
        return chain.filter(exchange).then(Mono.fromRunnable(() -> {
            // 结束时间
            long endTime = System.currentTimeMillis();
            // Runs only after the downstream chain completes, so the time covers later filters and
            // the routed call. On an error signal, then() skips this runnable and no completion
            // line is logged.
            log.info("id为{}的请求完成，url: {}, 耗时:{}ms", requestLog.getRequestId(), request.getURI().toASCIIString() , endTime - startTime);
        }));
    }


    /**
     * 存储请求信息
     * @param request ServerHttpRequest
     * @param requestLog requestLog
     */
    private void saveRequestLog(ServerHttpRequest request, RequestLog requestLog) {
        requestLog.setUserViewId(request.getHeaders().getFirst("adminViewId"));
        requestLog.setTenantId(request.getHeaders().getFirst("tenantId"));
        requestLog.setPlatform(request.getHeaders().getFirst("platform"));
        requestLog.setUrl(request.getURI().toASCIIString());
        requestLog.setMethod(request.getMethod() != null ? request.getMethod().toString() : "");
        requestLog.setPath(request.getPath().toString());
        requestLog.setParams(JSON.toJSONString(request.getQueryParams()));
        requestLog.setRequestIp(StringUtil.getRemoteAddr(request));
        requestLog.setAddress(StringUtil.getCityInfo(requestLog.getRequestIp()));
        requestLog.setBrowser(StringUtil.getBrowser(request));
        // The time the pool thread runs, not the time the request arrived.
        requestLog.setVisitTime(DateTimeUtil.formatTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
        log.info("存储请求信息--------------------: {}", JSON.toJSONString(requestLog));
        mongoTemplate.save(requestLog);
    }


    @Override
    public int getOrder() {
        // At +100, ahead of the login (+200) and permission (+300) interceptors.
        return HIGHEST_PRECEDENCE + 100;
    }
}
