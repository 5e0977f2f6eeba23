/*
 * Maps one row of query_search_log, recording a search term together with the device and
 * institution code it came from. Unlike the other entities in this package, its key is an Integer
 * assigned by the database identity column on insert.
 */
package com.norteMex.modules.bookstore.domain;

import com.norteMex.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 查询搜索日志
 */
@Entity
@Table(name = "query_search_log")
public class QuerySearchLog extends BaseEntity implements Serializable {

    /**id*/
    @Id
    @Column(name = "id")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**查询词*/
    @Column(name = "search")
    @ApiModelProperty(value = "查询词")
    private String search;

    /**设备id*/
    @Column(name = "device_id")
    @ApiModelProperty(value = "设备id")
    private String deviceId;

    /**机构代码*/
    @Column(name = "fonds_code")
    @ApiModelProperty(value = "机构代码")
    private String fondsCode;

    /**
     * Null before the row is inserted; the database supplies the value, so a new log entry needs
     * no setId call.
     */
    public Integer getId() {
        return id;
    }

    /**
     * The search text is stored as given, with no trimming or length check in this class.
     */
    public String getSearch() {
        return search;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFondsCode() {
        return fondsCode;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFondsCode(String fondsCode) {
        this.fondsCode = fondsCode;
    }
}
