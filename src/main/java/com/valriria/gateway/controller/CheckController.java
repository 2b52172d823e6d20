/*
 * Answers GET /api/health_check with the fixed JSON body {"code":200}, showing only that the
 * gateway is serving requests.
 */
package com.valriria.gateway.controller;

import cn.hutool.json.JSONObject;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 判断网关是否正常的控制器
 */
@RestController
@RequestMapping(value = "/api")
public class CheckController {

    @GetMapping("/health_check")
    public JSONObject healthCheck() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 200);
        return jsonObject;
    }
}
