/*
 * Spring Data JPA queries for floor regions (LibraryRegion, String id), scoped to a fonds. The
 * paged list and its count query resolve the fonds from the logged-in username through a sys_user
 * subquery, so both must keep the same filters. Each optional argument turns its filter off when
 * null via if(? is null,1=1,...). The name filter matches region name and code joined with
 * COALESCE, e.g. "East" and "A1" become "EastA1", and callers must supply their own LIKE
 * wildcards. findMaxSeqencing returns 1 when the fonds has no regions, the same as when the
 * highest value is 1.
 */
package com.norteMex.modules.device.repository;

import com.norteMex.modules.device.domain.LibraryRegion;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * @Description: 楼层区域分层
 */
public interface LibraryRegionRepository extends JpaRepository<LibraryRegion,String>, JpaSpecificationExecutor<LibraryRegion> {

    /**
     * @Description: 获取楼层区域列表
     */
    @Query(value = "select lr.id,lr.floor_id as floorId,lf.floor_name as floorName,lr.region_name as regionName,lr.region_code as regionCode,lr.region_description as regionDescription,lr.region_map as regionMap," +
            "lf.floor_map as floorMap,lr.seqencing,lr.sign_point as signPoint," +
            "(select count(1) from bookshelf bf where bf.region_id = lr.id) as booksheflCount " +
            "from library_region lr inner join library_floor lf on lf.id = lr.floor_id" +
            " where lr.fonds_id = (select fonds_id from sys_user where username = ?3) and if(?1 is null,1=1,CONCAT(COALESCE(lr.region_name,''),COALESCE(lr.region_code,'')) like ?1) and if(?2 is null,1=1,lr.floor_id = ?2) order by lr.seqencing asc",nativeQuery = true,
            countQuery = "select count(1) from library_region lr where lr.fonds_id = (select fonds_id from sys_user where username = ?3) and if(?1 is null,1=1,CONCAT(COALESCE(lr.region_name,''),COALESCE(lr.region_code,'')) like ?1) and if(?2 is null,1=1,lr.floor_id = ?2) ")
    Page<Map<String, Object>> initLibraryRegionList(String regionName, String floorId, String username, Pageable pageable);

    /**
     * @Description: 获取楼层下的所有区域
     */
    @Query(value = "select * from library_region where floor_id = ?1 order by seqencing asc",nativeQuery = true)
    List<LibraryRegion>getRegionAllByFloor(String floorId);

    /**
     * @Description: 获取全宗区域最大排序
     */
    @Query(value = "select ifnull(max(seqencing),1) from library_region where fonds_id = ?1",nativeQuery = true)
    Integer findMaxSeqencing(Integer fondsId);

    Integer countByRegionCode(String code);

    /**
     * @param id
     * @Description: 根据区域id，获取区域名称
     */
    @Query("select regionName from LibraryRegion where id = ?1")
    String getRegionNameById(String id);

    /**
     * @param fondsId
     * @Description: 根据搜索条件，获取区域数量
     */
    @Query(value = "select count(1) from library_region where fonds_id = ?1 and if(?2 is null,1=1,floor_id = ?2) ",nativeQuery = true)
    Integer countBySearch(Integer fondsId, String floorId);
}
