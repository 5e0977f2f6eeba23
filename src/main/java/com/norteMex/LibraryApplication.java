/*
 * Starts the Spring Boot service and turns on JPA auditing. The bean below supplies the current
 * username, so entities with created-by and modified-by fields get them filled on save.
 */
package com.norteMex;

import com.norteMex.utils.SecurityUtils;

import java.util.Optional;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.data.domain.AuditorAware;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;

/**
 * 图书馆服务启动类
 */
@EnableJpaAuditing
@SpringBootApplication
public class LibraryApplication {

    public static void main(String[] args) {
        SpringApplication.run(LibraryApplication.class, args);
    }

    /**
     * create_by 与 update_by 取当前登录用户
     */
    @Bean
    public AuditorAware<String> auditorAware() {
        // A null username becomes an empty Optional, so no auditor is written for that save.
        return () -> Optional.ofNullable(SecurityUtils.getCurrentUsername());
    }
}
