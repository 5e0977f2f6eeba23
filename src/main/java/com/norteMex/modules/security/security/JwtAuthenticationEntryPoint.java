/*
 * Spring Security calls commence when a request reaches a protected resource without valid
 * authentication.
 */
package com.norteMex.modules.security.security;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.stereotype.Component;

/**
 * 当用户尝试访问安全的REST资源而不提供任何凭据时，将调用此方法发送401未经许可的应答
 */
@Component
public class JwtAuthenticationEntryPoint implements AuthenticationEntryPoint {

    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) throws IOException {
        // Replies through sendError with status 401; when authException is null, the literal
        // message Unauthorized is used instead of calling getMessage on it.
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED,authException == null ? "Unauthorized" : authException.getMessage());
    }
}
