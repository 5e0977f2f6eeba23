/*
 * Spring Security calls handle when an already authenticated request is refused for lacking
 * authority.
 */
package com.norteMex.modules.security.security;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.stereotype.Component;

/**
 * 当已认证用户访问没有权限的资源时，发送403禁止访问的应答
 */
@Component
public class JwtAccessDeniedHandler implements AccessDeniedHandler {

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException accessDeniedException) throws IOException {
        // sendError hands the 403 status and the exception's message to the servlet container,
        // which then renders the error body; nothing is written to the response here directly.
        response.sendError(HttpServletResponse.SC_FORBIDDEN , accessDeniedException.getMessage());
    }
}
