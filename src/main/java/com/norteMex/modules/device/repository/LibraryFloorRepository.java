package com.norteMex.modules.device.repository;

import com.norteMex.modules.device.domain.LibraryFloor;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * @Description: 楼层树分层
 */
public interface LibraryFloorRepository extends JpaRepository<LibraryFloor,String>, JpaSpecificationExecutor<LibraryFloor> {

    /**
     * @Description: 获取楼层信息列表
     */
    @Query(value = "select lf.id,lf.floor_name as floorName,lf.floor_description as floorDescription,lf.floor_map as floorMap," +
            "(select count(1) from library_region rl where rl.floor_id = lf.id) as regionCount" +
            " from library_floor lf where lf.fonds_id = (select fonds_id from sys_user where username = ?2) and if(?1 is null,1=1,lf.floor_name like ?1) order by lf.seqencing asc ",nativeQuery = true,
            countQuery = "select count(1) from library_floor lf where lf.fonds_id = (select fonds_id from sys_user where username = ?2) and if(?1 is null,1=1,lf.floor_name like ?1) ")
    Page<Map<String,Object>> initLibraryFloorList(String floorName,String username,Pageable pageable);

    /**
     * @Description: 获取楼层信息列表
     */
    @Query(value = "select lf.id,lf.floor_name as floorName,lf.floor_description as floorDescription,lf.floor_map as floorMap" +
            " from library_floor lf where lf.fonds_id = (select fonds_id from sys_user where username = ?2) and if(?1 is null,1=1,lf.floor_name like ?1) order by lf.seqencing asc ",nativeQuery = true,
            countQuery = "select count(1) from library_floor lf where lf.fonds_id = (select fonds_id from sys_user where username = ?2) and if(?1 is null,1=1,lf.floor_name like ?1) ")
    List<Map<String,Object>> getLibraryFloorListAll(String floorName, String username);

    /**
     * @Description: 获取楼层最大排序
     */
    @Query(value = "select ifnull(max(seqencing),1) from library_floor where fonds_id = ?1",nativeQuery = true)
    Integer findMaxSeqencing(Integer fondsId);

    /**
     * @param username
     * @Description: 根据登陆用户账号获取所属全宗id
     */
    @Query(value = "select fonds_id from sys_user where username = ?1",nativeQuery = true)
    Integer findFondsIdByUsername(String username);

    /**
     * @param fondsNo
     * @Description: 根据全宗号获取全宗id
     */
    @Query(value = "select fonds_id from sys_fonds where fonds_no = ?1",nativeQuery = true)
    Integer findFondsIdByFondsCode(String fondsNo);

    /**
     * @param fondsId
     * @Description: 根据全宗id获取全宗号
     */
    @Query(value = "select fonds_no from sys_fonds where fonds_id = ?1",nativeQuery = true)
    String findFondsCodeByFondsId(Integer fondsId);

    /**
     * @param floorId
     * @Description: 统计楼层下的区域数量
     */
    @Query(value = "select count(1) from library_region where floor_id = ?1",nativeQuery = true)
    Integer getRegionCountByFloorId(String floorId);

    /**
     * @param fondsNo
     * @Description: 根据全宗号获取楼层列表
     */
    @Query(value = "select lf.id,lf.floor_name  as floorName,lf.floor_map as floorMap from library_floor lf inner join sys_fonds fonds on " +
            "lf.fonds_id = fonds.fonds_id " +
            "where fonds.fonds_no = ?1 order by lf.seqencing asc ",nativeQuery = true)
    List<Map<String,Object>> getLibraryFloorListByFondsNo(String fondsNo);

    /**
     * @Description: 获取全宗下的楼层数量
     */
    @Query(value = "select count(1) from library_floor where fonds_id = ?1",nativeQuery = true)
    Integer countBySearch(Integer fondsId);
}
