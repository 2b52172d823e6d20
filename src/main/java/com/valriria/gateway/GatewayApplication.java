/*
 * Starts the gateway as a Spring Boot application, with scanning and auto-configuration rooted in
 * this package.
 */
package com.valriria.gateway;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class GatewayApplication {

    public static void main(String[] args) {
        SpringApplication.run(GatewayApplication.class, args);
    }
}
