/*
 * Transfer form of a menu that carries only its id.
 */
package com.norteMex.modules.system.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 菜单dto
 */
@Getter
@Setter
public class MenuDto {

    private Long id;
}
