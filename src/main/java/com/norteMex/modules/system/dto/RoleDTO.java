/*
 * Holds one role with Lombok-generated getters and setters, and links sets of UserDTO, MenuDto and
 * FondsDTO objects. The package-private users field still gets accessors from the class-level
 * annotations.
 */
package com.norteMex.modules.system.dto;

import lombok.Getter;
import lombok.Setter;

import java.sql.Timestamp;
import java.util.Set;

@Getter
@Setter
public class RoleDTO{
    //id    
	private Long id;
    
    //角色名称
    private String name;
    private String dataScope;
    
    private String level;
    //角色备注
    private String description;
    
    Set<UserDTO> users;
    
    private Set<MenuDto> menus;
    
    private Set<FondsDTO> fonds;
    
    private Timestamp createTime;

}
