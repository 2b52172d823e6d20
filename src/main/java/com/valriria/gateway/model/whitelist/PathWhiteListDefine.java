/*
 * Lombok @Data generates accessors, equals and hashCode for both fields; the rule list starts
 * empty, not null.
 */
package com.valriria.gateway.model.whitelist;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 路由的路径白名单
 */
@Data
public class PathWhiteListDefine {

    private String id;// 路由ID

    private List<String> list = new ArrayList<>();// 路径匹配规则
}
