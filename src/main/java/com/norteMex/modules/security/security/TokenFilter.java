/*
 * Runs once per request and reads a Bearer token from the Authorization header. It resolves the
 * token's subject through the user details service and, for enabled users, stores an authenticated
 * token in the security context.
 */
package com.norteMex.modules.security.security;

import com.norteMex.modules.security.service.UserDetailsServiceImpl;
import com.norteMex.modules.security.service.dto.JwtUserDto;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 从请求头的令牌中取得登录用户
 */
public class TokenFilter extends OncePerRequestFilter {

    private final TokenProvider tokenProvider;
    private final UserDetailsServiceImpl userDetailsService;

    public TokenFilter(TokenProvider tokenProvider, UserDetailsServiceImpl userDetailsService) {
        this.tokenProvider = tokenProvider;
        this.userDetailsService = userDetailsService;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        String header = request.getHeader("Authorization");
        // Requests without the prefixed header pass through unauthenticated, and the filter chain
        // rules then decide access.
        if (header != null && header.startsWith(TokenProvider.TOKEN_PREFIX)) {
            try {
                // Strips the prefix before parsing; for example, "Bearer abc" becomes "abc".
                JwtUserDto user = userDetailsService.loadUserByUsername(tokenProvider.getUsername(header.substring(TokenProvider.TOKEN_PREFIX.length())));
                if (user.isEnabled()) {
                    SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
                }
            } catch (RuntimeException e) {
                // Any parse or lookup failure clears the context instead of failing the request,
                // so protected paths then reject the request.
                SecurityContextHolder.clearContext();
            }
        }
        // The chain continues whether or not a user was set.
        chain.doFilter(request, response);
    }
}
