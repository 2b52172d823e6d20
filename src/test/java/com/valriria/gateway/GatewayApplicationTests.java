package com.valriria.gateway;

import com.valriria.gateway.model.RequestLog;
import com.valriria.ucetner.service.UcLoginLogService;

import org.apache.dubbo.config.annotation.DubboService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.mockito.Answers;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.context.annotation.Bean;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.reactive.server.WebTestClient;

import reactor.core.publisher.Mono;
import reactor.netty.DisposableServer;
import reactor.netty.http.server.HttpServer;

import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.after;
import static org.mockito.Mockito.verify;

/**
 * 通过运行中的网关测试各拦截器，后端为回显转发路径的本地服务
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "dubbo.scan.base-packages=com.valriria.gateway",
        "dubbo.protocol.name=injvm",
        "dubbo.reference.com.valriria.ucetner.service.UcLoginLogService.url=injvm://127.0.0.1/com.valriria.ucetner.service.UcLoginLogService",
        "whitelist.pathRegular[0].id=order",
        "whitelist.pathRegular[0].list[0]=/order/public/**",
        "whitelist.pathRegular[1].id=shop",
        "whitelist.pathRegular[1].list[0]=/public/**",
        "whitelist.ipRegular[0].id=order",
        "whitelist.ipRegular[0].list[0]=127.0.0.1",
        "whitelist.ipRegular[0].list[1]=0:0:0:0:0:0:0:1"})
class GatewayApplicationTests {

    // Bound when the class is initialised, before routes() supplies route URIs, so its port is
    // known by then; port 0 lets the system choose a free one.
    private static final DisposableServer backend = HttpServer.create().host("127.0.0.1").port(0)
            .handle((request, response) -> response.sendString(Mono.just(request.uri()))).bindNow();

    // Routes are registered here, not in the annotation properties, because the backend port is
    // only known at run time.
    @DynamicPropertySource
    static void routes(DynamicPropertyRegistry registry) {
        route(registry, 0, "order", "/api/order/**");
        route(registry, 1, "shop", "/shop/**");
    }

    private static void route(DynamicPropertyRegistry registry, int index, String id, String path) {
        // For index 0 this builds keys like spring.cloud.gateway.routes[0].id; StripPrefix=1 drops
        // the first path segment, so /api/order/list reaches the backend as /order/list.
        String route = "spring.cloud.gateway.routes[" + index + "].";
        registry.add(route + "id", () -> id);
        registry.add(route + "uri", () -> "http://127.0.0.1:" + backend.port());
        registry.add(route + "predicates[0]", () -> "Path=" + path);
        registry.add(route + "filters[0]", () -> "StripPrefix=1");
    }

    @AfterAll
    static void stopBackend() {
        // Releases the backend's port once every test in the class has run.
        backend.disposeNow();
    }

    @TestConfiguration
    static class FakeUcenter {
        /**
         * 用户中心替身：u1的token为t1
         */
        @Bean
        @DubboService
        UcLoginLogService ucLoginLogService() {
            // Implements the interface's single method as a lambda; the platform argument is
            // ignored, and only the pair u1/t1 is valid.
            return (adminViewId, token, platform) -> "u1".equals(adminViewId) && "t1".equals(token);
        }
    }

    // RETURNS_MOCKS makes unstubbed calls return mock objects instead of null, and the recorded
    // save calls can be verified below.
    @MockBean(answer = Answers.RETURNS_MOCKS)
    private MongoTemplate mongoTemplate;

    @Autowired
    private WebTestClient client;

    // Always sends platform saas and adminViewId u1; adminToken and X-Forwarded-For are set only
    // when their arguments are non-null, so tests can leave them out.
    private WebTestClient.ResponseSpec get(String path, String token, String ip) {
        return client.get().uri(path).header("platform", "saas").header("adminViewId", "u1")
                .headers(h -> {
                    if (token != null) {
                        h.set("adminToken", token);
                    }
                    if (ip != null) {
                        h.set("X-Forwarded-For", ip);
                    }
                })
                .header("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
                .exchange();
    }

    @Test
    void healthCheck() {
        // Requested with no token or platform headers, and still expected to return code 200.
        client.get().uri("/api/health_check").exchange().expectStatus().isOk().expectBody().json("{\"code\":200}");
    }

    @Test
    void routedRequestSavesOneRequestLog() {
        get("/api/order/log?a=1", "t1", null).expectStatus().isOk();
        // after(1000) waits the full second and then requires exactly one save, so both a missing
        // save and a duplicate fail; the loopback client IP is expected to resolve to the
        // internal-network region.
        verify(mongoTemplate, after(1000).times(1)).save(argThat(o -> o instanceof RequestLog
                && "/api/order/log".equals(((RequestLog) o).getPath())
                && "GET".equals(((RequestLog) o).getMethod())
                && "saas".equals(((RequestLog) o).getPlatform())
                && "u1".equals(((RequestLog) o).getUserViewId())
                && ((RequestLog) o).getRequestIp().matches("127.0.0.1|0:0:0:0:0:0:0:1")
                && ((RequestLog) o).getAddress().contains("内网IP")
                && "Chrome".equals(((RequestLog) o).getBrowser())
                && ((RequestLog) o).getVisitTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")));
    }

    // The first call also proves StripPrefix: /api/order/list reaches the backend as /order/list.
    // A wrong token is rejected with 403.
    @Test
    void tokenCheck() {
        get("/api/order/list", "t1", null).expectStatus().isOk().expectBody(String.class).isEqualTo("/order/list");
        get("/api/order/list", "wrong", null).expectStatus().isForbidden();
        // 没有platform时不做token校验，不能放行
        client.get().uri("/api/order/list").header("adminViewId", "u1").header("adminToken", "t1").exchange()
                .expectStatus().isForbidden();
    }

    @Test
    void pathWhitelistSkipsTokenOnItsPathsOnly() {
        get("/api/order/public/info", null, null).expectStatus().isOk();
        get("/api/order/info", null, null).expectStatus().isForbidden();
    }

    // An X-Forwarded-For address missing from order's list gets 401 even with a valid token, while
    // a listed one passes.
    @Test
    void ipWhitelist() {
        get("/api/order/list", "t1", "203.0.113.7").expectStatus().isUnauthorized();
        get("/api/order/list", "t1", "127.0.0.1").expectStatus().isOk();
        // shop路由没有IP白名单，任何IP都可以通过
        get("/shop/list", "t1", "203.0.113.7").expectStatus().isOk();
    }

    @Test
    void pathWithNoSlashAfterStripPrefixIsForwardedAsRoot() {
        get("/shop", "t1", null).expectStatus().isOk().expectBody(String.class).isEqualTo("/");
    }
}
