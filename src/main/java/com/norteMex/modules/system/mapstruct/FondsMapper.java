/*
 * Declares the FondsDTO–Fonds converter on top of BaseMapper.
 */
package com.norteMex.modules.system.mapstruct;

import com.norteMex.base.BaseMapper;
import com.norteMex.modules.system.domain.Fonds;
import com.norteMex.modules.system.dto.FondsDTO;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

/**
 * Uses no other mapper; FondsMapperImpl converts nested Depts with its own helpers.
 */
@Mapper(componentModel = "spring",unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface FondsMapper extends BaseMapper<FondsDTO, Fonds> {

}
