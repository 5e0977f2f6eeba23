/*
 * JPA entity for the sys_log table, one row per logged method call, with an identity-generated key
 * and a creation timestamp that Hibernate fills on insert.
 */
package com.norteMex.domain;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.CreationTimestamp;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 操作日志与报错日志
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
@Table(name = "sys_log")
public class Log implements Serializable {

    @Id
    @Column(name = "log_id")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String username;

    private String description;

    private String method;

    @Column(columnDefinition = "text")
    private String params;

    private String logType;

    private String requestIp;

    /**
     * Elapsed milliseconds of the call, as measured by the logging aspect.
     */
    private Long time;

    /**
     * Stack trace bytes, which the aspect sets for ERROR rows.
     */
    @Lob
    @Column(columnDefinition = "longblob")
    private byte[] exceptionDetail;

    @CreationTimestamp
    private Timestamp createTime;

    /**
     * Sets the type and duration; the aspect's save fills the remaining fields afterwards.
     */
    public Log(String logType, Long time) {
        this.logType = logType;
        this.time = time;
    }
}
