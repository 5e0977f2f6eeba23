/*
 * Declares the DeptsDTO–Depts converter, whose single and list methods come from BaseMapper.
 */
package com.norteMex.modules.system.mapstruct;

import com.norteMex.base.BaseMapper;
import com.norteMex.modules.system.domain.Depts;
import com.norteMex.modules.system.dto.DeptsDTO;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

/**
 * With IGNORE, target properties left without a source are not reported.
 */
@Mapper(componentModel = "spring",unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface DeptsMapper extends BaseMapper<DeptsDTO, Depts> {

}
