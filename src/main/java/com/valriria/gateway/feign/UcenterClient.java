/*
 * Declares two POST calls to a user-center service, with arguments sent as request parameters. One
 * checks a token for a user view id and platform; the other checks whether a user view id may
 * access a request URI. Both return a Result.
 */
package com.valriria.gateway.feign;

import com.valriria.gateway.utils.Result;

import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Component
public interface UcenterClient {

    /**
     * 判断token是否有效
     * @param adminViewId 用户的id
     * @return 登录状态
     */
    @PostMapping(value = "/admin/tokenCertification")
    Result tokenCertification(
        @RequestParam(value="adminViewId") String adminViewId,
        @RequestParam(value="token") String token,
        @RequestParam(value = "platform") String platform);


    @PostMapping("/admin/innerAuth")
    Result innerAuth(@RequestParam(value = "adminViewId") String adminViewId,
                     @RequestParam(value = "requestURI") String requestURI);
}
