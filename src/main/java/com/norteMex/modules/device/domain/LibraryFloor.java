/*
 * Maps one row of library_floor to a JPA entity for a building floor, with name, description, map,
 * owning fondsId and a sort position. BookShelf, DeviceInfo and LibraryRegion refer to a floor by
 * its string id. The accessors copy values in and out unchanged.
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

//楼层实体类
@Entity
@Table(name = "library_floor")
public class LibraryFloor extends BaseEntity implements Serializable {

    /**
     * Hibernate's uuid generator fills this on first persist. The resulting 32-character string is
     * the value other entities store in floorId.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    //楼层名称
    @Column(name = "floor_name")
    @ApiModelProperty(value = "楼层名称")
    private String floorName;

    //楼层描述
    @Column(name = "floor_description")
    @ApiModelProperty(value = "楼层描述")
    private String floorDescription;

    //楼层地图
    @Column(name = "floor_map")
    @ApiModelProperty(value = "楼层地图")
    private String floorMap;

    //所属机构
    @Column(name = "fonds_id")
    @ApiModelProperty(value = "所属机构")
    private Integer fondsId;

    //楼层排序
    @Column(name = "seqencing")
    @ApiModelProperty(value = "排序")
    private Integer seqencing;

    public String getId() {
        return id;
    }

    public String getFloorName() {
        return floorName;
    }

    public String getFloorDescription() {
        return floorDescription;
    }

    /**
     * The map is kept in a single text column, and this class does not read or check its contents.
     */
    public String getFloorMap() {
        return floorMap;
    }

    public Integer getFondsId() {
        return fondsId;
    }

    /**
     * A nullable Integer. Where floors are sorted by it, the database decides the relative order
     * of equal or null values.
     */
    public Integer getSeqencing() {
        return seqencing;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public void setFloorDescription(String floorDescription) {
        this.floorDescription = floorDescription;
    }

    public void setFloorMap(String floorMap) {
        this.floorMap = floorMap;
    }

    public void setFondsId(Integer fondsId) {
        this.fondsId = fondsId;
    }

    public void setSeqencing(Integer seqencing) {
        this.seqencing = seqencing;
    }
}
