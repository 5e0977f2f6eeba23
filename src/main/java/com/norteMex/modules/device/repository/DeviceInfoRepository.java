package com.norteMex.modules.device.repository;

import com.norteMex.modules.device.domain.DeviceInfo;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * @Description: 设备信息仓储
 */
public interface DeviceInfoRepository extends JpaRepository<DeviceInfo,String>, JpaSpecificationExecutor<DeviceInfo> {
    /**
     * @Description: 获取设备信息列表
     */
    @Query(value = "select di.id as deviceId,di.device_type as deviceType,di.device_name as deviceName,di.devive_code as deviveCode,di.create_time as createTime,di.ipv4,di.rtsp,di.device_state as deviceState," +
            "fonds.fonds_name as fondsName,lf.floor_name as floorName,lr.region_name as regionName," +
            "(select count(1) from bookshelf_grid grid where grid.camera_id = di.id) as shelfCount from device_info di" +
            " inner join sys_fonds fonds on di.fonds_id = fonds.fonds_id" +
            " inner join library_floor lf on di.floor_id = lf.id inner join library_region lr on di.region_id = lr.id" +
            " where di.device_type = ?4 " +
            "and if(?1 is null,1=1,di.fonds_id = ?1) " +
            "and if(?2 is null,1=1,di.floor_id = ?2) and if(?3 is null,1=1,di.region_id = ?3) " +
            "and if(?5 is null,1=1,concat_ws(',',di.device_name,di.devive_code) like ?5) order by di.devive_code asc",nativeQuery = true,
            countQuery = "select count(1) from device_info di where di.device_type = ?4 and " +
                    "if(?1 is null,1=1,di.fonds_id = ?1) " +
                    "and if(?2 is null,1=1,di.floor_id = ?2) and if(?3 is null,1=1,di.region_id = ?3) " +
            "and if(?5 is null,1=1,concat_ws(',',di.device_name,di.devive_code) like ?5) ")
    Page<Map<String, Object>> initDeviceInfoList(Integer fondsId, String floorId, String regionId, Integer deviceType,String keyword, Pageable pageable);

    /**
     * @param username
     * @Description: 获取全宗信息
     */
    @Query(value = "select sf.fonds_id as fondsId,sf.fonds_no as fondsNo,sf.fonds_name as fondsName from sys_user su " +
            "inner join sys_fonds sf on su.fonds_id = sf.fonds_id " +
            "where su.username = ?1 and sf.fonds_status = 1",nativeQuery = true)
    Map<String,Object> findFondsByUsername(String username);


    /**
     * @param gridId
     * @Description: 获取网格关联的摄像头
     */
    @Query(value = "select DISTINCT di.* from device_info di " +
            "inner join bookshelf_grid grid on di.id = grid.camera_id " +
            "where grid.id = ?1",nativeQuery = true)
    List<DeviceInfo> getCameraAllByGrid(String gridId);

    /**
     * @param billId
     * @Description: 根据盘点单据获取所有关联的摄像头
     */
    @Query(value = "select di.id as deviceId,di.device_name as deviceName,di.ipv4,di.account,di.`password` from device_info di where" +
            " di.id in (" +
            "select camera_id from bookshelf_grid grid " +
            "where grid.id in (select std.grid_id from stocktake_task_details std where std.bill_id = ?1)" +
            " group by camera_id)",nativeQuery = true)
    List<Map<String, Object>>findAllByStock(String billId);

    /**
     * @Description: 根据搜索条件，获取摄像头数量
     */
    @Query(value = "select count(1) from device_info di where di.fonds_id = ?1 and if(?2 is null,1=1,floor_id = ?2) and if(?3 is null,1=1,region_id = ?3) ",nativeQuery = true)
    Integer countBySearch(Integer fonds, String floor, String region);

    /**
     * @Description: 根据搜索条件，获取摄像头列表
     */
    @Query(value = "select * from device_info di where di.fonds_id = ?1 and if(?2 is null,1=1,floor_id = ?2) and if(?3 is null,1=1,region_id = ?3) ",nativeQuery = true)
    List<DeviceInfo>findBySearch(Integer fonds, String floor, String region);

    /**
     * @Description: 该地址是否为已登记的设备
     */
    boolean existsByIpv4(String ipv4);
}
