/*
 * JPA entity for a department row in sys_depts. Departments form a tree through deptsParentsId,
 * and each belongs to one Fonds through the fonds_id join column, which this side owns.
 */
package com.norteMex.modules.system.domain;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.CreationTimestamp;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.Setter;

/**
 * 部门
 */
@Entity
@Getter
@Setter
@Table(name = "sys_depts")
public class Depts implements Serializable {

    @Id
    @Column(name = "depts_id")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Left out of JSON, so serializing a Fonds with its depts does not loop back through each
     * department's fonds.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "fonds_id")
    private Fonds fonds;

    /**
     * Parent department id; DeptsRepository.findAllByRoot treats both null and 0 as a root.
     */
    private Integer deptsParentsId;

    private String deptsCode;

    private String deptsName;

    private String deptsNamePy;

    private String deptsAbbr;

    private String deptsAbbrPy;

    private Integer deptsStatus;

    private String deptsRemarks;

    private Integer deptsOrders;

    private Integer deptsPeoNum;

    private Integer deptsTotalPeoNum;

    @CreationTimestamp
    @Column(updatable = false)
    private Timestamp createTime;
}
