/*
 * Implements DeptsMapper as a Spring component that converts between DeptsDTO and Depts in both
 * directions. Each single-object method builds a fresh target and copies eight properties through
 * getter–setter pairs. Each list method walks its input in order and hands every element to the
 * matching single-object method, so null handling for elements lives in one place per direction.
 */
package com.norteMex.modules.system.mapstruct;

import com.norteMex.modules.system.domain.Depts;
import com.norteMex.modules.system.dto.DeptsDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class DeptsMapperImpl implements DeptsMapper {

    @Override
    public Depts toEntity(DeptsDTO dto) {
        // A null source yields null rather than an empty Depts, so callers must check the result.
        if ( dto == null ) {
            return null;
        }

        Depts depts = new Depts();

        // Only these eight properties are carried over; any other Depts field keeps whatever the
        // no-argument constructor left.
        depts.setId( dto.getId() );
        depts.setDeptsParentsId( dto.getDeptsParentsId() );
        depts.setDeptsCode( dto.getDeptsCode() );
        depts.setDeptsName( dto.getDeptsName() );
        depts.setDeptsAbbr( dto.getDeptsAbbr() );
        depts.setDeptsStatus( dto.getDeptsStatus() );
        depts.setDeptsRemarks( dto.getDeptsRemarks() );
        depts.setDeptsOrders( dto.getDeptsOrders() );

        return depts;
    }

    @Override
    public DeptsDTO toDto(Depts entity) {
        if ( entity == null ) {
            return null;
        }

        DeptsDTO deptsDTO = new DeptsDTO();

        deptsDTO.setId( entity.getId() );
        deptsDTO.setDeptsParentsId( entity.getDeptsParentsId() );
        deptsDTO.setDeptsCode( entity.getDeptsCode() );
        deptsDTO.setDeptsName( entity.getDeptsName() );
        deptsDTO.setDeptsAbbr( entity.getDeptsAbbr() );
        deptsDTO.setDeptsStatus( entity.getDeptsStatus() );
        deptsDTO.setDeptsRemarks( entity.getDeptsRemarks() );
        deptsDTO.setDeptsOrders( entity.getDeptsOrders() );

        return deptsDTO;
    }

    @Override
    public List<Depts> toEntity(List<DeptsDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        // Presized to the input size; a null element becomes a null entry, so output length and
        // order match the input exactly.
        List<Depts> list = new ArrayList<Depts>( dtoList.size() );
        for ( DeptsDTO deptsDTO : dtoList ) {
            list.add( toEntity( deptsDTO ) );
        }

        return list;
    }

    @Override
    public List<DeptsDTO> toDto(List<Depts> entityList) {
        if ( entityList == null ) {
            return null;
        }

        List<DeptsDTO> list = new ArrayList<DeptsDTO>( entityList.size() );
        for ( Depts depts : entityList ) {
            list.add( toDto( depts ) );
        }

        return list;
    }
}
