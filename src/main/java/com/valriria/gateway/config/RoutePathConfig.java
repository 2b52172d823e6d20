/*
 * Holds the route definitions bound from the spring.cloud.gateway configuration and answers
 * lookups over them. A request path is resolved to a route id in two steps: scan every Path
 * predicate pattern in route order and take the first Ant-style match, then map that pattern back
 * to the route that first declared it. The id in turn gives the route's StripPrefix count. Each
 * lookup rebuilds its list or map from the routes field, so nothing is cached between calls.
 */
package com.valriria.gateway.config;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.gateway.filter.FilterDefinition;
import org.springframework.cloud.gateway.handler.predicate.PredicateDefinition;
import org.springframework.cloud.gateway.route.RouteDefinition;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;

@Component
@Configuration
@ConfigurationProperties("spring.cloud.gateway")
@Data
public class RoutePathConfig {
    private static final Logger log = LoggerFactory.getLogger(RoutePathConfig.class);
    /**
     * Filled by property binding; stays empty when no routes are configured.
     */
    private List<RouteDefinition> routes = new ArrayList<>();


    @Bean
    public void path() {
        log.info("routes: -------------------------------\n" + JSON.toJSONString(routes));
    }


    /**
     * 获取路由包含的path
     * @return path列表
     */
    public List<String> getPath() {
        List<String> path = new ArrayList<>();
        for (RouteDefinition route : routes) {
            List<PredicateDefinition> predicates = route.getPredicates();
            for (PredicateDefinition predicate : predicates) {
                if ("Path".equals(predicate.getName())) {
                    // Takes every args value of every Path predicate, so a route with several
                    // patterns adds several entries and a pattern shared by two routes appears
                    // twice.
                    path.addAll(predicate.getArgs().values());
                }
            }
        }
        return path;
    }

    /**
     * 获取所有路由ID
     * @return ID列表
     */
    public List<String> getIds() {
        return routes.stream().map(RouteDefinition::getId).collect(Collectors.toList());
    }


    /**
     * 通过请求获得routeId
     * @return id
     */
    public String getIdByRequestPath(String requestPath) {
        Map<String, String> predicatesPathIdMap = this.getPathIdMap();
        List<String> predicatesPathList = this.getPath();
        String predicatesPath = this.matchPredicatesPath(predicatesPathList, requestPath);
        // An empty pattern means nothing matched, so the caller gets an empty id, not null.
        if (StringUtils.isEmpty(predicatesPath)) {
            return "";
        }
        String id = predicatesPathIdMap.get(predicatesPath);
        return id == null ? "" : id;
    }


    /**
     * 获取路由path和路由ID的map
     * 可能存在加入map时key值一样的情况，一个路由下有多个路径时就可能出现，此情况不做遍历匹配
     * @return path和ID组成的map
     */
    public Map<String, String> getPathIdMap() {
        log.info("routes: -------------------------------\n" + JSON.toJSONString(routes));
        Map<String, String> map = new HashMap<>();
        for (RouteDefinition route : routes) {
            List<PredicateDefinition> predicates = route.getPredicates();
            for (PredicateDefinition predicate : predicates) {
                if ("Path".equals(predicate.getName())) {
                    for (String value : predicate.getArgs().values()) {
                        if (!map.containsKey(value)) {
                            map.put(value, route.getId());
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * 根据路由ID获取路由前缀数量
     * @param routeId 路由ID
     * @return 前缀数量
     */
    public Integer getStripPrefix(String routeId) {
        // Throws IndexOutOfBoundsException when no route has this id, including the empty id
        // returned for an unmatched path.
        RouteDefinition routeDefinition = routes.stream().filter(l -> l.getId().equals(routeId)).collect(Collectors.toList()).get(0);
        Integer stripPrefix = 0;
        for (FilterDefinition filter : routeDefinition.getFilters()) {
            if ("StripPrefix".equals(filter.getName())) {
                Collection<String> values = filter.getArgs().values();
                // Uses the first args value of a StripPrefix filter. If a route has several such
                // filters the last one wins, a filter with no args gives 0, and a non-numeric
                // value makes parseInt throw NumberFormatException.
                stripPrefix = values.size() > 0 ? Integer.parseInt(Lists.newArrayList(values).get(0)) : 0;
            }
        }
        return stripPrefix;
    }


    /**
     * 通过路由path集合和请求路径获得路由规定的匹配路径
     * @param predicatesPathList 路由path集合
     * @param requestPath 请求path
     * @return 路由规定的匹配路径
     */
    private String matchPredicatesPath(List<String> predicatesPathList,String requestPath) {
        String predicatesPath = "";
        // Stops at the first match, so the order from getPath decides between overlapping
        // patterns.
        for (String p : predicatesPathList) {
            if (this.matchPath(p, requestPath)) {
                predicatesPath = p;
                break;
            }
        }
        return predicatesPath;
    }


    /**
     * 判断uri是否匹配
     * @param pattern 匹配规范
     * @param path 请求URI
     * @return 匹配结果
     */
    public boolean matchPath(String pattern, String path) {
        AntPathMatcher antPathMatcher = new AntPathMatcher();
        return antPathMatcher.match(pattern, path);
    }

}
