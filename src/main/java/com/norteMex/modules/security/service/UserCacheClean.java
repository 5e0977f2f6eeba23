/*
 * Removes entries from the static userDtoCache map held by UserDetailsServiceImpl, either the one
 * entry keyed by a user name or all entries at once.
 */
package com.norteMex.modules.security.service;

import com.norteMex.utils.StringUtils;

import org.springframework.stereotype.Component;

/**
 * 用户缓存管理
 */
@Component
public class UserCacheClean {

    public void cleanUserCache(String userName) {
        /*清理指定用户的缓存*/
        if (StringUtils.isNotEmpty(userName)) {
            UserDetailsServiceImpl.userDtoCache.remove(userName);
        }
    }

    /**
     * 清理全部用户缓存
     */
    public void cleanAll() {
        UserDetailsServiceImpl.userDtoCache.clear();
    }
}
