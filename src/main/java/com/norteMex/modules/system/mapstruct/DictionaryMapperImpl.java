/*
 * Implements DictionaryMapper as a Spring component that converts DictionaryDTO to Dictionary and
 * back. Each single-object method returns null for null input; otherwise it creates a new target
 * and copies six properties through getter–setter pairs. The list methods loop over the input and
 * call the matching single-object method per element, keeping both order and size.
 */
package com.norteMex.modules.system.mapstruct;

import com.norteMex.modules.system.domain.Dictionary;
import com.norteMex.modules.system.dto.DictionaryDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class DictionaryMapperImpl implements DictionaryMapper {

    @Override
    public Dictionary toEntity(DictionaryDTO dto) {
        // Null in, null out; no empty Dictionary is created.
        if ( dto == null ) {
            return null;
        }

        Dictionary dictionary = new Dictionary();

        // The same six properties are copied in both directions, so toDto(toEntity(x)) carries
        // these six values back unchanged, while anything else on the target stays at its
        // constructor default.
        dictionary.setId( dto.getId() );
        dictionary.setDictionaryName( dto.getDictionaryName() );
        dictionary.setDictionaryCode( dto.getDictionaryCode() );
        dictionary.setDictionaryParents( dto.getDictionaryParents() );
        dictionary.setDictionaryOrder( dto.getDictionaryOrder() );
        dictionary.setDictionaryRemarks( dto.getDictionaryRemarks() );

        return dictionary;
    }

    @Override
    public DictionaryDTO toDto(Dictionary entity) {
        if ( entity == null ) {
            return null;
        }

        DictionaryDTO dictionaryDTO = new DictionaryDTO();

        dictionaryDTO.setId( entity.getId() );
        dictionaryDTO.setDictionaryName( entity.getDictionaryName() );
        dictionaryDTO.setDictionaryCode( entity.getDictionaryCode() );
        dictionaryDTO.setDictionaryParents( entity.getDictionaryParents() );
        dictionaryDTO.setDictionaryOrder( entity.getDictionaryOrder() );
        dictionaryDTO.setDictionaryRemarks( entity.getDictionaryRemarks() );

        return dictionaryDTO;
    }

    @Override
    public List<Dictionary> toEntity(List<DictionaryDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        // Capacity equals the input size, so adding every element needs no regrowth; null elements
        // pass through as null entries.
        List<Dictionary> list = new ArrayList<Dictionary>( dtoList.size() );
        for ( DictionaryDTO dictionaryDTO : dtoList ) {
            list.add( toEntity( dictionaryDTO ) );
        }

        return list;
    }

    @Override
    public List<DictionaryDTO> toDto(List<Dictionary> entityList) {
        if ( entityList == null ) {
            return null;
        }

        List<DictionaryDTO> list = new ArrayList<DictionaryDTO>( entityList.size() );
        for ( Dictionary dictionary : entityList ) {
            list.add( toDto( dictionary ) );
        }

        return list;
    }
}
