package com.norteMex.modules.device.service;

import com.norteMex.modules.device.domain.DeviceInfo;
import com.norteMex.modules.device.service.dto.DeviceInfoDTO;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * @Description: 设备类接口
 */
public interface DeviceInfoService {
    /**
     * @param deviceType
     * @param keyword
     * @param pageable
     * @Description: 获取设备信息列表
     */
    Page<Map<String, Object>> initDeviceInfoList(Integer fondsId, String floorId, String regionId, Integer deviceType, String keyword, Pageable pageable);

    /**
     * @param deviceId
     * @Description: 根据摄像机获取详情
     */
    DeviceInfo getDeviceById(String deviceId);

    /**
     * @Description: 编辑保存摄像头
     */
    DeviceInfo editDeviceInfo(DeviceInfoDTO deviceInfoDTO);

    /**
     * @Description: 获取楼层/区域树，用于绑定网格数据
     */
    Object getRegionTree();

    /**
     * @param fondsId
     * @param floorId
     * @param regionId
     * @param shelfId
     * @param search
     * @Description: 根据区域id，获取绑定该区域下的未绑定摄像头的网格
     */
    List<Map<String, Object>> getUnboundGrid(Integer fondsId, String floorId, String regionId, String shelfId,String search);

    /**
     * @param deviceId
     * @param search
     * @Description: 根据区域id和摄像头id 获取摄像头已绑定的网格
     */
    List<Map<String, Object>> getBoundGridByDevice(String deviceId, String search);

    /**
     * @param deviceId
     * @param gridIds
     * @Description: 摄像头绑定网格
     */
    String deviceShelfGridBinding(String deviceId, List<String> gridIds);

    /**
     * @param ids
     * @Description: 批量删除摄像头
     */
    Integer delDeviceInfo(List<String> ids);

    /**
     * @param gridId
     * @Description: 根据网格id 获取绑定的摄像头详情
     */
    List<DeviceInfo> getCameraAllByGrid(String gridId);
}
