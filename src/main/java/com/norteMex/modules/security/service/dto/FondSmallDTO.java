/*
 * Small carrier for an institution's id, number and name.
 */
package com.norteMex.modules.security.service.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户所属机构
 */
@Getter
@Setter
public class FondSmallDTO {

    private Integer id;

    private String fondsNo;

    private String fondsName;
}
