/*
 * Looks up and updates system users through Spring Data JPA: derived finders by username, email
 * and phone, a paged list, id-based lookups, a role-based lookup and a few native writes. The list
 * and findByIds queries join sys_user to sys_depts on dept_id and return column maps. Each row
 * carries the user's roles as one comma-joined group_concat string built from sys_users_roles. The
 * password and enabled-flag updates are marked @Modifying, so they run as writes and need an
 * active transaction. findUserNameByUserIds is JPQL against the User entity rather than native
 * SQL.
 */
package com.norteMex.modules.system.repository;

import com.norteMex.modules.system.domain.User;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * In initUserList each ?n is the nth method argument, not the order of the where clauses: ?1 is
 * blurry, matched against username or nick_name; ?2 is fondsId, ?3 deptsName, ?4 deptId and ?5
 * enabled; ?6 and ?7 bound create_time. A null argument turns its clause into 1=1. countQuery
 * repeats the same join and filters so Page totals match the rows, so change both strings
 * together. The inner join drops users whose dept_id has no sys_depts row. roleIds holds role
 * names here but role ids in findByIds.
 */
public interface UserRepository extends JpaRepository<User, Long>, JpaSpecificationExecutor<User> {

    /**
     * 根据用户名获取用户信息
     *
     * @param username 用户名
     * @return 用户实体
     */
    User findByUsername(String username);

    /**
     * 根据电子邮件获取用户信息
     *
     * @param email 电子邮件地址
     * @return 用户实体
     */
    User findByEmail(String email);

    /**
     * 根据电话号码获取用户信息
     *
     * @param phone 手机号码
     * @return 用户实体
     */
    User findByPhone(String phone);

    /**
     * 用户列表查询
     *
     * @param blurry    模糊查询词，用于搜索用户名或昵称
     * @param fondsId   档案全宗ID，用于筛选用户所属的档案全宗
     * @param deptsName 部门名称，用于搜索用户所属的部门名称
     * @param deptId    部门ID，用于筛选用户所属的部门
     * @param enabled   启用状态，用于筛选用户的启用状态
     * @param startTime 创建开始时间
     * @param endTime   创建结束时间
     * @param pageable  分页和排序信息
     * @return Page<Map < String, Object>> 分页结果，包含用户信息的Map
     */
    @Query(nativeQuery = true, value = "select u.user_id as userId,u.username as username,u.nick_name as nickName,u.gender,u.phone,u.email," +
            "(select group_concat(r.name) from sys_role r where r.role_id in " +
            "(select sur.role_id from sys_users_roles sur where sur.user_id = u.user_id)) as roleIds,u.fonds_id as fondsId," +
            "(select f.fonds_name from sys_fonds f where f.fonds_id = u.fonds_id) as fondsName,u.dept_id as deptId,d.depts_name as deptsName,u.enabled," +
            "u.is_admin as isAdmin,u.create_time as createTime from sys_user u " +
            "inner join sys_depts d on u.dept_id = d.depts_id " +
            "where if(?2 is null,1=1,u.fonds_id = ?2)" +
            "and if(?4 is null,1=1,d.depts_id = ?4) " +
            "and if(?3 is null,1=1,d.depts_name like ?3) " +
            "and if(?6 is null,1=1,u.create_time >= ?6) " +
            "and if(?7 is null,1=1,u.create_time <= ?7) " +
            "and if(?5 is null,1=1,u.enabled = ?5) " +
            "and if(?1 is null,1=1,(u.username like ?1 or u.nick_name like ?1)) order by u.update_time asc",
            countQuery = "select count(1) from sys_user u inner join sys_depts d on u.dept_id = d.depts_id where if(?2 is null,1=1,u.fonds_id = ?2) " +
            "and if(?4 is null,1=1,d.depts_id = ?4) and if(?3 is null,1=1,d.depts_name like ?3) and if(?6 is null,1=1,u.create_time >= ?6) " +
            "and if(?7 is null,1=1,u.create_time <= ?7) and if(?5 is null,1=1,u.enabled = ?5) and if(?1 is null,1=1,(u.username like ?1 or u.nick_name like ?1))")
    Page<Map<String, Object>> initUserList(String blurry, String fondsId, String deptsName, String deptId, Integer enabled
            , String startTime, String endTime, Pageable pageable);

    /**
     * 根据id查询用户名
     *
     * @param userId 用户Id
     * @return
     */
    @Query("select username from User where id in ?1 ")
    List<String> findUserNameByUserIds(List userId);

    /**
     * 根据用户id集合
     *
     * @param userId
     * @return
     */
    @Query(nativeQuery = true, value = "select u.user_id as userId,u.username as username,u.nick_name as nickName,u.gender,u.phone,u.email," +
            "(select group_concat(sur.role_id) from sys_users_roles sur where sur.user_id = u.user_id) as roleIds,u.fonds_id as fondsId," +
            "u.dept_id as deptId,d.depts_name as deptsName,u.enabled,u.is_admin as isAdmin,u.create_time as createTime from sys_user u " +
            "inner join sys_depts d on u.dept_id = d.depts_id where u.user_id in ?1")
    List<Map<String, Object>> findByIds(List<Long> userId);



    /**
     * 修改用户密码
     *
     * @param username
     * @param encryptPassword 新密码
     * @param now 当前时间
     */
    @Modifying
    @Query(value = "update sys_user set password = ?2 , pwd_reset_time = ?3 where username = ?1", nativeQuery = true)
    void updatePass(String username, String encryptPassword, Date now);

    /**
     * 根据角色查询当前角色的用户列表
     *
     * @param id
     * @return
     */
    @Query(value = "SELECT u.* FROM sys_user u, sys_users_roles r WHERE u.user_id = r.user_id AND r.role_id = ?1", nativeQuery = true)
    List<User> findByRoleId(Long id);

    /**
     * 修改用户启用状态
     *
     * @param userId  用户ID
     * @param enabled 启用状态
     */
    @Modifying
    @Query(value = "update sys_user set enabled = ?2 where user_id = ?1", nativeQuery = true)
    void editUserState(Integer userId, Boolean enabled);

    /**
     * 根据部门id获取该部门应用的用户数量
     *
     * @param deptid 部门
     */
    @Query(nativeQuery = true, value = "select count(1) from sys_user where dept_id = ?1")
    Integer countByDeptId(Integer deptid);


}
