/*
 * Declares a converter between Role and RoleSmallDTO from the security service package, via
 * BaseMapper.
 */
package com.norteMex.modules.system.mapstruct;

import com.norteMex.base.BaseMapper;
import com.norteMex.modules.security.service.dto.RoleSmallDTO;
import com.norteMex.modules.system.domain.Role;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

/**
 * Role properties absent from RoleSmallDTO are left unset without a report.
 */
@Mapper(componentModel = "spring",unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface RoleSmallMapper extends BaseMapper<RoleSmallDTO, Role> {

}
