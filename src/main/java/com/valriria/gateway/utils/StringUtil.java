/*
 * Static helpers that read client details from a reactive request: the caller's IP, the browser
 * name, and a region looked up in an ip2region database loaded from the classpath. The region
 * lookup shares one DbSearcher, built lazily under a lock on first use and then kept. Lookup
 * failures are logged and turned into an empty string, so callers never see an exception from
 * them.
 */
package com.valriria.gateway.utils;

import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.http.useragent.UserAgentUtil;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.commons.lang3.StringUtils;
import org.lionsoul.ip2region.DbConfig;
import org.lionsoul.ip2region.DbMakerConfigException;
import org.lionsoul.ip2region.DbSearcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.server.reactive.ServerHttpRequest;

public class StringUtil {

    private static final Logger log = LoggerFactory.getLogger(StringUtil.class);

    /**
     * ip2region数据库，首次查询时加载
     */
    private static DbSearcher dbSearcher;

    public static boolean isBlank(String str) {
        // Null, empty and whitespace-only strings all count as blank, so a header of only spaces
        // is treated as absent.
        return StringUtils.isBlank(str);
    }

    /**
     * 获取请求IP，经过代理时取X-Forwarded-For的第一个地址
     * @param request ServerHttpRequest
     * @return IP
     */
    public static String getRemoteAddr(ServerHttpRequest request) {
        String forwarded = request.getHeaders().getFirst("X-Forwarded-For");
        if (!isBlank(forwarded)) {
            return forwarded.split(",")[0].trim();
        }
        InetSocketAddress remoteAddress = request.getRemoteAddress();
        // Falls back to the peer socket address, and returns an empty string rather than null when
        // none is known.
        return remoteAddress == null ? "" : remoteAddress.getAddress().getHostAddress();
    }

    /**
     * 从User-Agent获取浏览器名称
     * @param request ServerHttpRequest
     * @return 浏览器名称
     */
    public static String getBrowser(ServerHttpRequest request) {
        String userAgent = request.getHeaders().getFirst(HttpHeaders.USER_AGENT);
        if (isBlank(userAgent)) {
            return "";
        }
        // Hutool parses the whole User-Agent string, and only the browser name is kept, e.g.
        // "Chrome" or "Firefox".
        return UserAgentUtil.parse(userAgent).getBrowser().getName();
    }

    /**
     * 根据IP获取地区
     * @param ip IP
     * @return 地区，如 中国|0|江苏省|南京市|0
     */
    public static String getCityInfo(String ip) {
        try {
            // Searches the in-memory copy of the database; any exception, such as an unreadable
            // address or a missing database file, ends in the empty string below.
            return getDbSearcher().memorySearch(ip).getRegion();
        } catch (Exception e) {
            log.warn("IP地区解析失败:{}, {}", ip, e.toString());
            return "";
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one searcher; the whole database file
     * is read into memory.
     */
    private static synchronized DbSearcher getDbSearcher() throws IOException, DbMakerConfigException {
        if (dbSearcher == null) {
            // If reading the resource throws, the field stays null and the next call tries again.
            dbSearcher = new DbSearcher(new DbConfig(), ResourceUtil.readBytes("ip2region/ip2region.db"));
        }
        return dbSearcher;
    }
}
