/*
 * Declares the UserDTO–User converter, with methods from BaseMapper.
 */
package com.norteMex.modules.system.mapstruct;

import com.norteMex.base.BaseMapper;
import com.norteMex.modules.system.domain.User;
import com.norteMex.modules.system.dto.UserDTO;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

/**
 * Nested values of matching types go through RoleMapper and DeptsMapper, injected as Spring beans.
 */
@Mapper(componentModel = "spring", uses = {RoleMapper.class, DeptsMapper.class},unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface UserMapper extends BaseMapper<UserDTO, User> {

}
