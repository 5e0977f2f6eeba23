/*
 * JPA entity for one notice recipient row, linking a user id to a notice id through plain columns
 * rather than JPA associations, along with a read flag.
 */
package com.norteMex.modules.system.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 通知接收人
 */
@Entity
@Getter
@Setter
@Table(name = "sys_notice_users")
public class NoticeUsers implements Serializable {

    @Id
    @Column(name = "id")
    private String id;

    private Long userId;

    private String noticeId;

    private Boolean isRead;

    private String pushUserName;
}
