/*
 * Small carrier for a role's id, name, data scope and level.
 */
package com.norteMex.modules.security.service.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户所属角色
 */
@Getter
@Setter
public class RoleSmallDTO {

    private Long id;

    private String name;

    private String dataScope;

    private String level;
}
