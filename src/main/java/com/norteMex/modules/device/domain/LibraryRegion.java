/*
 * Maps one row of library_region to a JPA entity for an area on a floor. It records the floor's
 * id, owning fondsId, name, code, description, map, sort position and a sign point. Shelves and
 * devices hold a region's id in their regionId, while BookShelfGrid carries the regionCode
 * instead. Changing a region's code therefore does not update grids that copied the old one. No
 * field is validated or derived here.
 */
package com.norteMex.modules.device.domain;

import com.norteMex.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

//图书馆区域实体类
@Entity
@Table(name = "library_region")
public class LibraryRegion extends BaseEntity implements Serializable {

    /**
     * Set by Hibernate's uuid generator on first persist as a 32-character hexadecimal string.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    //楼层主键
    @Column(name = "floor_id")
    @ApiModelProperty(value = "楼层主键")
    private String floorId;

    //所属机构
    @Column(name = "fonds_id")
    @ApiModelProperty(value = "所属机构")
    private Integer fondsId;

    //区域名称
    @Column(name = "region_name")
    @ApiModelProperty(value = "区域名称")
    private String regionName;

    //区域编码
    @Column(name = "region_code")
    @ApiModelProperty(value = "区域编码")
    private String regionCode;

    //区域描述
    @Column(name = "region_description")
    @ApiModelProperty(value = "区域描述")
    private String regionDescription;

    //区域地图
    @Column(name = "region_map")
    @ApiModelProperty(value = "区域地图")
    private String regionMap;

    //区域排序
    @Column(name = "seqencing")
    @ApiModelProperty(value = "排序")
    private Integer seqencing;

    //区域标注
    @Column(name = "sign_point")
    @ApiModelProperty(value = "区域标注")
    private String signPoint;

    public String getId() {
        return id;
    }

    public String getFloorId() {
        return floorId;
    }

    public Integer getFondsId() {
        return fondsId;
    }

    public String getRegionName() {
        return regionName;
    }

    /**
     * This mapping declares no uniqueness on region_code, so two regions can share a code unless
     * the database forbids it.
     */
    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionDescription() {
        return regionDescription;
    }

    public String getRegionMap() {
        return regionMap;
    }

    /**
     * Same nullable Integer sort key as LibraryFloor.seqencing. Nothing here keeps the values
     * unique or contiguous.
     */
    public Integer getSeqencing() {
        return seqencing;
    }

    /**
     * Stored as free text. BookShelf has a signPoint of the same type, and neither class parses
     * it.
     */
    public String getSignPoint() {
        return signPoint;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public void setFondsId(Integer fondsId) {
        this.fondsId = fondsId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setRegionDescription(String regionDescription) {
        this.regionDescription = regionDescription;
    }

    public void setRegionMap(String regionMap) {
        this.regionMap = regionMap;
    }

    public void setSeqencing(Integer seqencing) {
        this.seqencing = seqencing;
    }

    public void setSignPoint(String signPoint) {
        this.signPoint = signPoint;
    }
}
