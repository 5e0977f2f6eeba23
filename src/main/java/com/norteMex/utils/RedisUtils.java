/*
 * Deletes Redis keys through Spring's StringRedisTemplate, sending all given keys in one call.
 * Keys that do not exist are ignored by Redis.
 */
package com.norteMex.utils;

import java.util.Arrays;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis 工具类
 */
@Component
public class RedisUtils {

    private final StringRedisTemplate redisTemplate;

    public RedisUtils(StringRedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    /**
     * 删除缓存
     */
    public void del(String... keys) {
        redisTemplate.delete(Arrays.asList(keys));
    }
}
