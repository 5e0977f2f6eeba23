/*
 * Carries the editable fields of a collection location from the client into
 * editCollectionLocation.
 */
package com.norteMex.modules.bookstore.service.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Lombok generates a getter and setter for each field.
 */
@Setter
@Getter
public class CollectionLocationDTO {
    // 主键
    private String id;
    // 全宗号
    private String fondsId;
    // 馆藏地名称
    private String collectionName;
    // 所在楼层
    private String collectionFloor;
    // 馆藏代码
    private String collectionCode;
    // 馆藏地说明
    private String collectionExplain;
}
