/*
 * Maps one row of bookshelf_grid, a single position on a shelf, to a JPA entity. It records the
 * owning shelf (shelfId), the row, face, shelf and floor position, and the call-number range the
 * position is meant to hold. It also records the results of a check: counts of books on the shelf,
 * misplaced and out of order, plus the matching rates. Unlike the other location entities in this
 * package it does not extend BaseEntity, so none of BaseEntity's fields are mapped for grid rows.
 * The class computes nothing, so counts and rates stay consistent only if the code that writes
 * them keeps them so.
 */
package com.norteMex.modules.device.domain;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

//书架格位实体类
@Entity
@Table(name = "bookshelf_grid")
public class BookShelfGrid implements Serializable {

    /**
     * Generated by Hibernate's uuid strategy on first persist, like the other entities in this
     * package. It is independent of gridCode, which callers set.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    //所属书架id
    @Column(name = "shelf_id")
    @ApiModelProperty(value = "所属书架id")
    private String shelfId;

    //所属分类
    @Column(name = "book_class")
    @ApiModelProperty(value = "书架所属分类")
    private String bookClass;

    //区域编码
    @Column(name = "region_code")
    @ApiModelProperty(value = "区域编码")
    private String regionCode;

    //书架排号
    @Column(name = "grid_row")
    @ApiModelProperty(value = "书架排号")
    private String gridRow;

    //朝向 1.A 2.B
    @Column(name = "toward")
    @ApiModelProperty(value = "朝向 1.A 2.B")
    private Integer toward;

    //书架架
    @Column(name = "grid_shelf")
    @ApiModelProperty(value = "书架架")
    private String gridShelf;

    //书架层
    @Column(name = "grid_floor")
    @ApiModelProperty(value = "书架层")
    private String gridFloor;

    //书架名称
    @Column(name = "grid_name")
    @ApiModelProperty(value = "书架名称")
    private String gridName;

    //书架编码
    @Column(name = "grid_code")
    @ApiModelProperty(value = "书架编码")
    private String gridCode;

    //起始索书号
    @Column(name = "start_sortmark")
    @ApiModelProperty(value = "起始索书号")
    private String startSortmark;

    //起始索书号缩写
    @Column(name = "start_sortmark_abbr")
    @ApiModelProperty(value = "起始索书号缩写")
    private String startSortmarkAbbr;

    //结束索书号
    @Column(name = "end_sortmark")
    @ApiModelProperty(value = "结束索书号")
    private String endSortmark;

    //结束索书号缩写
    @Column(name = "end_sortmark_abbr")
    @ApiModelProperty(value = "结束索书号缩写")
    private String endSortmarkAbbr;

    //是否盘点
    @Column(name = "is_check")
    @ApiModelProperty(value = "是否盘点")
    private Boolean isCheck;

    //是否有序
    @Column(name = "is_order")
    @ApiModelProperty(value = "是否有序")
    private Boolean isOrder;

    //关联的摄像头id
    @Column(name = "camera_id")
    @ApiModelProperty(value = "摄像头id")
    private String cameraId;

    //在架数量
    @Column(name = "on_shelf_num")
    @ApiModelProperty(value = "在架数量")
    private Integer onShelfNum;

    //错架数量
    @Column(name = "error_shelf_num")
    @ApiModelProperty(value = "错架数量")
    private Integer errorShelfNum;

    //错序数量
    @Column(name = "error_order_num")
    @ApiModelProperty(value = "错序数量")
    private Integer errorOrderNum;

    //上架率
    @Column(name = "on_shelf_probo", precision = 19, scale = 6)
    @ApiModelProperty(value = "上架率")
    private BigDecimal onShelfProbo;

    //错架率
    @Column(name = "error_shelf_probo", precision = 19, scale = 6)
    @ApiModelProperty(value = "错架率")
    private BigDecimal errorShelfProbo;

    //错序率
    @Column(name = "error_order_probo", precision = 19, scale = 6)
    @ApiModelProperty(value = "错序率")
    private BigDecimal errorOrderProbo;

    public String getId() {
        return id;
    }

    /**
     * Matches a BookShelf id by value only. With no JPA association, deleting a shelf does nothing
     * to its grids through this mapping.
     */
    public String getShelfId() {
        return shelfId;
    }

    public String getBookClass() {
        return bookClass;
    }

    /**
     * Carries the region's code, not its id, so it pairs with LibraryRegion.regionCode, while
     * BookShelf points to its region through regionId.
     */
    public String getRegionCode() {
        return regionCode;
    }

    public String getGridRow() {
        return gridRow;
    }

    public Integer getToward() {
        return toward;
    }

    /**
     * Shelf and floor positions are strings, so sorting on grid_shelf or grid_floor in the
     * database is textual: "10" sorts before "2" unless the values are padded or converted.
     */
    public String getGridShelf() {
        return gridShelf;
    }

    public String getGridFloor() {
        return gridFloor;
    }

    public String getGridName() {
        return gridName;
    }

    public String getGridCode() {
        return gridCode;
    }

    /**
     * Start and end call numbers are plain text. Nothing here keeps start at or before end, and
     * this class does no comparison of call numbers.
     */
    public String getStartSortmark() {
        return startSortmark;
    }

    public String getStartSortmarkAbbr() {
        return startSortmarkAbbr;
    }

    public String getEndSortmark() {
        return endSortmark;
    }

    public String getEndSortmarkAbbr() {
        return endSortmarkAbbr;
    }

    /**
     * A Boolean wrapper, so the flag has three states, with null for a grid whose check state was
     * never written. The getter name getIsCheck makes bean-based tools see a property called
     * isCheck.
     */
    public Boolean getIsCheck() {
        return isCheck;
    }

    public Boolean getIsOrder() {
        return isOrder;
    }

    public String getCameraId() {
        return cameraId;
    }

    /**
     * Counts are nullable Integers. A caller adding them must handle null separately, since
     * unboxing null throws NullPointerException.
     */
    public Integer getOnShelfNum() {
        return onShelfNum;
    }

    public Integer getErrorShelfNum() {
        return errorShelfNum;
    }

    /**
     * errorShelfNum and errorOrderNum are independent of onShelfNum here, and no rule in the class
     * bounds either of them by it.
     */
    public Integer getErrorOrderNum() {
        return errorOrderNum;
    }

    /**
     * Generated columns are numeric(19,6), leaving 13 digits before the decimal point and 6 after,
     * so a rate such as 0.8523 is well within range. Nothing here derives the rate from
     * onShelfNum, so whoever writes one must update the other.
     */
    public BigDecimal getOnShelfProbo() {
        return onShelfProbo;
    }

    public BigDecimal getErrorShelfProbo() {
        return errorShelfProbo;
    }

    public BigDecimal getErrorOrderProbo() {
        return errorOrderProbo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setShelfId(String shelfId) {
        this.shelfId = shelfId;
    }

    public void setBookClass(String bookClass) {
        this.bookClass = bookClass;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setGridRow(String gridRow) {
        this.gridRow = gridRow;
    }

    public void setToward(Integer toward) {
        this.toward = toward;
    }

    public void setGridShelf(String gridShelf) {
        this.gridShelf = gridShelf;
    }

    public void setGridFloor(String gridFloor) {
        this.gridFloor = gridFloor;
    }

    public void setGridName(String gridName) {
        this.gridName = gridName;
    }

    public void setGridCode(String gridCode) {
        this.gridCode = gridCode;
    }

    public void setStartSortmark(String startSortmark) {
        this.startSortmark = startSortmark;
    }

    public void setStartSortmarkAbbr(String startSortmarkAbbr) {
        this.startSortmarkAbbr = startSortmarkAbbr;
    }

    public void setEndSortmark(String endSortmark) {
        this.endSortmark = endSortmark;
    }

    public void setEndSortmarkAbbr(String endSortmarkAbbr) {
        this.endSortmarkAbbr = endSortmarkAbbr;
    }

    public void setIsCheck(Boolean isCheck) {
        this.isCheck = isCheck;
    }

    public void setIsOrder(Boolean isOrder) {
        this.isOrder = isOrder;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public void setOnShelfNum(Integer onShelfNum) {
        this.onShelfNum = onShelfNum;
    }

    public void setErrorShelfNum(Integer errorShelfNum) {
        this.errorShelfNum = errorShelfNum;
    }

    public void setErrorOrderNum(Integer errorOrderNum) {
        this.errorOrderNum = errorOrderNum;
    }

    public void setOnShelfProbo(BigDecimal onShelfProbo) {
        this.onShelfProbo = onShelfProbo;
    }

    public void setErrorShelfProbo(BigDecimal errorShelfProbo) {
        this.errorShelfProbo = errorShelfProbo;
    }

    public void setErrorOrderProbo(BigDecimal errorOrderProbo) {
        this.errorOrderProbo = errorOrderProbo;
    }
}
