/*
 * Holds three fields (name, id and number) with Lombok-generated getters and setters.
 */
package com.norteMex.modules.system.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 全宗树菜单
 */
@Getter
@Setter
public class FondMenuTreeDTO {
    private String fondName;
    private Integer fondsId;
    private String fondsNo;
}
