/*
 * JPA entity for a fonds row in sys_fonds, holding its number, names, status and display order.
 * Roles reach it through sys_roles_fonds, and users and departments reach it through their
 * fonds_id columns.
 */
package com.norteMex.modules.system.domain;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.CreationTimestamp;

import lombok.Getter;
import lombok.Setter;

/**
 * 全宗
 */
@Entity
@Getter
@Setter
@Table(name = "sys_fonds")
public class Fonds implements Serializable {

    @Id
    @Column(name = "fonds_id")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String fondsNo;

    private String fondsName;

    private String fondsNamePy;

    private String fondsNameAbbr;

    private String fondsNameAbbrPy;

    private Integer fondsStatus;

    private String fondsRemarks;

    private Integer fondsOrders;

    /**
     * Filled by Hibernate on insert and never written by updates.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Timestamp createTime;

    /**
     * Inverse side of Depts.fonds, which owns fonds_id, so changing only this set writes nothing
     * to the database.
     */
    @OneToMany(mappedBy = "fonds")
    private Set<Depts> depts;
}
