/*
 * Loads users by username for Spring Security and memoizes the wrapped result in a static
 * concurrent map shared by login and the token filter.
 */
package com.norteMex.modules.security.service;

import com.norteMex.modules.security.service.dto.JwtUserDto;
import com.norteMex.modules.system.domain.User;
import com.norteMex.modules.system.repository.UserRepository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

/**
 * 登录用户查询，按用户名缓存
 */
@Service("userDetailsService")
public class UserDetailsServiceImpl implements UserDetailsService {

    /**
     * Public and static, so code outside this class can read or change the cache.
     */
    public static final Map<String, JwtUserDto> userDtoCache = new ConcurrentHashMap<>();

    private final UserRepository userRepository;

    public UserDetailsServiceImpl(UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Override
    public JwtUserDto loadUserByUsername(String username) {
        // computeIfAbsent reads the repository only on the first lookup for a name; later calls
        // return the same object.
        return userDtoCache.computeIfAbsent(username, name -> {
            User user = userRepository.findByUsername(name);
            if (user == null) {
                // The exception propagates out of computeIfAbsent, so nothing is cached for
                // unknown names.
                throw new UsernameNotFoundException(name);
            }
            return new JwtUserDto(user);
        });
    }
}
