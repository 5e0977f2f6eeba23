/*
 * Converts between Role entities and RoleDTOs field by field, one at a time or as lists. Scalar
 * fields are copied directly, menus are rebuilt here holding only ids, and users and fonds are
 * handed to the injected UserMapper and FondsMapper. UserMapper maps a user's roles to small DTOs
 * that have no users, so converting a role's users never recurses back into this mapper.
 */
package com.norteMex.modules.system.mapstruct;

import com.norteMex.modules.system.domain.Fonds;
import com.norteMex.modules.system.domain.Menu;
import com.norteMex.modules.system.domain.Role;
import com.norteMex.modules.system.domain.User;
import com.norteMex.modules.system.dto.FondsDTO;
import com.norteMex.modules.system.dto.MenuDto;
import com.norteMex.modules.system.dto.RoleDTO;
import com.norteMex.modules.system.dto.UserDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * Role 与 RoleDTO 映射，用户和机构交给 UserMapper、FondsMapper
 */
@Component
public class RoleMapperImpl implements RoleMapper {

    private final UserMapper userMapper;

    private final FondsMapper fondsMapper;

    /**
     * Spring supplies both collaborators through this constructor, and the final fields keep them
     * fixed for the bean's lifetime.
     */
    public RoleMapperImpl(UserMapper userMapper, FondsMapper fondsMapper) {
        this.userMapper = userMapper;
        this.fondsMapper = fondsMapper;
    }

    @Override
    public Role toEntity(RoleDTO dto) {
        // A null DTO maps to null rather than to an empty Role.
        if ( dto == null ) {
            return null;
        }

        Role role = new Role();

        role.setId( dto.getId() );
        role.setName( dto.getName() );
        role.setDataScope( dto.getDataScope() );
        role.setLevel( dto.getLevel() );
        role.setDescription( dto.getDescription() );
        // Role declares no createTime of its own, so this setter comes from BaseEntity.
        role.setCreateTime( dto.getCreateTime() );
        // A null users set leaves Role.users null. Otherwise the set is copied into a list because
        // UserMapper takes lists, and the mapped list is wrapped back into a HashSet.
        if ( dto.getUsers() != null ) {
            role.setUsers( new HashSet<User>( userMapper.toEntity( new ArrayList<UserDTO>( dto.getUsers() ) ) ) );
        }
        // No null check is needed here because the helper returns null for a null set.
        role.setMenus( menuDtoSetToMenuSet( dto.getMenus() ) );
        if ( dto.getFonds() != null ) {
            role.setFonds( new HashSet<Fonds>( fondsMapper.toEntity( new ArrayList<FondsDTO>( dto.getFonds() ) ) ) );
        }

        return role;
    }

    @Override
    public RoleDTO toDto(Role entity) {
        if ( entity == null ) {
            return null;
        }

        RoleDTO roleDTO = new RoleDTO();

        roleDTO.setId( entity.getId() );
        roleDTO.setName( entity.getName() );
        roleDTO.setDataScope( entity.getDataScope() );
        roleDTO.setLevel( entity.getLevel() );
        roleDTO.setDescription( entity.getDescription() );
        roleDTO.setCreateTime( entity.getCreateTime() );
        if ( entity.getUsers() != null ) {
            roleDTO.setUsers( new HashSet<UserDTO>( userMapper.toDto( new ArrayList<User>( entity.getUsers() ) ) ) );
        }
        roleDTO.setMenus( menuSetToMenuDtoSet( entity.getMenus() ) );
        if ( entity.getFonds() != null ) {
            roleDTO.setFonds( new HashSet<FondsDTO>( fondsMapper.toDto( new ArrayList<Fonds>( entity.getFonds() ) ) ) );
        }

        return roleDTO;
    }

    @Override
    public List<Role> toEntity(List<RoleDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        // The list is presized and keeps the input order, and a null element becomes a null entry,
        // so [dtoA, null] gives [roleA, null].
        List<Role> list = new ArrayList<Role>( dtoList.size() );
        for ( RoleDTO roleDTO : dtoList ) {
            list.add( toEntity( roleDTO ) );
        }

        return list;
    }

    @Override
    public List<RoleDTO> toDto(List<Role> entityList) {
        if ( entityList == null ) {
            return null;
        }

        List<RoleDTO> list = new ArrayList<RoleDTO>( entityList.size() );
        for ( Role role : entityList ) {
            list.add( toDto( role ) );
        }

        return list;
    }

    /**
     * Builds a new Menu for each MenuDto, carrying only the id. Menu has no equals override, so
     * two MenuDtos with the same id yield two Menu objects in the set.
     */
    protected Set<Menu> menuDtoSetToMenuSet(Set<MenuDto> set) {
        if ( set == null ) {
            return null;
        }

        Set<Menu> menus = new HashSet<Menu>();
        for ( MenuDto menuDto : set ) {
            Menu menu = new Menu();
            menu.setId( menuDto.getId() );
            menus.add( menu );
        }

        return menus;
    }

    /**
     * Only the id is copied into each new MenuDto; a null set gives null and an empty set gives an
     * empty set.
     */
    protected Set<MenuDto> menuSetToMenuDtoSet(Set<Menu> set) {
        if ( set == null ) {
            return null;
        }

        Set<MenuDto> dtos = new HashSet<MenuDto>();
        for ( Menu menu : set ) {
            MenuDto menuDto = new MenuDto();
            menuDto.setId( menu.getId() );
            dtos.add( menuDto );
        }

        return dtos;
    }
}
