/*
 * Mutable bean describing one shelf: six string ids and labels plus nine Integer settings, each
 * exposed through a plain getter and setter pair. Nothing here validates values or relates fields
 * to each other, so any combination, including all null, is accepted.
 */
package com.norteMex.modules.device.service.dto;

public class BookShelfDTO {

    private String id;
    /**
     * floorId and regionId are plain strings; nothing in this class checks that they match the id
     * of a LibraryFloorDTO or LibraryRegionDTO.
     */
    private String floorId;
    private String regionId;
    /**
     * The numeric settings are boxed Integer rather than int, so each defaults to null and may be
     * set back to null; unboxing an unset one, as in int n = dto.getShelfFloor() on a new
     * instance, throws NullPointerException.
     */
    private Integer rowType;
    private Integer toward;
    /**
     * shelfRow is a String while the shelf and floor counts below are Integer, so no numeric check
     * applies to it.
     */
    private String shelfRow;
    private String shelfName;
    private Integer shelfShelf;
    private Integer shelfFloor;
    /**
     * startShelf is independent of shelfShelf; setting either never changes or bounds the other.
     */
    private Integer startShelf;
    private Integer shelfType;
    private Integer floorType;
    private Integer shelfRule;
    private Integer shelfErrorJudge;
    private String signPoint;

    public String getId() {
        return id;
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
