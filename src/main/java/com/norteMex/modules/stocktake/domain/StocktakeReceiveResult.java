/*
 * JPA entity for one recognition pass over a shelf grid position during a stocktake. It records
 * which stocktake and position were processed, the fonds, whether the image was cut cleanly, how
 * long each stage took, and a remark. StocktakeReceiveDetails rows hold a resultId string of the
 * same kind as this id, but the link is not mapped as an association. The accessors read and write
 * fields directly.
 */
package com.norteMex.modules.stocktake.domain;

import com.norteMex.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "stocktake_receive_result")
public class StocktakeReceiveResult extends BaseEntity implements Serializable {
    /**
     * Hibernate's uuid generator assigns this on first persist.
     */
    @Id
    @Column(name="id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    /**
     * stockBill, grid_id and grid_code use the same column names as in StocktakeArrangeBookLog, so
     * results and logs for one stocktake and position can be matched on them.
     */
    @Column(name="stock_bill")
    @ApiModelProperty("盘点单号")
    private String stockBill;

    @Column(name="grid_id")
    @ApiModelProperty("层架位id")
    private String gridId;

    @Column(name="grid_code")
    @ApiModelProperty("层架位编号")
    private String gridCode;

    @Column(name="fonds_id")
    @ApiModelProperty("机构id")
    private Integer fondsId;

    /**
     * isGoodcut is a Boolean wrapper, so null ("not recorded") is distinct from false. Its
     * accessors keep the Is prefix, so bean tools see a property named isGoodcut.
     */
    @Column(name="is_goodcut")
    @ApiModelProperty("是否完美切割")
    private Boolean isGoodcut;

    /**
     * The four timing fields are Integers, one for each stage: taking the photo, image processing,
     * book recognition and text recognition. No unit is fixed here; values are stored as given and
     * may be null.
     */
    @Column(name="camera_time")
    @ApiModelProperty("拍照花费时间")
    private Integer cameraTime;

    @Column(name="process_time")
    @ApiModelProperty("图像处理花费时间")
    private Integer processTime;

    @Column(name="yolo_time")
    @ApiModelProperty("图书识别花费时间")
    private Integer yoloTime;

    @Column(name="ocr_time")
    @ApiModelProperty("文字识别花费时间")
    private Integer ocrTime;

    /**
     * The remark is free text and may be null.
     */
    @Column(name="result_remarks")
    @ApiModelProperty("备注")
    private String resultRemarks;

    public String getId() {
        return id;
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

    public Integer getFondsId() {
        return fondsId;
    }

    public Boolean getIsGoodcut() {
        return isGoodcut;
    }

    public Integer getCameraTime() {
        return cameraTime;
    }

    public Integer getProcessTime() {
        return processTime;
    }

    public Integer getYoloTime() {
        return yoloTime;
    }

    public Integer getOcrTime() {
        return ocrTime;
    }

    public String getResultRemarks() {
        return resultRemarks;
    }

    public void setId(final String id) {
        this.id = id;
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

    public void setFondsId(final Integer fondsId) {
        this.fondsId = fondsId;
    }

    public void setIsGoodcut(final Boolean isGoodcut) {
        this.isGoodcut = isGoodcut;
    }

    public void setCameraTime(final Integer cameraTime) {
        this.cameraTime = cameraTime;
    }

    public void setProcessTime(final Integer processTime) {
        this.processTime = processTime;
    }

    public void setYoloTime(final Integer yoloTime) {
        this.yoloTime = yoloTime;
    }

    public void setOcrTime(final Integer ocrTime) {
        this.ocrTime = ocrTime;
    }

    public void setResultRemarks(final String resultRemarks) {
        this.resultRemarks = resultRemarks;
    }
}
