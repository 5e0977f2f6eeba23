/*
 * Exposes the anonymous login endpoint under /auth. It checks the submitted credentials through
 * the user details service and the password encoder, and records every attempt in the login log
 * whatever the outcome. On success it returns a token from the token provider.
 */
package com.norteMex.modules.security.rest;

import com.norteMex.annotaion.rest.AnonymousPostMapping;
import com.norteMex.domain.LoginLog;
import com.norteMex.modules.security.security.TokenProvider;
import com.norteMex.modules.security.service.UserDetailsServiceImpl;
import com.norteMex.modules.security.service.dto.JwtUserDto;
import com.norteMex.repository.LoginLogRepository;
import com.norteMex.utils.ApiResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import cn.hutool.core.map.MapUtil;

/**
 * 登录
 */
@RestController
@Api(tags = "系统：登录")
@RequestMapping("/auth")
public class AuthorizationController {

    private final UserDetailsServiceImpl userDetailsService;
    private final PasswordEncoder passwordEncoder;
    private final TokenProvider tokenProvider;
    private final LoginLogRepository loginLogRepository;

    public AuthorizationController(UserDetailsServiceImpl userDetailsService, PasswordEncoder passwordEncoder,
                                   TokenProvider tokenProvider, LoginLogRepository loginLogRepository) {
        this.userDetailsService = userDetailsService;
        this.passwordEncoder = passwordEncoder;
        this.tokenProvider = tokenProvider;
        this.loginLogRepository = loginLogRepository;
    }

    /**
     * 用户名密码登录，返回令牌
     */
    @ApiOperation("登录")
    @AnonymousPostMapping("/login")
    public ApiResponse<Object> login(@RequestBody Map<String, String> authUser, HttpServletRequest request) {
        String username = authUser.get("username");
        boolean ok;
        try {
            // Throws UsernameNotFoundException for an unknown name, which is handled below as a
            // failed login.
            JwtUserDto user = userDetailsService.loadUserByUsername(username);
            // A disabled account fails even with the right password; matches compares the raw
            // password with the stored BCrypt hash.
            ok = user.isEnabled() && passwordEncoder.matches(authUser.get("password"), user.getPassword());
        } catch (UsernameNotFoundException e) {
            // Unknown users get the same result as wrong passwords, so the response does not
            // reveal which part was wrong.
            ok = false;
        }
        // The attempt is saved before the branch on the result, so failures are logged too, with
        // the submitted username even when no such user exists.
        LoginLog loginLog = new LoginLog();
        loginLog.setUsername(username);
        loginLog.setIp(request.getRemoteAddr());
        loginLog.setStatus(ok ? "登录成功" : "登录失败");
        loginLogRepository.save(loginLog);
        if (!ok) {
            // Failure is returned as an error body carrying 401 rather than thrown.
            return ApiResponse.error(HttpStatus.UNAUTHORIZED.value(), "用户名或密码错误");
        }
        // The token string already includes the Bearer prefix, so clients can send it back
        // unchanged in the Authorization header.
        return ApiResponse.success(MapUtil.of("token", tokenProvider.createToken(username)));
    }
}
