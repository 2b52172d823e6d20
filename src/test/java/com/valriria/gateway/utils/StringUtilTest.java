/*
 * Unit tests for StringUtil built on Spring's mock reactive requests, with no running server;
 * cityInfo reads the ip2region database from the classpath.
 */
package com.valriria.gateway.utils;

import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;
import org.springframework.mock.http.server.reactive.MockServerHttpRequest;

import static org.junit.jupiter.api.Assertions.assertEquals;

class StringUtilTest {

    @Test
    void remoteAddrPrefersFirstForwardedAddress() {
        MockServerHttpRequest.BaseBuilder<?> request = MockServerHttpRequest.get("/")
                .remoteAddress(new InetSocketAddress("127.0.0.1", 4000));
        assertEquals("127.0.0.1", StringUtil.getRemoteAddr(request.build()));
        assertEquals("114.114.114.114", StringUtil.getRemoteAddr(
                request.header("X-Forwarded-For", "114.114.114.114, 10.0.0.1").build()));
    }

    @Test
    void cityInfo() {
        assertEquals("中国|0|江苏省|南京市|0", StringUtil.getCityInfo("114.114.114.114"));
        // A private-range address resolves to the internal-network region instead of failing.
        assertEquals("0|0|0|内网IP|内网IP", StringUtil.getCityInfo("192.168.1.1"));
    }

    @Test
    void browser() {
        assertEquals("Firefox", StringUtil.getBrowser(MockServerHttpRequest.get("/")
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:120.0) Gecko/20100101 Firefox/120.0").build()));
    }
}
