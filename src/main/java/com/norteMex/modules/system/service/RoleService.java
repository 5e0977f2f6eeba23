package com.norteMex.modules.system.service;

import com.norteMex.modules.security.service.dto.RoleSmallDTO;
import com.norteMex.modules.system.domain.Role;
import com.norteMex.modules.system.dto.RoleDTO;
import com.norteMex.modules.system.dto.UserDTO;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Pageable;
import org.springframework.security.core.GrantedAuthority;

/**
 * Role service. findByIds returns Map rows from a native query, so its keys are the SQL aliases
 * name, description, createTime and peopleNum. peopleNum counts sys_users_roles links. untiedMenu
 * removes every role link to one menu, so run it before deleting that menu. Otherwise the rows
 * left in sys_roles_menus point at a missing menu.
 */
public interface RoleService {

    /**
     * 角色新增修改
     *
     * @param role 实体类
     */
    void edit(Role role);

    /**
     * 删除角色
     *
     * @param ids id ID
     * @return -
     */
    Integer delRole(List<Long> ids);

    /**
     * 根据IDS查询对应角色信息
     *
     * @param roleId 角色ID
     * @return -
     */
    List<Map<String, Object>> findByIds(List<Long> roleId);

    /**
     * 角色列表查询
     *
     * @param name       名称模糊查询
     * @param startTime  开始时间
     * @param endTime    结束时间
     * @param pageable   分页参数
     * @return -
     */
    List<RoleDTO> initRoleList(String name, String startTime, String endTime, Pageable pageable);

    /**
     * 根据ID查询角色信息
     *
     * @param id 角色ID
     * @return -
     */
    RoleDTO findById(Long id);

    /**
     * 更新菜单
     *
     * @param role -
     * @param roleDTO -
     */
    void updateMenu(Role role, RoleDTO roleDTO);

    /**
     * 更新全宗
     *
     * @param role -
     * @param roleDTO -
     */
    void updateFonds(Role role,  RoleDTO roleDTO);

    /**
     * 映射GrantedAuthority与Permission实例
     *
     * @param userDTO 用户DTO
     * @return GrantedAuthority 集合
     */
    List<GrantedAuthority> mapToGrantedAuthorities(UserDTO userDTO);

    /**
     * 根据用户ID查找角色
     *
     * @param usersId 用户ID
     * @return 角色信息
     */
    List<RoleSmallDTO> findByUsersId(Long usersId);

    /**
     * 解绑菜单
     *
     * @param id 菜单ID
     */
    void untiedMenu(Long id);
}
