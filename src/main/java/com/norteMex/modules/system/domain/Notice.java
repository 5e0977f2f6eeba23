/*
 * JPA entity for a system notice in sys_notice, holding its type, title and content.
 */
package com.norteMex.modules.system.domain;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import com.norteMex.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 系统通知
 */
@Entity
@Getter
@Setter
@Table(name = "sys_notice")
public class Notice extends BaseEntity {

    /**
     * No generator is declared, so the caller must assign this id before saving.
     */
    @Id
    @Column(name = "id")
    private String id;

    private Integer noticeType;

    private String noticeTitle;

    private String noticeContext;

    /** 接收人记录由 NoticeUsers 自行保存 */
    @Transient
    private Set<NoticeUsers> noticeUsers;
}
