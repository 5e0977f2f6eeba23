/*
 * Adapts the system User to Spring Security's UserDetails. It passes id, username and password
 * through from the wrapped user and reports the account as never expired or locked.
 */
package com.norteMex.modules.security.service.dto;

import com.norteMex.modules.system.domain.User;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 登录用户
 */
@Getter
@AllArgsConstructor
public class JwtUserDto implements UserDetails {

    private final User user;

    public Long getId() {
        return user.getId();
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // No authorities are granted, so role-based checks find none.
        return Collections.emptyList();
    }

    @Override
    public String getPassword() {
        return user.getPassword();
    }

    @Override
    public String getUsername() {
        return user.getUsername();
    }

    @Override
    public boolean isAccountNonExpired() {
        // The expiry, lock and credential checks always pass, so only isEnabled can block a user.
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        // A null enabled flag counts as disabled.
        return Boolean.TRUE.equals(user.getEnabled());
    }
}
