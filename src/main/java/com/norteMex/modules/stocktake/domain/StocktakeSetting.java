/*
 * JPA entity for stocktake_setting that stores key-value settings as a code and its value text.
 */
package com.norteMex.modules.stocktake.domain;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.GenericGenerator;

/**
 * 盘点设置
 */
@Getter
@Setter
@Entity
@Table(name = "stocktake_setting")
public class StocktakeSetting implements Serializable {

    /**
     * The key is a uuid string that Hibernate generates on insert.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    /**
     * The code identifies the setting, and context holds its value.
     */
    @Column(name = "code")
    @ApiModelProperty(value = "设置代码")
    private String code;

    @Column(name = "context")
    @ApiModelProperty(value = "设置值")
    private String context;
}
