/*
 * Spring Data JPA repository for departments, mostly native MySQL queries that return maps keyed
 * by the aliases in DEPTS_COLUMNS. The paged lists join sys_fonds, build their count query from
 * the same FROM and WHERE pieces, and sort by depts_orders. findNotConDeptsIds returns no rows
 * when isEmptyList is true, because if(?2,1=0,...) then turns the filter false. getSonDeptsPeoNum
 * sums the children's totals, so children of 3 and 5 give 8 and no children give 0. The modifying
 * queries change only the rows they name, never their children.
 */
package com.norteMex.modules.system.repository;

import com.norteMex.modules.system.domain.Depts;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 部门
 */
public interface DeptsRepository extends JpaRepository<Depts, Integer> {

    /**
     * Shared select list whose aliases become the map keys callers read, such as deptsName;
     * fondsName is null when no fonds row matches.
     */
    String DEPTS_COLUMNS = "select d.depts_id as id,d.fonds_id as fondsId,f.fonds_name as fondsName,d.depts_parents_id as deptsParentsId," +
            "d.depts_code as deptsCode,d.depts_name as deptsName,d.depts_abbr as deptsAbbr,d.depts_status as deptsStatus," +
            "d.depts_remarks as deptsRemarks,d.depts_orders as deptsOrders,d.depts_peo_num as deptsPeoNum," +
            "d.depts_total_peo_num as deptsTotalPeoNum,d.create_time as createTime ";

    /**
     * The left join keeps departments whose fonds_id matches no fonds row.
     */
    String DEPTS_FROM = "from sys_depts d left join sys_fonds f on d.fonds_id = f.fonds_id ";

    /**
     * Filters on status, fonds id, fonds name pattern and creation-time range. Each if(?n is
     * null,1=1,cond) turns a null argument into an always-true test, so passing null for all five
     * lists every department. The like pattern is used as given.
     */
    String DEPTS_FILTER = "where if(?1 is null,1=1,d.depts_status = ?1) and if(?2 is null,1=1,d.fonds_id = ?2) and if(?3 is null,1=1,f.fonds_name like ?3) " +
            "and if(?4 is null,1=1,d.create_time >= ?4) and if(?5 is null,1=1,d.create_time <= ?5) ";

    /**
     * Same filters shifted to ?2 to ?6, plus a required ?1 pattern over name, code, abbreviation
     * and the _py name; a null ?1 matches no row because like null is never true.
     */
    String DEPTS_SEARCH_FILTER = "where (d.depts_name like ?1 or d.depts_code like ?1 or d.depts_abbr like ?1 or d.depts_name_py like ?1) " +
            "and if(?2 is null,1=1,d.depts_status = ?2) and if(?3 is null,1=1,d.fonds_id = ?3) and if(?4 is null,1=1,f.fonds_name like ?4) " +
            "and if(?5 is null,1=1,d.create_time >= ?5) and if(?6 is null,1=1,d.create_time <= ?6) ";

    /**
     * 部门列表（无模糊查询）
     */
    @Query(nativeQuery = true, value = DEPTS_COLUMNS + DEPTS_FROM + DEPTS_FILTER + "order by d.depts_orders asc",
            countQuery = "select count(1) " + DEPTS_FROM + DEPTS_FILTER)
    Page<Map<String, Object>> initDeptsNotSearchList(Integer status, String fondsId, String fondsName, String startTime, String endTime, Pageable page);

    /**
     * 部门列表（模糊查询名称、编码、简称、拼音）
     */
    @Query(nativeQuery = true, value = DEPTS_COLUMNS + DEPTS_FROM + DEPTS_SEARCH_FILTER + "order by d.depts_orders asc",
            countQuery = "select count(1) " + DEPTS_FROM + DEPTS_SEARCH_FILTER)
    Page<Map<String, Object>> initDeptsList(String search, Integer status, String fondsId, String fondsName, String startTime, String endTime, Pageable page);

    /**
     * 子部门
     */
    @Query(nativeQuery = true, value = DEPTS_COLUMNS + DEPTS_FROM +
            "where d.depts_parents_id = ?1 order by d.depts_orders asc")
    List<Map<String, Object>> getSonDepts(Integer parentId);

    /**
     * 给定部门中没有用户的部门ID
     */
    @Query(nativeQuery = true, value = "select d.depts_id from sys_depts d where if(?2,1=0,d.depts_id in ?1) " +
            "and not exists (select 1 from sys_user u where u.dept_id = d.depts_id)")
    List<Integer> findNotConDeptsIds(List<Integer> deptsIds, boolean isEmptyList);

    @Modifying
    @Query(nativeQuery = true, value = "delete from sys_depts where depts_id in ?1")
    void deleteByIds(List<Integer> deptsIds);

    /**
     * 导出用
     */
    @Query(nativeQuery = true, value = DEPTS_COLUMNS + ",(select p.depts_name from sys_depts p where p.depts_id = d.depts_parents_id) as deptsParentsName " +
            "from sys_depts d left join sys_fonds f on d.fonds_id = f.fonds_id where d.depts_id in ?1 order by d.depts_orders asc")
    List<Map<String, Object>> findByIds(List<Integer> deptsIds);

    /**
     * Sets the status of one department only; its children keep their own status.
     */
    @Modifying
    @Query(nativeQuery = true, value = "update sys_depts set depts_status = ?2 where depts_id = ?1")
    void updateDeptsStatus(Integer deptsId, Integer status);

    /**
     * Returns direct children only, so reaching deeper levels takes one call per level.
     */
    @Query(nativeQuery = true, value = "select depts_id from sys_depts where depts_parents_id = ?1")
    List<Integer> findDeptsIdByParentsId(Integer parentId);

    /**
     * Roots are rows whose parent id is null or 0.
     */
    @Query(nativeQuery = true, value = "select * from sys_depts where depts_parents_id is null or depts_parents_id = 0 order by depts_orders asc")
    List<Depts> findAllByRoot();

    /**
     * Plain equality, so findAllByPid(0) returns roots stored with 0 but not those stored with
     * null.
     */
    @Query(nativeQuery = true, value = "select * from sys_depts where depts_parents_id = ?1 order by depts_orders asc")
    List<Depts> findAllByPid(Integer parentId);

    /**
     * 子部门总人数之和，无子部门为0
     */
    @Query(nativeQuery = true, value = "select cast(ifnull(sum(depts_total_peo_num),0) as signed) from sys_depts where depts_parents_id = ?1")
    Integer getSonDeptsPeoNum(Integer parentId);

    @Query(nativeQuery = true, value = "select * from sys_depts where fonds_id = ?1 order by depts_orders asc")
    List<Depts> findDeptByFonds(Integer fondsId);
}
