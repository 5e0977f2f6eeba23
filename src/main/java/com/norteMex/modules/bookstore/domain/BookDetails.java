/*
 * Maps one row of book_details, one physical copy of a book with its barcode, call number,
 * expected and actual shelf location, and the result of its last stock check. It repeats
 * descriptive fields from BookBasics (name, author, publisher, cover, ISBN) and links to that
 * catalogue record through bookRecNo, a plain string column with no JPA association, so nothing in
 * the mapping keeps the two copies of the data in step. The key is a UUID string generated by
 * Hibernate on first save. Since @Id is on a field, JPA maps the fields directly and the accessors
 * only pass values through.
 */
package com.norteMex.modules.bookstore.domain;

import com.norteMex.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 图书明细数据库表
 */
@Entity
@Table(name = "book_details")
public class BookDetails extends BaseEntity implements Serializable {

    /**id*/
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    /**图书唯一标示*/
    @Column(name = "book_rec_no")
    private String bookRecNo;

    /**图书isbn*/
    @Column(name = "isbn")
    private String isbn;

    /**分类号*/
    @Column(name = "book_class")
    @ApiModelProperty(value = "图书所属分类")
    private String bookClass;

    /**索书号*/
    @Column(name = "sortmark")
    @ApiModelProperty(value = "索书号")
    private String sortmark;

    /**索书号缩写*/
    @Column(name = "sortmark_abbr")
    @ApiModelProperty(value = "索书号缩写")
    private String sortmarkAbbr;

    /**图书名称*/
    @Column(name = "book_name")
    @ApiModelProperty(value = "图书名称")
    private String bookName;

    /**图书作者*/
    @Column(name = "book_author")
    @ApiModelProperty(value = "图书作者")
    private String bookAuthor;

    /**图书出版社*/
    @Column(name = "book_publish")
    @ApiModelProperty(value = "图书出版社")
    private String bookPublish;

    /**图书封面*/
    @Column(name = "book_cover")
    @ApiModelProperty(value = "图书封面")
    private String bookCover;

    /**机构id*/
    @Column(name = "fonds_id")
    @ApiModelProperty(value = "机构id")
    private Integer fondsId;

    /**应在位置*/
    @Column(name = "folder_location")
    @ApiModelProperty(value = "应在位置")
    private String folderLocation;

    /**实际书架id*/
    @Column(name = "actual_shelf_id")
    @ApiModelProperty(value = "实际书架id")
    private String actualShelfId;

    /**实际位置*/
    @Column(name = "actual_location")
    @ApiModelProperty(value = "实际位置")
    private String actualLocation;

    /**最后盘点时间*/
    @Column(name = "last_check_time")
    @ApiModelProperty(value = "最后盘点时间")
    private Timestamp lastCheckTime;

    /**馆藏地*/
    @Column(name = "collection_name")
    @ApiModelProperty(value = "馆藏地")
    private String collectionName;

    /**更新位置类型*/
    @Column(name = "check_type")
    @ApiModelProperty(value = "更新位置类型")
    private Integer checkType;

    /**是否正确在架*/
    @Column(name = "is_correct_shelf")
    @ApiModelProperty(value = "是否正确在架")
    private boolean isCorrectShelf;

    /**是否正确顺序*/
    @Column(name = "is_correct_order")
    @ApiModelProperty(value = "是否正确顺序")
    private boolean isCorrectOrder;

    /**条码*/
    @Column(name = "barcode")
    @ApiModelProperty(value = "条码")
    private String barcode;

    /**最后盘点单号*/
    @Column(name = "last_stock_bill")
    @ApiModelProperty(value = "最后盘点单号")
    private String lastStockBill;

    /**书架顺序号*/
    @Column(name = "shelf_order")
    @ApiModelProperty(value = "书架顺序号")
    private Integer shelfOrder;

    /**
     * Null until the first save, when Hibernate fills it with a generated UUID hex string.
     */
    public String getId() {
        return id;
    }

    public String getBookRecNo() {
        return bookRecNo;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getBookClass() {
        return bookClass;
    }

    public String getSortmark() {
        return sortmark;
    }

    public String getSortmarkAbbr() {
        return sortmarkAbbr;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public String getBookPublish() {
        return bookPublish;
    }

    public String getBookCover() {
        return bookCover;
    }

    /**
     * Integer, so null is allowed; CollectionLocation uses the same fondsId type, while
     * QuerySearchLog identifies the institution by a string fondsCode instead.
     */
    public Integer getFondsId() {
        return fondsId;
    }

    public String getFolderLocation() {
        return folderLocation;
    }

    /**
     * Expected location, actual shelf and actual location are separate columns; nothing in this
     * class derives isCorrectShelf or isCorrectOrder from them, so those flags hold whatever was
     * last set.
     */
    public String getActualShelfId() {
        return actualShelfId;
    }

    public String getActualLocation() {
        return actualLocation;
    }

    /**
     * Returns the stored Timestamp itself, not a copy, so changing the returned object changes
     * this entity; setLastCheckTime likewise keeps the caller's instance.
     */
    public Timestamp getLastCheckTime() {
        return lastCheckTime;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /**
     * Integer code with no enum or range check in this class; any value or null is accepted.
     */
    public Integer getCheckType() {
        return checkType;
    }

    /**
     * Because the accessor is named isCorrectShelf, serializers see a bean property called
     * correctShelf, while the field keeps the is prefix; JPA maps the field, so the
     * is_correct_shelf column is unaffected.
     */
    public boolean isCorrectShelf() {
        return isCorrectShelf;
    }

    /**
     * Same naming rule as isCorrectShelf: the bean property is correctOrder, and as a primitive it
     * defaults to false.
     */
    public boolean isCorrectOrder() {
        return isCorrectOrder;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getLastStockBill() {
        return lastStockBill;
    }

    /**
     * Integer position on the shelf; null is allowed and nothing here checks it against other
     * copies for duplicates or gaps.
     */
    public Integer getShelfOrder() {
        return shelfOrder;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBookRecNo(String bookRecNo) {
        this.bookRecNo = bookRecNo;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setBookClass(String bookClass) {
        this.bookClass = bookClass;
    }

    public void setSortmark(String sortmark) {
        this.sortmark = sortmark;
    }

    public void setSortmarkAbbr(String sortmarkAbbr) {
        this.sortmarkAbbr = sortmarkAbbr;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public void setBookPublish(String bookPublish) {
        this.bookPublish = bookPublish;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public void setFondsId(Integer fondsId) {
        this.fondsId = fondsId;
    }

    public void setFolderLocation(String folderLocation) {
        this.folderLocation = folderLocation;
    }

    public void setActualShelfId(String actualShelfId) {
        this.actualShelfId = actualShelfId;
    }

    public void setActualLocation(String actualLocation) {
        this.actualLocation = actualLocation;
    }

    public void setLastCheckTime(Timestamp lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public void setCheckType(Integer checkType) {
        this.checkType = checkType;
    }

    /**
     * The parameter name differs from the field, so no this. is needed; the setter name matches
     * the correctShelf property, which lets bean tools pair it with isCorrectShelf.
     */
    public void setCorrectShelf(boolean correctShelf) {
        isCorrectShelf = correctShelf;
    }

    public void setCorrectOrder(boolean correctOrder) {
        isCorrectOrder = correctOrder;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setLastStockBill(String lastStockBill) {
        this.lastStockBill = lastStockBill;
    }

    public void setShelfOrder(Integer shelfOrder) {
        this.shelfOrder = shelfOrder;
    }
}
