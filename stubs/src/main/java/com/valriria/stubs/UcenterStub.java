/*
 * Stand-in for the user centre's sign-in service: exports UcLoginLogService over Dubbo on port
 * 20880 with no registry. A token is valid only when it equals the one listed for that
 * adminViewId in tokens.properties.
 */
package com.valriria.stubs;

import com.valriria.ucetner.service.UcLoginLogService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.dubbo.config.ApplicationConfig;
import org.apache.dubbo.config.ProtocolConfig;
import org.apache.dubbo.config.RegistryConfig;
import org.apache.dubbo.config.ServiceConfig;
import org.apache.dubbo.config.bootstrap.DubboBootstrap;

public class UcenterStub implements UcLoginLogService {

    private final Properties tokens;

    public UcenterStub(Properties tokens) {
        this.tokens = tokens;
    }

    @Override
    public boolean tokenCertification(String adminViewId, String token, String platform) {
        return adminViewId != null && token != null && token.equals(tokens.getProperty(adminViewId));
    }

    public static void main(String[] args) throws IOException {
        Properties tokens = new Properties();
        try (InputStream in = UcenterStub.class.getResourceAsStream("/tokens.properties")) {
            tokens.load(in);
        }
        ApplicationConfig application = new ApplicationConfig("ucenter-stub");
        application.setQosEnable(false);
        ServiceConfig<UcLoginLogService> service = new ServiceConfig<>();
        service.setInterface(UcLoginLogService.class);
        service.setRef(new UcenterStub(tokens));
        DubboBootstrap.getInstance()
                .application(application)
                .registry(new RegistryConfig(RegistryConfig.NO_AVAILABLE))
                .protocol(new ProtocolConfig("dubbo", 20880))
                .service(service)
                .start()
                .await();
    }
}
