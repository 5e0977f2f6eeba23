/*
 * Declares the DictionaryDTO–Dictionary converter, whose single and list methods come from
 * BaseMapper.
 */
package com.norteMex.modules.system.mapstruct;

import com.norteMex.base.BaseMapper;
import com.norteMex.modules.system.domain.Dictionary;
import com.norteMex.modules.system.dto.DictionaryDTO;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

/**
 * As a Spring component it can be injected; IGNORE silences unmapped-target reports.
 */
@Mapper(componentModel = "spring",unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface DictionaryMapper extends BaseMapper<DictionaryDTO, Dictionary> {

}
