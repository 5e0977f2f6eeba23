/*
 * Spring Data JPA repository for dictionary entries, using native MySQL queries over the parent-id
 * tree. A top-level entry is one whose dictionary_parents is null or empty, and the queries that
 * wrap it in ifnull treat the two alike. Because of that, findIdByPidAndDictionaryCode with a null
 * pid finds a root stored with either a null or an empty parent, and limit 1 returns at most one
 * id. Listings and child fetches sort by dictionary_order, and the search listing covers entries
 * at every level, not only roots.
 */
package com.norteMex.modules.system.repository;

import com.norteMex.modules.system.domain.Dictionary;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * 数据字典
 */
public interface DictionaryRepository extends JpaRepository<Dictionary, String> {

    /**
     * Shared select list whose aliases become the keys of the returned maps, such as
     * dictionaryCode.
     */
    String DICTIONARY_COLUMNS = "select d.id,d.dictionary_name as dictionaryName,d.dictionary_code as dictionaryCode," +
            "d.dictionary_parents as dictionaryParents,d.dictionary_order as dictionaryOrder,d.dictionary_remarks as dictionaryRemarks " +
            "from sys_dictionary d ";

    /**
     * 同一父级下该代码的字典ID
     */
    @Query(nativeQuery = true, value = "select d.id from sys_dictionary d where ifnull(d.dictionary_parents,'') = ifnull(?1,'') " +
            "and d.dictionary_code = ?2 limit 1")
    String findIdByPidAndDictionaryCode(String pid, String dictionaryCode);

    /**
     * 顶级字典列表
     */
    @Query(nativeQuery = true, value = DICTIONARY_COLUMNS + "where ifnull(d.dictionary_parents,'') = '' order by d.dictionary_order asc",
            countQuery = "select count(1) from sys_dictionary d where ifnull(d.dictionary_parents,'') = ''")
    Page<Map<String, Object>> initDictionaryNotSearchList(Pageable page);

    /**
     * 按名称或代码模糊查询字典
     */
    @Query(nativeQuery = true, value = DICTIONARY_COLUMNS + "where d.dictionary_name like ?1 or d.dictionary_code like ?1 order by d.dictionary_order asc",
            countQuery = "select count(1) from sys_dictionary d where d.dictionary_name like ?1 or d.dictionary_code like ?1")
    Page<Map<String, Object>> initDictionaryList(String search, Pageable page);

    /**
     * Plain equality on the parent, so a null pid matches nothing; roots come from findAllByRoot
     * or the paged root list instead.
     */
    @Query(nativeQuery = true, value = DICTIONARY_COLUMNS + "where d.dictionary_parents = ?1 order by d.dictionary_order asc")
    List<Map<String, Object>> initDictionaryByPid(String pid);

    /**
     * Returns ids of direct children only, so walking deeper takes one call per level.
     */
    @Query(nativeQuery = true, value = "select id from sys_dictionary where dictionary_parents = ?1")
    List<String> findDictionaryIdByParentsId(String pid);

    /**
     * Uses the same root rule as the paged root list (null or empty parent) but returns entities.
     */
    @Query(nativeQuery = true, value = "select * from sys_dictionary where ifnull(dictionary_parents,'') = '' order by dictionary_order asc")
    List<Dictionary> findAllByRoot();

    /**
     * Returns the children of one parent as entities; like initDictionaryByPid, it returns nothing
     * for a null pid.
     */
    @Query(nativeQuery = true, value = "select * from sys_dictionary where dictionary_parents = ?1 order by dictionary_order asc")
    List<Dictionary> findAllByPid(String pid);

    /**
     * 类别（ID或代码）下的字典
     */
    @Query(nativeQuery = true, value = "select * from sys_dictionary where dictionary_parents in " +
            "(select c.id from sys_dictionary c where c.id = ?1 or c.dictionary_code = ?1) order by dictionary_order asc")
    List<Dictionary> getDictionaryTreeByCategoryId(String categoryId);
}
