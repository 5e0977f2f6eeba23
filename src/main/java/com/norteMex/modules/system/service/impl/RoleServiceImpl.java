/*
 * Manages roles through the role repository and a mapper that turns entities into DTOs. It also
 * supplies the security layer with a user's role names as authorities. Edits to an existing role
 * reload the managed entity and copy selected fields onto it, so the associations held by that
 * entity survive. Menu and fonds updates change the managed entity and rely on the transaction
 * flushing it at commit, not on an explicit save. Lookups by an unknown id fall back to an empty
 * Role instead of failing.
 */
package com.norteMex.modules.system.service.impl;

import com.norteMex.modules.security.service.dto.RoleSmallDTO;
import com.norteMex.modules.system.domain.Role;
import com.norteMex.modules.system.dto.RoleDTO;
import com.norteMex.modules.system.dto.UserDTO;
import com.norteMex.modules.system.mapstruct.RoleMapper;
import com.norteMex.modules.system.repository.RoleRepository;
import com.norteMex.modules.system.service.RoleService;
import com.norteMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Pageable;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 角色服务实现类
 */
@Service
public class RoleServiceImpl implements RoleService {

    private final RoleRepository roleRepository;

    private final RoleMapper roleMapper;

    public RoleServiceImpl(RoleRepository roleRepository, RoleMapper roleMapper) {
        this.roleRepository = roleRepository;
        this.roleMapper = roleMapper;
    }

    @Override
    @Transactional
    public void edit(Role resources) {
        // A role without an id is saved as given, so a new row is created with whatever
        // associations the request carries.
        Role role = resources;
        // 修改时只更新基本信息，保留关联的用户、菜单和机构
        if (resources.getId() != null) {
            // If the id is not found, orElseGet supplies a new empty Role. That Role receives only
            // the four copied fields below.
            role = roleRepository.findById(resources.getId()).orElseGet(Role::new);
            role.setName(resources.getName());
            role.setDescription(resources.getDescription());
            role.setDataScope(resources.getDataScope());
            role.setLevel(resources.getLevel());
        }
        roleRepository.saveAndFlush(role);
    }

    @Override
    @Transactional
    public Integer delRole(List<Long> ids) {
        // 只删除没有关联用户的角色
        List<Long> delIds = roleRepository.findNotConRoleIds(ids);
        // The size of the filtered list tells the caller how many of the requested ids were
        // removed. For example, if 3 ids are requested and the repository returns 2 deletable
        // ones, the result is 2.
        if (delIds.size() > 0) {
            roleRepository.deleteAllById(delIds);
        }
        return delIds.size();
    }

    @Override
    public List<Map<String, Object>> findByIds(List<Long> roleIds) {
        return roleRepository.findByIds(roleIds);
    }

    @Override
    public List<RoleDTO> initRoleList(String name, String startTime, String endTime, Pageable pageable) {
        // Wraps the name in % wildcards for a like match, so "adm" becomes "%adm%". Empty strings
        // for all three parameters become null.
        name = StringUtils.isEmpty(name) ? null : "%" + name + "%";
        startTime = StringUtils.isEmpty(startTime) ? null : startTime;
        endTime = StringUtils.isEmpty(endTime) ? null : endTime;
        return roleMapper.toDto(roleRepository.initRoleList(name, startTime, endTime, pageable));
    }

    @Override
    public RoleDTO findById(Long id) {
        // A missing id maps an empty Role, so the caller gets a DTO with unset fields rather than
        // null.
        return roleMapper.toDto(roleRepository.findById(id).orElseGet(Role::new));
    }

    @Override
    @Transactional
    public void updateMenu(Role resources, RoleDTO roleDTO) {
        // 受管实体在事务提交时写入关联
        Role role = roleRepository.findById(roleDTO.getId()).orElseGet(Role::new);
        // Replaces the role's whole menu collection with the one in the request, so menus not in
        // the request are no longer linked.
        role.setMenus(resources.getMenus());
    }

    @Override
    @Transactional
    public void updateFonds(Role resources, RoleDTO roleDTO) {
        Role role = roleRepository.findById(roleDTO.getId()).orElseGet(Role::new);
        // Follows the same pattern as updateMenu, but for the role's fonds collection.
        role.setFonds(resources.getFonds());
    }

    @Override
    public List<GrantedAuthority> mapToGrantedAuthorities(UserDTO userDTO) {
        List<GrantedAuthority> authorities = new ArrayList<>();
        // The user id is converted with longValue(), so it must not be null. Each role name
        // becomes one authority string.
        for (Role role : roleRepository.findByUserId(userDTO.getId().longValue())) {
            authorities.add(new SimpleGrantedAuthority(role.getName()));
        }
        return authorities;
    }

    @Override
    public List<RoleSmallDTO> findByUsersId(Long usersId) {
        List<RoleSmallDTO> roles = new ArrayList<>();
        // Copies only the id, name, data scope and level, leaving associations out of the DTO.
        for (Role role : roleRepository.findByUserId(usersId)) {
            RoleSmallDTO dto = new RoleSmallDTO();
            dto.setId(role.getId());
            dto.setName(role.getName());
            dto.setDataScope(role.getDataScope());
            dto.setLevel(role.getLevel());
            roles.add(dto);
        }
        return roles;
    }

    @Override
    @Transactional
    public void untiedMenu(Long id) {
        roleRepository.untiedMenu(id);
    }
}
