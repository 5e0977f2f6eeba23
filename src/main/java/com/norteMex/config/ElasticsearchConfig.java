/*
 * Builds the Elasticsearch Java API client bean on top of a low-level REST client, using Jackson
 * for JSON mapping.
 */
package com.norteMex.config;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.json.jackson.JacksonJsonpMapper;
import co.elastic.clients.transport.rest_client.RestClientTransport;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Elasticsearch客户端配置
 */
@Configuration
public class ElasticsearchConfig {

    @Value("${elasticsearch.host:127.0.0.1}")
    private String host;

    @Value("${elasticsearch.port:9200}")
    private Integer port;

    @Bean
    public ElasticsearchClient elasticsearchClient() {
        // The scheme is fixed to http; only the host and port come from configuration.
        RestClient restClient = RestClient.builder(new HttpHost(host, port, "http")).build();
        return new ElasticsearchClient(new RestClientTransport(restClient, new JacksonJsonpMapper()));
    }
}
