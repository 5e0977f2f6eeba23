/*
 * Holds the parameters that createBill in the stocktake service receives for a new stocktake bill,
 * as plain fields with getters and setters. Nothing here checks values. stockType, stockGridNum
 * and totalGridNum may be null or any integer, and the class does not enforce that only one of
 * regionId and shelfId is filled.
 */
package com.norteMex.modules.stocktake.service.dto;

/**
 * 新建盘点单参数
 */
public class StocktakeBillDTO {
    //    stockBill: 盘点单据
    private String stockBill;

    //    stockType: 盘点类型:1抽查、2普查
    private Integer stockType;

    //    stockRegion: 库区id
    private String stockRegion;

    //    stockGridNum: 盘点书格数量
    private Integer stockGridNum;

    //    totalGridNum: 总书格数量
    private Integer totalGridNum;

    //    stockRemarks: 备注
    private String stockRemarks;

    //    regionId: 库区id
    private String regionId;

    //    shelfId: 书架id 库区和书架二选一
    private String shelfId;

    //    gridShelf: 书格或者书架的编号
    private String gridShelf;

    //    gridId: 书格id
    private String gridId;


    public String getStockBill() {
        return this.stockBill;
    }

    public Integer getStockType() {
        return this.stockType;
    }

    /**
     * stockRegion and regionId are separate fields with no link between them, so setting one
     * leaves the other unchanged.
     */
    public String getStockRegion() {
        return this.stockRegion;
    }

    /**
     * Both grid counts are boxed Integers, so unboxing one that was never set throws a
     * NullPointerException.
     */
    public Integer getStockGridNum() {
        return this.stockGridNum;
    }

    public Integer getTotalGridNum() {
        return this.totalGridNum;
    }

    public String getStockRemarks() {
        return this.stockRemarks;
    }

    public String getRegionId() {
        return this.regionId;
    }

    public String getShelfId() {
        return this.shelfId;
    }

    /**
     * gridShelf is a free string, and nothing here ties it to gridId or shelfId.
     */
    public String getGridShelf() {
        return this.gridShelf;
    }

    public String getGridId() {
        return this.gridId;
    }

    public void setStockBill(final String stockBill) {
        this.stockBill = stockBill;
    }

    public void setStockType(final Integer stockType) {
        this.stockType = stockType;
    }

    public void setStockRegion(final String stockRegion) {
        this.stockRegion = stockRegion;
    }

    public void setStockGridNum(final Integer stockGridNum) {
        this.stockGridNum = stockGridNum;
    }

    public void setTotalGridNum(final Integer totalGridNum) {
        this.totalGridNum = totalGridNum;
    }

    public void setStockRemarks(final String stockRemarks) {
        this.stockRemarks = stockRemarks;
    }

    public void setRegionId(final String regionId) {
        this.regionId = regionId;
    }

    public void setShelfId(final String shelfId) {
        this.shelfId = shelfId;
    }

    public void setGridShelf(final String gridShelf) {
        this.gridShelf = gridShelf;
    }

    public void setGridId(final String gridId) {
        this.gridId = gridId;
    }
}
