/*
 * Holds one department's fields with Lombok-generated getters and setters; the childDepts list
 * holds further DeptsDTO objects, so departments nest into a tree of any depth. Unset fields stay
 * null.
 */
package com.norteMex.modules.system.dto;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class DeptsDTO{
    private Integer id;

    /**
     * 全宗id
     */
    private Integer fondsId;
    
    private Integer deptsParentsId;
    //部门编码
    private String deptsCode;
    //部门名称
    private String deptsName;
    //部门简称
    private String deptsAbbr;
    //部门状态
    private Integer deptsStatus;
    private String deptsRemarks;
    //排序
    private Integer deptsOrders;

    /**
     * 子组织机构
     */
    private  List<DeptsDTO> childDepts;

}
