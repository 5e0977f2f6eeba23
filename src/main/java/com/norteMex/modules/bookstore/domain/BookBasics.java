/*
 * Maps one row of the book_basics table to a JPA entity holding a book's catalogue description:
 * title, author, publisher, ISBN, classification and similar text fields, plus one boolean flag.
 * Hibernate fills bookRecNo with a generated UUID hex string when the entity is first saved.
 * Because @Id sits on a field, JPA reads and writes the fields directly, and every getter and
 * setter is a plain pass-through. The @ApiModelProperty texts become the field descriptions in the
 * Swagger model.
 */
package com.norteMex.modules.bookstore.domain;

import com.norteMex.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 图书基本信息数据库表
 */
@Entity
@Table(name = "book_basics")
public class BookBasics extends BaseEntity implements Serializable {

    /**id*/
    @Id
    @Column(name = "book_rec_no")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String bookRecNo;

    /**图书作者*/
    @Column(name = "author")
    @ApiModelProperty(value = "图书作者")
    private String author;

    /**分类号*/
    @Column(name = "class_no")
    @ApiModelProperty(value = "分类号")
    private String classNo;

    /**出版时间*/
    @Column(name = "pubdate")
    @ApiModelProperty(value = "出版时间")
    private String pubdate;

    /**图书唯一标示*/
    @Column(name = "isbn")
    private String isbn;

    /**图书封面*/
    @Column(name = "book_cover")
    @ApiModelProperty(value = "图书封面")
    private String bookCover;

    /**语种*/
    @Column(name = "language")
    @ApiModelProperty(value = "语种")
    private String language;

    /**页数*/
    @Column(name = "page")
    @ApiModelProperty(value = "页数")
    private String page;

    /**价格*/
    @Column(name = "price")
    @ApiModelProperty(value = "价格")
    private String price;

    /**图书出版社*/
    @Column(name = "publisher")
    @ApiModelProperty(value = "图书出版社")
    private String publisher;

    /**书本厚度*/
    @Column(name = "size")
    @ApiModelProperty(value = "书本厚度")
    private String size;

    /**图书名称*/
    @Column(name = "title")
    @ApiModelProperty(value = "图书名称")
    private String title;

    /**图书种类*/
    @Column(name = "type")
    @ApiModelProperty(value = "图书种类")
    private String type;

    /**图书笔记*/
    @Column(name = "notes")
    @ApiModelProperty(value = "图书笔记")
    private String notes;

    /**图书主题*/
    @Column(name = "subjct")
    @ApiModelProperty(value = "图书主题")
    private String subjct;

    /**图书摘要*/
    @Column(name = "summary")
    @ApiModelProperty(value = "图书摘要")
    private String summary;

    /**是否同步es*/
    @Column(name = "es_state")
    @ApiModelProperty(value = "是否同步es")
    private boolean esState;

    /**
     * Null until the first save, when Hibernate assigns the generated key; BookDetails stores the
     * same value in its own bookRecNo column to point back at this record.
     */
    public String getBookRecNo() {
        return bookRecNo;
    }

    public String getAuthor() {
        return author;
    }

    public String getClassNo() {
        return classNo;
    }

    public String getPubdate() {
        return pubdate;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getBookCover() {
        return bookCover;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Page count, like price, size and pubdate, is kept as free text with no parsing or range
     * check, so null, empty or any other string is accepted, and database ordering on it is
     * textual: "100" sorts before "20".
     */
    public String getPage() {
        return page;
    }

    public String getPrice() {
        return price;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Field, accessors and column are all spelled subjct, so queries and mappings must use that
     * exact spelling.
     */
    public String getSubjct() {
        return subjct;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Primitive boolean, so it reads false on a new instance and can never be null, unlike the
     * String fields in this class.
     */
    public boolean isEsState() {
        return esState;
    }



    /**
     * The generator only runs on first save, so changing the key of an already-saved entity
     * changes which row it identifies.
     */
    public void setBookRecNo(String bookRecNo) {
        this.bookRecNo = bookRecNo;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setClassNo(String classNo) {
        this.classNo = classNo;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setSubjct(String subjct) {
        this.subjct = subjct;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setEsState(boolean esState) {
        this.esState = esState;
    }

}
