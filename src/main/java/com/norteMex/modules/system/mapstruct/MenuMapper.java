/*
 * Declares the MenuDto–Menu converter, inheriting single and list conversion from BaseMapper.
 */
package com.norteMex.modules.system.mapstruct;

import com.norteMex.base.BaseMapper;
import com.norteMex.modules.system.domain.Menu;
import com.norteMex.modules.system.dto.MenuDto;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

/**
 * Spring bean; target properties without a source are skipped without a report.
 */
@Mapper(componentModel = "spring",unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface MenuMapper extends BaseMapper<MenuDto, Menu> {

}
