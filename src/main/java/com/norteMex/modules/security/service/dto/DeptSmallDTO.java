/*
 * Small carrier that holds a department's id and name.
 */
package com.norteMex.modules.security.service.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户所属部门
 */
@Getter
@Setter
public class DeptSmallDTO {

    private Integer id;

    private String deptsName;
}
