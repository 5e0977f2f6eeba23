/*
 * Reads the logged-in user from Spring Security's thread-bound context. It returns null when there
 * is no authentication or when the principal is not a JwtUserDto, such as an anonymous principal
 * string. The username and id helpers build on this and also return null in those cases, so
 * callers must handle null.
 */
package com.norteMex.utils;

import com.norteMex.modules.security.service.dto.JwtUserDto;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 当前登录用户
 */
public class SecurityUtils {

    /**
     * 当前登录用户，无人登录时为 null
     */
    public static JwtUserDto getCurrentUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication != null && authentication.getPrincipal() instanceof JwtUserDto) {
            return (JwtUserDto) authentication.getPrincipal();
        }
        return null;
    }

    public static String getCurrentUsername() {
        UserDetails user = getCurrentUser();
        return user == null ? null : user.getUsername();
    }

    public static Long getCurrentUserId() {
        JwtUserDto user = getCurrentUser();
        return user == null ? null : user.getId();
    }
}
