/*
 * Mutable holder for one book's identifiers and its recorded place: seven string fields, each read
 * by a getter and written by a setter that stores the argument as given, with no validation,
 * trimming or defaults.
 */
package com.norteMex.modules.device.service.dto;

public class BookDetailsDTO {

    /**
     * Every field starts null and stays null until its setter runs, so callers reading a freshly
     * built instance must expect null from any getter.
     */
    private String id;
    private String isbn;
    private String barcode;
    private String sortmark;
    private String collectionName;
    private String actualLocation;
    private String actualShelfId;

    public String getId() {
        return id;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getSortmark() {
        return sortmark;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getActualLocation() {
        return actualLocation;
    }

    public String getActualShelfId() {
        return actualShelfId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setSortmark(String sortmark) {
        this.sortmark = sortmark;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public void setActualLocation(String actualLocation) {
        this.actualLocation = actualLocation;
    }

    public void setActualShelfId(String actualShelfId) {
        this.actualShelfId = actualShelfId;
    }
}
