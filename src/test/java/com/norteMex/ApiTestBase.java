/*
 * Base class for API integration tests. It starts the application on a random port against a test
 * database that Hibernate recreates at startup. It then logs in as admin through the real login
 * endpoint. The token is cached in a static field, so every test class running in the same JVM
 * shares one login. get and post attach the token as the Authorization header and turn the
 * response body into a Jackson tree for assertions.
 */
package com.norteMex;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * 接口测试基类：测试库 library_test（每次运行重建），随机端口，经真实登录取得令牌
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {"DB_NAME=library_test", "spring.jpa.hibernate.ddl-auto=create"})
public abstract class ApiTestBase {

    protected static final ObjectMapper JSON = new ObjectMapper();

    @Autowired
    protected TestRestTemplate rest;

    private static String token;

    protected String token() {
        if (token == null) {
            // The token is read from data.token in the login reply.
            token = login("admin", "admin123").path("data").path("token").asText();
        }
        return token;
    }

    protected JsonNode login(String username, String password) {
        return JSON.valueToTree(rest.postForObject("/auth/login", Map.of("username", username, "password", password), Map.class));
    }

    protected HttpHeaders auth() {
        return headers(token());
    }

    protected static HttpHeaders headers(String authorization) {
        HttpHeaders headers = new HttpHeaders();
        // The token is sent as-is, with no Bearer prefix added here.
        headers.set("Authorization", authorization);
        return headers;
    }

    /** 带令牌的请求，返回原始应答 */
    protected <T> ResponseEntity<T> exchange(HttpMethod method, String url, Object body, Class<T> type) {
        return rest.exchange(url, method, new HttpEntity<>(body, auth()), type);
    }

    /** 带令牌的 GET，返回应答 JSON */
    protected JsonNode get(String url) {
        return JSON.valueToTree(exchange(HttpMethod.GET, url, null, Map.class).getBody());
    }

    /** 带令牌的 POST（JSON 请求体），返回应答 JSON */
    protected JsonNode post(String url, Object body) {
        return JSON.valueToTree(exchange(HttpMethod.POST, url, body, Map.class).getBody());
    }
}
