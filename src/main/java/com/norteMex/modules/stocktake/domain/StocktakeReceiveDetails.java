/*
 * JPA entity for one recognised book within a stored recognition result. It holds the book's
 * position number, the text read from its spine, the call-number tag, the barcode, and the image
 * the book came from. The row points to its parent only through the resultId string column, so
 * loading a row never loads the parent, and JPA does not cascade anything between them.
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
@Table(name = "stocktake_receive_details")
public class StocktakeReceiveDetails implements Serializable {
    /**
     * Hibernate's uuid generator fills this on first persist.
     */
    @Id
    @Column(name="id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    @Column(name="result_id")
    @ApiModelProperty("结果id")
    private String resultId;

    /**
     * bookNo is an Integer, so it stays null until it is set.
     */
    @Column(name="book_no")
    @ApiModelProperty("顺序号")
    private Integer bookNo;

    /**
     * Each of the three recognition results is a separate nullable string; one can be present
     * while the others are absent.
     */
    @Column(name="book_spine_result")
    @ApiModelProperty("图片文字识别")
    private String bookSpineResult;

    @Column(name="sortmark_tag_result")
    @ApiModelProperty("图书索书号识别")
    private String sortmarkTagResult;

    /**
     * Unlike the other columns, this column name is given in camelCase exactly as written.
     */
    @Column(name="barcodeResult")
    @ApiModelProperty("图书条码识别")
    private String barcodeResult;

    @Column(name="img_code")
    @ApiModelProperty("来源于哪一张图片")
    private String imgCode;

    public String getId() {
        return id;
    }

    public String getResultId() {
        return resultId;
    }

    public Integer getBookNo() {
        return bookNo;
    }

    public String getBookSpineResult() {
        return bookSpineResult;
    }

    public String getSortmarkTagResult() {
        return sortmarkTagResult;
    }

    public String getBarcodeResult() {
        return barcodeResult;
    }

    public String getImgCode() {
        return imgCode;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setResultId(final String resultId) {
        this.resultId = resultId;
    }

    public void setBookNo(final Integer bookNo) {
        this.bookNo = bookNo;
    }

    public void setBookSpineResult(final String bookSpineResult) {
        this.bookSpineResult = bookSpineResult;
    }

    public void setSortmarkTagResult(final String sortmarkTagResult) {
        this.sortmarkTagResult = sortmarkTagResult;
    }

    public void setBarcodeResult(final String barcodeResult) {
        this.barcodeResult = barcodeResult;
    }

    public void setImgCode(final String imgCode) {
        this.imgCode = imgCode;
    }
}
