package com.norteMex.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 排序参数
 */
@Getter
@Setter
public class SortDTO {
    // 主键
    private String id;
    // 排序号
    private Integer isSequence;
}
