/*
 * Holds file settings injected at construction: the avatar size limit in MB and the avatar storage
 * path, kept in a nested ElPath holder.
 */
package com.norteMex.config;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 文件配置
 */
@Getter
@Component
public class FileProperties {

    /** 头像大小限制，单位 MB */
    private final Long avatarMaxSize;

    private final ElPath path;

    /**
     * Neither property has a default, so startup fails if either key is missing.
     */
    public FileProperties(@Value("${file.avatarMaxSize}") Long avatarMaxSize, @Value("${file.windows.avatar}") String avatar) {
        this.avatarMaxSize = avatarMaxSize;
        this.path = new ElPath(avatar);
    }

    @Getter
    public static class ElPath {

        private final String avatar;

        public ElPath(String avatar) {
            this.avatar = avatar;
        }
    }
}
