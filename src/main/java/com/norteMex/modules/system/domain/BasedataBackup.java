/*
 * JPA entity for one database backup record in sys_basedata_backup, holding the backup file's
 * name, path and size.
 */
package com.norteMex.modules.system.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

import com.norteMex.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据库备份记录
 */
@Entity
@Getter
@Setter
@Table(name = "sys_basedata_backup")
public class BasedataBackup extends BaseEntity {

    /**
     * Hibernate's uuid generator fills this string key on insert, so new records are saved with it
     * unset.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    private String filename;

    private String filepath;

    private Long filesize;
}
