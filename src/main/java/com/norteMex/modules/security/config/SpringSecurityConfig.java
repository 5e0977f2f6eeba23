/*
 * Builds a stateless, token-based filter chain. CSRF and sessions are off, authentication errors
 * go to the JWT handlers, and TokenFilter runs before the username-password filter to set the user
 * from the header. The method then scans every registered handler method and permits, without
 * login, the paths of those carrying the anonymous GET or POST annotation, matched by HTTP method.
 * Everything else except /error requires authentication.
 */
package com.norteMex.modules.security.config;

import com.norteMex.annotaion.rest.AnonymousGetMapping;
import com.norteMex.annotaion.rest.AnonymousPostMapping;
import com.norteMex.modules.security.security.JwtAccessDeniedHandler;
import com.norteMex.modules.security.security.JwtAuthenticationEntryPoint;
import com.norteMex.modules.security.security.TokenFilter;
import com.norteMex.modules.security.security.TokenProvider;
import com.norteMex.modules.security.service.UserDetailsServiceImpl;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * 安全配置：@AnonymousGetMapping 与 @AnonymousPostMapping 的接口无需登录，其余接口需携带令牌
 */
@Configuration
public class SpringSecurityConfig {

    @Bean
    public PasswordEncoder passwordEncoder() {
        // BCrypt hashes passwords for storage and for login checks.
        return new BCryptPasswordEncoder();
    }

    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http, @Qualifier("requestMappingHandlerMapping") RequestMappingHandlerMapping mapping,
                                           JwtAuthenticationEntryPoint authenticationEntryPoint, JwtAccessDeniedHandler accessDeniedHandler,
                                           TokenProvider tokenProvider, UserDetailsServiceImpl userDetailsService) throws Exception {
        http.csrf().disable()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS)
                .and().exceptionHandling().authenticationEntryPoint(authenticationEntryPoint).accessDeniedHandler(accessDeniedHandler)
                .and().addFilterBefore(new TokenFilter(tokenProvider, userDetailsService), UsernamePasswordAuthenticationFilter.class);
        // The rules are read from the live handler mapping, so adding an anonymous annotation to a
        // controller method is enough to open its path.
        mapping.getHandlerMethods().forEach((info, method) -> {
            // Only the mapped path patterns are used; a method that carries both annotations gets
            // only the GET rule, because GET is checked first.
            String[] patterns = info.getPatternValues().toArray(new String[0]);
            try {
                if (method.hasMethodAnnotation(AnonymousGetMapping.class)) {
                    http.authorizeRequests().antMatchers(HttpMethod.GET, patterns).permitAll();
                } else if (method.hasMethodAnnotation(AnonymousPostMapping.class)) {
                    http.authorizeRequests().antMatchers(HttpMethod.POST, patterns).permitAll();
                }
            } catch (Exception e) {
                // authorizeRequests declares a checked exception that the lambda cannot throw, so
                // it is wrapped as unchecked and aborts startup.
                throw new IllegalStateException(e);
            }
        });
        // anyRequest must come after every specific matcher, so this call has to run after the
        // loop.
        http.authorizeRequests().antMatchers("/error").permitAll().anyRequest().authenticated();
        return http.build();
    }
}
