/*
 * Binds the whitelist configuration properties into two lists of per-route rules, path patterns
 * and IP addresses, and answers whether a request path or client IP is whitelisted. Both checks
 * first map the request path to a route id through RoutePathConfig and then take the first rule
 * with that id. The path check defaults to false when there are no rules, no route or no patterns,
 * and strips the route's prefix segments before pattern matching. The IP check defaults to true in
 * the same cases, so IPs are restricted only on routes that list some.
 */
package com.valriria.gateway.utils;

import com.alibaba.fastjson.JSON;
import com.valriria.gateway.config.RoutePathConfig;
import com.valriria.gateway.model.whitelist.IpWhitelistDefine;
import com.valriria.gateway.model.whitelist.PathWhiteListDefine;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Component
@RefreshScope
@Configuration
@ConfigurationProperties(prefix = "whitelist")
@Data
public class WhitelistManage {

    private static final Logger log = LoggerFactory.getLogger(WhitelistManage.class);

    @Autowired
    private RoutePathConfig routePathConfig;// 路由和path 配置项

    private List<PathWhiteListDefine> pathRegular = new ArrayList<>();// 白名单类配置项

    private List<IpWhitelistDefine> ipRegular = new ArrayList<>();// IP白名单

    @Bean
    public void saasWhitelist() {
        // Writes both bound rule lists to the log as JSON.
        log.info("pathRegular:-------------------------------\n" + JSON.toJSONString(pathRegular));
        log.info("ipRegular:-------------------------------\n" + JSON.toJSONString(ipRegular));
    }

    /**
     * 匹配路径是否存在于白名单中
     *
     * @param path 请求路径
     * @return 存在true，不存在false
     */
    public Boolean isWhitelistPath(String path) {
        if (pathRegular.size() == 0) {
            // 没有配置
            return false;
        }
        // A null or empty id means the path matched no configured route, so no path rule can
        // apply.
        String routeId = routePathConfig.getIdByRequestPath(path);
        if (!StringUtils.isEmpty(routeId)) {
            // 路由ID
            List<String> values = getPathWhiteListById(routeId);
            if (values.size() == 0) {
                // 没有需要匹配的路径
                return false;
            }
            // 从 stripPrefix 位置起的第一个'/'开始截取路径
            Integer stripPrefix = routePathConfig.getStripPrefix(routeId);
            // Example: "/api/order/list" with stripPrefix 1 gives indexOf 4, leaving
            // "/order/list". If there is no '/' at or after stripPrefix, the stripped path is "/".
            int index = path.indexOf("/", stripPrefix);
            path = index < 0 ? "/" : path.substring(index);
            return matchRequestPath(values, path);
        }
        return false;
    }

    /**
     * 匹配IP是否存在于外层路径的白名单中
     *
     * @param path 请求路径
     * @param ip   请求IP
     * @return 存在或未配置true, 不存在false
     */
    public boolean isWhitelistIp(String path, String ip) {
        // With no IP rules at all, every client IP is allowed.
        if (ipRegular.size() == 0) {
            // 没有配置
            return true;
        }
        String routeId = routePathConfig.getIdByRequestPath(path);
        if (!StringUtils.isEmpty(routeId)) {
            // 路由ID
            List<String> values = getIpWhiteListById(routeId);
            if (values.size() == 0) {
                // 没有需要匹配的IP
                return true;
            }
            return values.contains(ip);
        }
        return true;
    }

    /**
     * 根据路由ID, 获取PATH白名单列表
     */
    public List<String> getPathWhiteListById(String id) {
        // Only the first rule whose id equals the route id is used; with none, an empty list is
        // returned, which the callers treat as no patterns.
        List<String> pathWhite = new ArrayList<>();
        for (PathWhiteListDefine pathWhiteListDefine : pathRegular) {
            if (pathWhiteListDefine.getId().equals(id)) {
                pathWhite = pathWhiteListDefine.getList();
                break;
            }
        }
        return pathWhite;
    }

    /**
     * 根据路由ID, 获取IP白名单
     */
    public List<String> getIpWhiteListById(String id) {
        // Same lookup as for paths: the first matching id wins, and no match gives an empty list,
        // which isWhitelistIp treats as allowing any IP.
        List<String> ipWhite = new ArrayList<>();
        for (IpWhitelistDefine ipWhitelistDefine : ipRegular) {
            if (ipWhitelistDefine.getId().equals(id)) {
                ipWhite = ipWhitelistDefine.getList();
                break;
            }
        }
        return ipWhite;
    }

    /**
     * 匹配请求路径
     *
     * @param patterns    路径匹配规则
     * @param requestPath 请求路径
     * @return 是否匹配
     */
    private boolean matchRequestPath(List<String> patterns, String requestPath) {
        boolean isMatch = false;
        // Stops at the first pattern that RoutePathConfig.matchPath accepts; an empty pattern list
        // leaves the result false.
        for (String pattern : patterns) {
            isMatch = routePathConfig.matchPath(pattern, requestPath);
            if (isMatch) {
                break;
            }
        }
        return isMatch;
    }

}
