/*
 * Exposes a ServerEndpointExporter bean, which makes Spring register classes annotated with
 * @ServerEndpoint with the standard WebSocket container at startup.
 */
package com.norteMex.modules.quartz.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

/**
 * 注册WebSocket端点
 */
@Configuration
public class WebSocketConfig {
    @Bean
    public ServerEndpointExporter serverEndpointExporter() {
        return new ServerEndpointExporter();
    }
}
