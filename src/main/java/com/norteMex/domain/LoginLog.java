/*
 * JPA entity for sys_login_log that records each login attempt's username, client IP and status
 * text, with a Hibernate uuid string key and an insert timestamp.
 */
package com.norteMex.domain;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.GenericGenerator;

import lombok.Getter;
import lombok.Setter;

/**
 * 登录日志
 */
@Entity
@Getter
@Setter
@Table(name = "sys_login_log")
public class LoginLog implements Serializable {

    @Id
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    private String username;

    private String ip;

    /**
     * Holds the success or failure text set by the login endpoint.
     */
    private String status;

    @CreationTimestamp
    private Timestamp createTime;
}
