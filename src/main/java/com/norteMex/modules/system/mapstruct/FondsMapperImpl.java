/*
 * Implements FondsMapper as a Spring component converting FondsDTO and Fonds in both directions,
 * including a nested depts collection that is a List of DeptsDTO on the DTO side and a Set of
 * Depts on the entity side. The single-object methods copy nine scalar properties and pass the
 * collection to deptsDTOListToDeptsSet or deptsSetToDeptsDTOList. Those helpers convert each
 * element with deptsDTOToDepts or deptsToDeptsDTO instead of calling DeptsMapper. The list methods
 * delegate every element to the single-object methods in order.
 */
package com.norteMex.modules.system.mapstruct;

import com.norteMex.modules.system.domain.Depts;
import com.norteMex.modules.system.domain.Fonds;
import com.norteMex.modules.system.dto.DeptsDTO;
import com.norteMex.modules.system.dto.FondsDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class FondsMapperImpl implements FondsMapper {

    @Override
    public Fonds toEntity(FondsDTO dto) {
        if ( dto == null ) {
            return null;
        }

        Fonds fonds = new Fonds();

        fonds.setId( dto.getId() );
        fonds.setFondsNo( dto.getFondsNo() );
        fonds.setFondsName( dto.getFondsName() );
        fonds.setFondsNamePy( dto.getFondsNamePy() );
        fonds.setFondsNameAbbr( dto.getFondsNameAbbr() );
        fonds.setFondsNameAbbrPy( dto.getFondsNameAbbrPy() );
        fonds.setFondsStatus( dto.getFondsStatus() );
        fonds.setFondsRemarks( dto.getFondsRemarks() );
        fonds.setFondsOrders( dto.getFondsOrders() );
        // The list becomes a new set, so equal Depts collapse and order is lost; a null list stays
        // null rather than becoming empty.
        fonds.setDepts( deptsDTOListToDeptsSet( dto.getDepts() ) );

        return fonds;
    }

    @Override
    public FondsDTO toDto(Fonds entity) {
        if ( entity == null ) {
            return null;
        }

        FondsDTO fondsDTO = new FondsDTO();

        fondsDTO.setId( entity.getId() );
        fondsDTO.setFondsNo( entity.getFondsNo() );
        fondsDTO.setFondsName( entity.getFondsName() );
        fondsDTO.setFondsNamePy( entity.getFondsNamePy() );
        fondsDTO.setFondsNameAbbr( entity.getFondsNameAbbr() );
        fondsDTO.setFondsNameAbbrPy( entity.getFondsNameAbbrPy() );
        fondsDTO.setFondsStatus( entity.getFondsStatus() );
        fondsDTO.setFondsRemarks( entity.getFondsRemarks() );
        fondsDTO.setFondsOrders( entity.getFondsOrders() );
        // The resulting list follows the set's iteration order, not whatever order the DTO list
        // had before toEntity.
        fondsDTO.setDepts( deptsSetToDeptsDTOList( entity.getDepts() ) );

        return fondsDTO;
    }

    @Override
    public List<Fonds> toEntity(List<FondsDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        List<Fonds> list = new ArrayList<Fonds>( dtoList.size() );
        for ( FondsDTO fondsDTO : dtoList ) {
            list.add( toEntity( fondsDTO ) );
        }

        return list;
    }

    @Override
    public List<FondsDTO> toDto(List<Fonds> entityList) {
        if ( entityList == null ) {
            return null;
        }

        List<FondsDTO> list = new ArrayList<FondsDTO>( entityList.size() );
        for ( Fonds fonds : entityList ) {
            list.add( toDto( fonds ) );
        }

        return list;
    }

    /**
     * Copies the same eight properties as DeptsMapperImpl.toEntity, so nested and standalone Depts
     * carry identical fields only while both copy lists match.
     */
    protected Depts deptsDTOToDepts(DeptsDTO deptsDTO) {
        if ( deptsDTO == null ) {
            return null;
        }

        Depts depts = new Depts();

        depts.setId( deptsDTO.getId() );
        depts.setDeptsParentsId( deptsDTO.getDeptsParentsId() );
        depts.setDeptsCode( deptsDTO.getDeptsCode() );
        depts.setDeptsName( deptsDTO.getDeptsName() );
        depts.setDeptsAbbr( deptsDTO.getDeptsAbbr() );
        depts.setDeptsStatus( deptsDTO.getDeptsStatus() );
        depts.setDeptsRemarks( deptsDTO.getDeptsRemarks() );
        depts.setDeptsOrders( deptsDTO.getDeptsOrders() );

        return depts;
    }

    protected Set<Depts> deptsDTOListToDeptsSet(List<DeptsDTO> list) {
        if ( list == null ) {
            return null;
        }

        // Capacity is size/0.75 + 1 with a floor of 16, so all elements fit under the default load
        // factor without rehashing: 30 DTOs give 40 + 1 = 41, while 5 give 6 + 1 = 7, raised to
        // 16. A null DTO adds a single null entry.
        Set<Depts> set = new HashSet<Depts>( Math.max( (int) ( list.size() / .75f ) + 1, 16 ) );
        for ( DeptsDTO deptsDTO : list ) {
            set.add( deptsDTOToDepts( deptsDTO ) );
        }

        return set;
    }

    protected DeptsDTO deptsToDeptsDTO(Depts depts) {
        if ( depts == null ) {
            return null;
        }

        DeptsDTO deptsDTO = new DeptsDTO();

        deptsDTO.setId( depts.getId() );
        deptsDTO.setDeptsParentsId( depts.getDeptsParentsId() );
        deptsDTO.setDeptsCode( depts.getDeptsCode() );
        deptsDTO.setDeptsName( depts.getDeptsName() );
        deptsDTO.setDeptsAbbr( depts.getDeptsAbbr() );
        deptsDTO.setDeptsStatus( depts.getDeptsStatus() );
        deptsDTO.setDeptsRemarks( depts.getDeptsRemarks() );
        deptsDTO.setDeptsOrders( depts.getDeptsOrders() );

        return deptsDTO;
    }

    /**
     * A null set gives null; otherwise each entity goes through deptsToDeptsDTO into a list
     * presized to the set size.
     */
    protected List<DeptsDTO> deptsSetToDeptsDTOList(Set<Depts> set) {
        if ( set == null ) {
            return null;
        }

        List<DeptsDTO> list = new ArrayList<DeptsDTO>( set.size() );
        for ( Depts depts : set ) {
            list.add( deptsToDeptsDTO( depts ) );
        }

        return list;
    }
}
