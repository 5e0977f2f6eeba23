/*
 * Reads and writes roles through Spring Data JPA, mostly with native SQL over sys_role,
 * sys_users_roles and sys_roles_menus, plus one derived finder by name. The id lookup returns
 * column maps with each role's user count, counted from sys_users_roles. The list query applies
 * optional name and creation-time filters. The link-table queries either return the given roles
 * that no user holds or drop every role link to one menu.
 */
package com.norteMex.modules.system.repository;

import com.norteMex.modules.system.domain.Role;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * The native filters use MySQL's if(cond, a, b): a null argument turns its clause into 1=1, so
 * that filter is skipped. For example, initRoleList(null, start, null, p) only bounds create_time
 * from below. The name is passed to like unchanged, so callers add any % wildcards. initRoleList
 * returns a List, not a Page, so paging gives no total count.
 */
public interface RoleRepository extends JpaRepository<Role, Long>, JpaSpecificationExecutor<Role> {

    /**
     * 根据ID查找信息
     *
     * @param roleIds
     * @return
     */
    @Query(nativeQuery = true,value = "select name,description,create_time as createTime,(select count(1) from sys_users_roles sur where sur.role_id = t.role_id) as peopleNum from sys_role t where t.role_id in ?1 ")
    List<Map<String, Object>> findByIds(List<Long> roleIds);

    /**
     * 初始化角色列表
     *
     * @param name      名称
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param pageable  分页
     * @return
     */
    @Query(nativeQuery = true,value = "select r.* from sys_role r where if(?1 is null,1=1,r.name like ?1) and if(?2 is null,1=1,r.create_time >= ?2) and if(?3 is null,1=1,r.create_time <= ?3)")
    List<Role> initRoleList(String name, String startTime, String endTime, Pageable pageable);

    /**
     * 查找没有关联用户的角色ID
     *
     * @param roleId
     * @return
     */
    @Query(nativeQuery = true, value = "select t.role_id from sys_role t where t.role_id in ?1 and t.role_id not in (select ur.role_id from sys_users_roles ur group by ur.role_id)")
    List<Long> findNotConRoleIds(List<Long> roleId);

    /**
     * 根据用户ID查询
     *
     * @param userId
     * @return
     */
    @Query(value = "SELECT r.* FROM sys_role r, sys_users_roles u WHERE r.role_id = u.role_id AND u.user_id = ?1", nativeQuery = true)
    Set<Role> findByUserId(Long userId);

    /**
     * 根据角色名称查找角色信息
     *
     * @param name
     * @return
     */
    Role findByName(String name);

    /**
     * 解绑菜单
     *
     * @param menuId
     */
    @Modifying
    @Query(value = "delete from sys_roles_menus where menu_id = ?1", nativeQuery = true)
    void untiedMenu(Long menuId);

}
