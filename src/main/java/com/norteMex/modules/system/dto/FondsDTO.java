/*
 * Holds one fonds record with Lombok-generated getters and setters. Its depts list attaches
 * DeptsDTO objects, and each of those may nest child departments in turn.
 */
package com.norteMex.modules.system.dto;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class FondsDTO {
    //id
    private Integer id;
    //全宗号
    private String fondsNo;
    //全宗名称
    private String fondsName;
    //全宗名称拼音
    private String fondsNamePy;
    //全宗简称
    private String fondsNameAbbr;
    //全宗简称拼音
    private String fondsNameAbbrPy;
    //全宗状态
    private Integer fondsStatus;
    //备注
    private String fondsRemarks;
    //排序
    private Integer fondsOrders;

    private List<DeptsDTO> depts;
}
