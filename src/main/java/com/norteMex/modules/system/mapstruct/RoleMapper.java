/*
 * Declares the RoleDTO–Role converter built on BaseMapper.
 */
package com.norteMex.modules.system.mapstruct;

import com.norteMex.base.BaseMapper;
import com.norteMex.modules.system.domain.Role;
import com.norteMex.modules.system.dto.RoleDTO;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

/**
 * Nested values of matching types go through UserMapper and FondsMapper; UserMapper in turn lists
 * RoleMapper.
 */
@Mapper(componentModel = "spring", uses = {UserMapper.class, FondsMapper.class},unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface RoleMapper extends BaseMapper<RoleDTO, Role> {

}
