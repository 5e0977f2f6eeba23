/*
 * JPA entity for one data dictionary entry in sys_dictionary. Entries form a tree in which
 * dictionaryParents holds the parent entry's id, and a null or empty value marks a top-level
 * entry.
 */
package com.norteMex.modules.system.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据字典
 */
@Entity
@Getter
@Setter
@Table(name = "sys_dictionary")
public class Dictionary implements Serializable {

    /**
     * Filled by Hibernate's uuid generator on insert.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    private String dictionaryName;

    private String dictionaryCode;

    private String dictionaryParents;

    private Integer dictionaryOrder;

    private String dictionaryRemarks;
}
