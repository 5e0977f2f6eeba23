/*
 * Converts between User entities and UserDTOs field by field, one at a time or in lists. The id
 * changes type between the two forms: Long in the entity and Integer in the DTO. Roles, the
 * department and the fonds pass through small DTOs that carry only a few identifying fields. Those
 * small forms hold no back-references, so mapping stops at one level, and RoleMapperImpl can
 * delegate its users here without recursion. Entities built from DTOs are fresh objects, not
 * loaded from the database.
 */
package com.norteMex.modules.system.mapstruct;

import com.norteMex.modules.security.service.dto.DeptSmallDTO;
import com.norteMex.modules.security.service.dto.FondSmallDTO;
import com.norteMex.modules.security.service.dto.RoleSmallDTO;
import com.norteMex.modules.system.domain.Depts;
import com.norteMex.modules.system.domain.Fonds;
import com.norteMex.modules.system.domain.Role;
import com.norteMex.modules.system.domain.User;
import com.norteMex.modules.system.dto.UserDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * User 与 UserDTO 逐字段映射，角色、部门、机构用精简DTO
 */
@Component
public class UserMapperImpl implements UserMapper {

    @Override
    public User toEntity(UserDTO dto) {
        if ( dto == null ) {
            return null;
        }

        User user = new User();

        // Widens the DTO's Integer id to Long and keeps null as null; for example, 42 becomes 42L.
        user.setId( dto.getId() == null ? null : dto.getId().longValue() );
        user.setUsername( dto.getUsername() );
        user.setPassword( dto.getPassword() );
        user.setNickName( dto.getNickName() );
        user.setGender( dto.getGender() );
        user.setPhone( dto.getPhone() );
        user.setEmail( dto.getEmail() );
        user.setAvatarName( dto.getAvatarName() );
        user.setAvatarPath( dto.getAvatarPath() );
        user.setEnabled( dto.getEnabled() );
        user.setIsAdmin( dto.getIsAdmin() );
        user.setPwdResetTime( dto.getPwdResetTime() );
        // Roles, department and fonds are rebuilt from their small DTOs, so the User gets related
        // objects that hold only those DTOs' fields, with everything else null.
        user.setRoles( roleSmallDTOSetToRoleSet( dto.getRoles() ) );
        user.setDept( deptSmallDTOToDepts( dto.getDept() ) );
        user.setFonds( fondSmallDTOToFonds( dto.getFonds() ) );

        return user;
    }

    @Override
    public UserDTO toDto(User entity) {
        if ( entity == null ) {
            return null;
        }

        UserDTO userDTO = new UserDTO();

        // Converts the Long id to an Integer with intValue and keeps null as null; for example,
        // 42L gives 42.
        userDTO.setId( entity.getId() == null ? null : entity.getId().intValue() );
        userDTO.setUsername( entity.getUsername() );
        userDTO.setPassword( entity.getPassword() );
        userDTO.setNickName( entity.getNickName() );
        userDTO.setGender( entity.getGender() );
        userDTO.setPhone( entity.getPhone() );
        userDTO.setEmail( entity.getEmail() );
        userDTO.setAvatarName( entity.getAvatarName() );
        userDTO.setAvatarPath( entity.getAvatarPath() );
        userDTO.setEnabled( entity.getEnabled() );
        userDTO.setIsAdmin( entity.getIsAdmin() );
        userDTO.setPwdResetTime( entity.getPwdResetTime() );
        // Only id, name, dataScope and level of each role reach the DTO; description, users, menus
        // and fonds are left out.
        userDTO.setRoles( roleSetToRoleSmallDTOSet( entity.getRoles() ) );
        userDTO.setDept( deptsToDeptSmallDTO( entity.getDept() ) );
        userDTO.setFonds( fondsToFondSmallDTO( entity.getFonds() ) );

        return userDTO;
    }

    @Override
    public List<User> toEntity(List<UserDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        // The list is presized to the input and keeps its order, and null elements map to null
        // entries.
        List<User> list = new ArrayList<User>( dtoList.size() );
        for ( UserDTO userDTO : dtoList ) {
            list.add( toEntity( userDTO ) );
        }

        return list;
    }

    @Override
    public List<UserDTO> toDto(List<User> entityList) {
        if ( entityList == null ) {
            return null;
        }

        List<UserDTO> list = new ArrayList<UserDTO>( entityList.size() );
        for ( User user : entityList ) {
            list.add( toDto( user ) );
        }

        return list;
    }

    /**
     * Each RoleSmallDTO becomes a new Role with id, name, dataScope and level set. Its users,
     * menus and fonds stay null, so the mapping never cycles back to users.
     */
    protected Set<Role> roleSmallDTOSetToRoleSet(Set<RoleSmallDTO> set) {
        if ( set == null ) {
            return null;
        }

        Set<Role> roles = new HashSet<Role>();
        for ( RoleSmallDTO dto : set ) {
            Role role = new Role();
            role.setId( dto.getId() );
            role.setName( dto.getName() );
            role.setDataScope( dto.getDataScope() );
            role.setLevel( dto.getLevel() );
            roles.add( role );
        }

        return roles;
    }

    /**
     * Mirror of roleSmallDTOSetToRoleSet: a null set gives null and an empty set gives an empty
     * set.
     */
    protected Set<RoleSmallDTO> roleSetToRoleSmallDTOSet(Set<Role> set) {
        if ( set == null ) {
            return null;
        }

        Set<RoleSmallDTO> dtos = new HashSet<RoleSmallDTO>();
        for ( Role role : set ) {
            RoleSmallDTO dto = new RoleSmallDTO();
            dto.setId( role.getId() );
            dto.setName( role.getName() );
            dto.setDataScope( role.getDataScope() );
            dto.setLevel( role.getLevel() );
            dtos.add( dto );
        }

        return dtos;
    }

    /**
     * The resulting Depts holds only id and deptsName; its fonds, parent id and head counts stay
     * null.
     */
    protected Depts deptSmallDTOToDepts(DeptSmallDTO dto) {
        if ( dto == null ) {
            return null;
        }

        Depts depts = new Depts();
        depts.setId( dto.getId() );
        depts.setDeptsName( dto.getDeptsName() );

        return depts;
    }

    /**
     * Exposes only the department's id and deptsName.
     */
    protected DeptSmallDTO deptsToDeptSmallDTO(Depts depts) {
        if ( depts == null ) {
            return null;
        }

        DeptSmallDTO dto = new DeptSmallDTO();
        dto.setId( depts.getId() );
        dto.setDeptsName( depts.getDeptsName() );

        return dto;
    }

    /**
     * Builds a new Fonds with id, fondsNo and fondsName set; its depts set and other columns stay
     * null.
     */
    protected Fonds fondSmallDTOToFonds(FondSmallDTO dto) {
        if ( dto == null ) {
            return null;
        }

        Fonds fonds = new Fonds();
        fonds.setId( dto.getId() );
        fonds.setFondsNo( dto.getFondsNo() );
        fonds.setFondsName( dto.getFondsName() );

        return fonds;
    }

    protected FondSmallDTO fondsToFondSmallDTO(Fonds fonds) {
        if ( fonds == null ) {
            return null;
        }

        FondSmallDTO dto = new FondSmallDTO();
        dto.setId( fonds.getId() );
        dto.setFondsNo( fonds.getFondsNo() );
        dto.setFondsName( fonds.getFondsName() );

        return dto;
    }
}
