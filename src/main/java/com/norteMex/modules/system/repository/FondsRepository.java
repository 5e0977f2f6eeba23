/*
 * Spring Data JPA repository for fonds, built on native MySQL queries. The paged listings share
 * one select list and sort by fonds_orders. Deletion support consists of a query for listed ids
 * that have no departments and no users, a removal of their role links, and a delete of the rows.
 * initFondsRange returns the fonds a username may use: the user's own fonds plus those linked to
 * the user's roles. Each fonds appears at most once because both sources are matched through in
 * subqueries.
 */
package com.norteMex.modules.system.repository;

import com.norteMex.modules.system.domain.Fonds;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 机构（全宗）
 */
public interface FondsRepository extends JpaRepository<Fonds, Integer> {

    /**
     * Select list for the paged queries; the aliases become map keys, and the key id holds
     * fonds_id, unlike initFondsRange, which uses fondsId.
     */
    String FONDS_COLUMNS = "select f.fonds_id as id,f.fonds_no as fondsNo,f.fonds_name as fondsName,f.fonds_name_py as fondsNamePy," +
            "f.fonds_name_abbr as fondsNameAbbr,f.fonds_name_abbr_py as fondsNameAbbrPy,f.fonds_status as fondsStatus," +
            "f.fonds_remarks as fondsRemarks,f.fonds_orders as fondsOrders,f.create_time as createTime from sys_fonds f ";

    /**
     * Status and creation-time filters; a null argument turns its filter into 1=1, so all-null
     * arguments list every fonds.
     */
    String FONDS_FILTER = "where if(?1 is null,1=1,f.fonds_status = ?1) and if(?2 is null,1=1,f.create_time >= ?2) and if(?3 is null,1=1,f.create_time <= ?3) ";

    /**
     * Adds a required like pattern in ?1 over name, number, abbreviation and the _py name, and
     * shifts the other filters to ?2 to ?4; the caller supplies any % wildcards.
     */
    String FONDS_SEARCH_FILTER = "where (f.fonds_name like ?1 or f.fonds_no like ?1 or f.fonds_name_abbr like ?1 or f.fonds_name_py like ?1) " +
            "and if(?2 is null,1=1,f.fonds_status = ?2) and if(?3 is null,1=1,f.create_time >= ?3) and if(?4 is null,1=1,f.create_time <= ?4) ";

    /**
     * 机构列表（无模糊查询）
     */
    @Query(nativeQuery = true, value = FONDS_COLUMNS + FONDS_FILTER + "order by f.fonds_orders asc",
            countQuery = "select count(1) from sys_fonds f " + FONDS_FILTER)
    Page<Map<String, Object>> initFondsNotSearchList(Integer status, String startTime, String endTime, Pageable page);

    /**
     * 机构列表（模糊查询名称、编号、简称、拼音）
     */
    @Query(nativeQuery = true, value = FONDS_COLUMNS + FONDS_SEARCH_FILTER + "order by f.fonds_orders asc",
            countQuery = "select count(1) from sys_fonds f " + FONDS_SEARCH_FILTER)
    Page<Map<String, Object>> initFondsList(String search, Integer status, String startTime, String endTime, Pageable page);

    /**
     * 给定机构中没有部门和用户的机构ID
     */
    @Query(nativeQuery = true, value = "select f.fonds_id from sys_fonds f where f.fonds_id in ?1 " +
            "and not exists (select 1 from sys_depts d where d.fonds_id = f.fonds_id) " +
            "and not exists (select 1 from sys_user u where u.fonds_id = f.fonds_id)")
    List<Integer> findByDelFondsId(List<Integer> fondsIds);

    /**
     * 删除角色与机构的关联
     */
    @Modifying
    @Query(nativeQuery = true, value = "delete from sys_roles_fonds where fonds_id in ?1")
    void deleteRoleRange(List<Integer> fondsIds);

    /**
     * This statement touches only sys_fonds rows, so sys_roles_fonds links are cleared separately
     * by deleteRoleRange; it needs an active transaction.
     */
    @Modifying
    @Query(nativeQuery = true, value = "delete from sys_fonds where fonds_id in ?1")
    void delAllByIds(List<Integer> fondsIds);

    /**
     * Sets the status of a single fonds; its departments keep their own.
     */
    @Modifying
    @Query(nativeQuery = true, value = "update sys_fonds set fonds_status = ?2 where fonds_id = ?1")
    void updateFondsStatus(Integer fondsId, Integer status);

    /**
     * 用户可用的机构：用户所属机构及其角色关联的机构
     */
    @Query(nativeQuery = true, value = "select f.fonds_id as fondsId,f.fonds_no as fondsNo,f.fonds_name as fondsName from sys_fonds f " +
            "where f.fonds_id in (select u.fonds_id from sys_user u where u.username = ?1) " +
            "or f.fonds_id in (select rf.fonds_id from sys_roles_fonds rf inner join sys_users_roles ur on rf.role_id = ur.role_id " +
            "inner join sys_user u on ur.user_id = u.user_id where u.username = ?1) order by f.fonds_orders asc")
    List<Map<String, Object>> initFondsRange(String username);
}
