/*
 * Maps one row of the bookshelf table to a JPA entity describing a shelf unit: where it sits
 * (fondsId, floorId, regionId), its layout (rowType, toward, shelf row, shelf and floor numbers)
 * and integer settings for numbering order, shelf rule and error judging. The mapping annotations
 * sit on fields, so JPA uses field access and reads and writes the fields directly. The getters
 * and setters serve application code and serialization. Floor and region are linked by string id
 * values, not JPA associations, and the class validates none of its values.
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

//书架实体类
@Entity
@Table(name = "bookshelf")
public class BookShelf extends BaseEntity implements Serializable {

    /**
     * Filled by Hibernate's uuid generator when the row is first persisted, giving a 32-character
     * hexadecimal string. BookShelfGrid.shelfId refers to a shelf by this value.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    @Column(name = "fonds_id")
    @ApiModelProperty(value = "所属机构")
    private Integer fondsId;

    /**
     * Holds a LibraryFloor id as plain text. No JPA association is declared, so loading the floor
     * takes a separate lookup by this id.
     */
    @Column(name = "floor_id")
    @ApiModelProperty(value = "楼层主键")
    private String floorId;

    @Column(name = "region_id")
    @ApiModelProperty(value = "区域主键")
    private String regionId;

    /**
     * Only 1 and 2 are documented, and nothing in this class rejects other numbers or null.
     */
    @Column(name = "row_type")
    @ApiModelProperty(value = "单双排 1.单排 2.双排")
    private Integer rowType;

    @Column(name = "toward")
    @ApiModelProperty(value = "朝向 1.A 2.B")
    private Integer toward;

    @Column(name = "shelf_row")
    @ApiModelProperty(value = "书架排号")
    private String shelfRow;

    @Column(name = "shelf_name")
    @ApiModelProperty(value = "书架名称")
    private String shelfName;

    /**
     * Stored as Integer here, whereas BookShelfGrid keeps its gridShelf and gridFloor as strings,
     * so values must be converted when moving between the two.
     */
    @Column(name = "shelf_shelf")
    @ApiModelProperty(value = "书架架")
    private Integer shelfShelf;

    @Column(name = "shelf_floor")
    @ApiModelProperty(value = "书架层")
    private Integer shelfFloor;

    /**
     * The column is spelled strat_shelf, so native SQL must use that name while JPQL and criteria
     * queries use startShelf.
     */
    @Column(name = "strat_shelf")
    @ApiModelProperty(value = "架起始标")
    private Integer startShelf;

    @Column(name = "shelf_type")
    @ApiModelProperty(value = "架号顺序")
    private Integer shelfType;

    @Column(name = "floor_type")
    @ApiModelProperty(value = "层号顺序")
    private Integer floorType;

    /**
     * Like shelfType, floorType and shelfErrorJudge, this is an integer code whose meanings are
     * not defined in this class.
     */
    @Column(name = "shelf_rule")
    @ApiModelProperty(value = "倒架规则")
    private Integer shelfRule;

    @Column(name = "shelf_error_judge")
    @ApiModelProperty(value = "错架判断")
    private Integer shelfErrorJudge;

    @Column(name = "sign_point")
    @ApiModelProperty(value = "标记点位")
    private String signPoint;


    public String getId() {
        return id;
    }

    public Integer getFondsId() {
        return fondsId;
    }

    public String getFloorId() {
        return floorId;
    }

    public String getRegionId() {
        return regionId;
    }

    public Integer getRowType() {
        return rowType;
    }

    public Integer getToward() {
        return toward;
    }

    public String getShelfRow() {
        return shelfRow;
    }

    public String getShelfName() {
        return shelfName;
    }

    public Integer getShelfShelf() {
        return shelfShelf;
    }

    public Integer getShelfFloor() {
        return shelfFloor;
    }

    public Integer getStartShelf() {
        return startShelf;
    }

    public Integer getShelfType() {
        return shelfType;
    }

    public Integer getFloorType() {
        return floorType;
    }

    public Integer getShelfRule() {
        return shelfRule;
    }

    public Integer getShelfErrorJudge() {
        return shelfErrorJudge;
    }

    public String getSignPoint() {
        return signPoint;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFondsId(Integer fondsId) {
        this.fondsId = fondsId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setRowType(Integer rowType) {
        this.rowType = rowType;
    }

    public void setToward(Integer toward) {
        this.toward = toward;
    }

    public void setShelfRow(String shelfRow) {
        this.shelfRow = shelfRow;
    }

    public void setShelfName(String shelfName) {
        this.shelfName = shelfName;
    }

    public void setShelfShelf(Integer shelfShelf) {
        this.shelfShelf = shelfShelf;
    }

    public void setShelfFloor(Integer shelfFloor) {
        this.shelfFloor = shelfFloor;
    }

    public void setStartShelf(Integer startShelf) {
        this.startShelf = startShelf;
    }

    public void setShelfType(Integer shelfType) {
        this.shelfType = shelfType;
    }

    public void setFloorType(Integer floorType) {
        this.floorType = floorType;
    }

    public void setShelfRule(Integer shelfRule) {
        this.shelfRule = shelfRule;
    }

    public void setShelfErrorJudge(Integer shelfErrorJudge) {
        this.shelfErrorJudge = shelfErrorJudge;
    }

    public void setSignPoint(String signPoint) {
        this.signPoint = signPoint;
    }
}
