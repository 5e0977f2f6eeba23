/*
 * JPA entity for a row of stocktake_arrange_book_log, which records a book against a shelf grid
 * position in a stocktake. Each row carries the book's catalogue details and two flags: whether
 * the book is on the right position and whether it is in the right order. A row is tied to its
 * stocktake by stockBill and to its position by gridId. These links and the book fields are plain
 * columns, not mapped associations, so they keep the values written at the time even if the source
 * records later change. The accessors read and write fields directly, with no checks or defaults.
 */
package com.norteMex.modules.stocktake.domain;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name="stocktake_arrange_book_log")
public class StocktakeArrangeBookLog implements Serializable {
    /**
     * Hibernate's uuid generator fills this with a 32-character hex string on first persist, so a
     * new row leaves it null.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    @Column(name = "fonds_id")
    @ApiModelProperty("机构id")
    private Integer fondsId;

    /**
     * The stocktake bill number is a plain string with no foreign-key mapping; all rows of one
     * stocktake share it.
     */
    @Column(name = "stock_bill")
    @ApiModelProperty("盘点单号")
    private String stockBill;

    /**
     * gridId, gridCode and gridName copy the position's id and labels, so a log row can be read
     * without loading the position.
     */
    @Column(name = "grid_id")
    @ApiModelProperty("层架位id")
    private String gridId;

    @Column(name = "grid_code")
    @ApiModelProperty("层架位编码")
    private String gridCode;

    @Column(name = "grid_name")
    @ApiModelProperty("层架位名称")
    private String gridName;

    /**
     * bookDetailsId and bookRecNo are separate references: one to the holding copy and one to the
     * base book record.
     */
    @Column(name = "book_details_id")
    @ApiModelProperty("图书馆藏id")
    private String bookDetailsId;

    @Column(name = "book_rec_no")
    @ApiModelProperty("图书基础表id")
    private String bookRecNo;

    @Column(name = "isbn")
    @ApiModelProperty("isbn")
    private String isbn;

    @Column(name = "sortmark")
    @ApiModelProperty("索书号")
    private String sortmark;

    @Column(name = "book_name")
    @ApiModelProperty("图书名称")
    private String bookName;

    @Column(name = "book_author")
    @ApiModelProperty("图书作者")
    private String bookAuthor;

    @Column(name = "book_publish")
    @ApiModelProperty("图书出版社")
    private String bookPublish;

    @Column(name = "book_cover")
    @ApiModelProperty("图书封面")
    private String bookCover;

    /**
     * bookSequence is an Integer and can be null, unlike the two flags below.
     */
    @Column(name = "book_sequence")
    @ApiModelProperty("图书顺序号")
    private Integer bookSequence;

    /**
     * These flags are primitive booleans, so they default to false and cannot hold null; a NULL in
     * the column cannot be loaded into them.
     */
    @Column(name = "is_shelf")
    @ApiModelProperty("是否在正确架位上")
    private boolean isShelf;

    @Column(name = "is_order")
    @ApiModelProperty("排序是否正确")
    private boolean isOrder;

    public String getId() {
        return id;
    }

    public Integer getFondsId() {
        return fondsId;
    }

    public String getStockBill() {
        return stockBill;
    }

    public String getGridId() {
        return gridId;
    }

    public String getGridCode() {
        return gridCode;
    }

    public String getGridName() {
        return gridName;
    }

    public String getBookDetailsId() {
        return bookDetailsId;
    }

    public String getBookRecNo() {
        return bookRecNo;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getSortmark() {
        return sortmark;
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

    public Integer getBookSequence() {
        return bookSequence;
    }

    public boolean isShelf() {
        return isShelf;
    }

    public boolean isOrder() {
        return isOrder;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setFondsId(final Integer fondsId) {
        this.fondsId = fondsId;
    }

    public void setStockBill(final String stockBill) {
        this.stockBill = stockBill;
    }

    public void setGridId(final String gridId) {
        this.gridId = gridId;
    }

    public void setGridCode(final String gridCode) {
        this.gridCode = gridCode;
    }

    public void setGridName(final String gridName) {
        this.gridName = gridName;
    }

    public void setBookDetailsId(final String bookDetailsId) {
        this.bookDetailsId = bookDetailsId;
    }

    public void setBookRecNo(final String bookRecNo) {
        this.bookRecNo = bookRecNo;
    }

    public void setIsbn(final String isbn) {
        this.isbn = isbn;
    }

    public void setSortmark(final String sortmark) {
        this.sortmark = sortmark;
    }

    public void setBookName(final String bookName) {
        this.bookName = bookName;
    }

    public void setBookAuthor(final String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public void setBookPublish(final String bookPublish) {
        this.bookPublish = bookPublish;
    }

    public void setBookCover(final String bookCover) {
        this.bookCover = bookCover;
    }

    public void setBookSequence(final Integer bookSequence) {
        this.bookSequence = bookSequence;
    }

    public void setShelf(final boolean isShelf) {
        this.isShelf = isShelf;
    }

    public void setOrder(final boolean isOrder) {
        this.isOrder = isOrder;
    }
}
