/*
 * Stand-in for the user centre's Dubbo API: only the method that the gateway calls.
 */
package com.valriria.ucetner.service;

public interface UcLoginLogService {

    /**
     * 判断token是否有效
     * @param adminViewId 用户的id
     * @param token 登录token
     * @param platform 平台
     * @return 有效true，无效false
     */
    boolean tokenCertification(String adminViewId, String token, String platform);
}
