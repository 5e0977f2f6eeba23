/*
 * Carries the input for both moveBill and setCorrection in the stocktake service: string
 * identifiers plus a list of uploaded multipart files. It has plain getters and setters with no
 * checks or defaults, so any field the caller omits stays null.
 */
package com.norteMex.modules.stocktake.service.dto;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 移动或者合并单据参数
 */
public class MoveBillDTO {
    private String stockRegion;
    private String gridId;
    /**
     * Unlike the other fields this one has package access, so classes in this package can set it
     * directly without calling setFiles.
     */
    List<MultipartFile> files;

    private String billId;
    private String inventoryId;
    private String library;
    private String bookshelf;
    private String points;


    public String getStockRegion() {
        return this.stockRegion;
    }

    public String getGridId() {
        return this.gridId;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by every later reader of
     * this object.
     */
    public List<MultipartFile> getFiles() {
        return this.files;
    }

    public String getBillId() {
        return this.billId;
    }

    public String getInventoryId() {
        return this.inventoryId;
    }

    public String getLibrary() {
        return this.library;
    }

    public String getBookshelf() {
        return this.bookshelf;
    }

    public String getPoints() {
        return this.points;
    }

    public void setStockRegion(final String stockRegion) {
        this.stockRegion = stockRegion;
    }

    public void setGridId(final String gridId) {
        this.gridId = gridId;
    }

    public void setFiles(final List<MultipartFile> files) {
        this.files = files;
    }

    public void setBillId(final String billId) {
        this.billId = billId;
    }

    public void setInventoryId(final String inventoryId) {
        this.inventoryId = inventoryId;
    }

    public void setLibrary(final String library) {
        this.library = library;
    }

    public void setBookshelf(final String bookshelf) {
        this.bookshelf = bookshelf;
    }

    public void setPoints(final String points) {
        this.points = points;
    }
}
