/*
 * One gateway request stored as a MongoDB document; Lombok generates the accessors, and every
 * field, including the visit time, is a string.
 */
package com.valriria.gateway.model;

import lombok.Data;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 请求日志
 */
@Data
@Document
public class RequestLog {

    private String requestId;

    private String userViewId;

    private String tenantId;

    private String platform;

    private String url;

    private String method;

    private String path;

    private String params;

    private String requestIp;

    private String address;

    private String browser;

    /**
     * The tests expect this as text of the form yyyy-MM-dd HH:mm:ss.
     */
    private String visitTime;
}
