/*
 * Pairs a route ID with the client IP addresses allowed on that route.
 */
package com.valriria.gateway.model.whitelist;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 路由的IP白名单
 */
@Data
public class IpWhitelistDefine {

    private String id;// 路由ID

    private List<String> list = new ArrayList<>();// IP列表
}
