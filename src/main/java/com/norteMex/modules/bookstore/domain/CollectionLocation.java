/*
 * Maps one row of collection_location, a named holding location belonging to an institution, with
 * its floor, code and a free-text note. The key is a UUID string generated by Hibernate on first
 * save. The other columns are plain nullable values passed straight through by the accessors.
 * BookDetails refers to a location by the same collectionName text rather than by this id, with no
 * JPA association between them.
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
 * 馆藏地
 */
@Entity
@Table(name = "collection_location")
public class CollectionLocation extends BaseEntity implements Serializable {

    /**id*/
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    /**所属机构*/
    @Column(name = "fonds_id")
    @ApiModelProperty(value = "所属机构")
    private Integer fondsId;

    /**馆藏地名称*/
    @Column(name = "collection_name")
    @ApiModelProperty(value = "馆藏地名称")
    private String collectionName;

    /**馆藏地楼层*/
    @Column(name = "collection_floor")
    @ApiModelProperty(value = "馆藏地楼层")
    private String collectionFloor;

    /**馆藏地编码*/
    @Column(name = "collection_code")
    @ApiModelProperty(value = "馆藏地编码")
    private String collectionCode;

    /**说明*/
    @Column(name = "collection_explain")
    @ApiModelProperty(value = "说明")
    private String collectionExplain;

    public String getId() {
        return id;
    }

    public Integer getFondsId() {
        return fondsId;
    }

    /**
     * The name is the only link BookDetails stores, so renaming a location here leaves existing
     * copies holding the old text; nothing in the mapping marks it unique.
     */
    public String getCollectionName() {
        return collectionName;
    }

    /**
     * Floor is kept as text, so values such as "B1" and "3" both fit, and ordering on it is
     * textual.
     */
    public String getCollectionFloor() {
        return collectionFloor;
    }

    public String getCollectionCode() {
        return collectionCode;
    }

    public String getCollectionExplain() {
        return collectionExplain;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFondsId(Integer fondsId) {
        this.fondsId = fondsId;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public void setCollectionFloor(String collectionFloor) {
        this.collectionFloor = collectionFloor;
    }

    public void setCollectionCode(String collectionCode) {
        this.collectionCode = collectionCode;
    }

    public void setCollectionExplain(String collectionExplain) {
        this.collectionExplain = collectionExplain;
    }
}
