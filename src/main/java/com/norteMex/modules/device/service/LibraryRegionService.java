package com.norteMex.modules.device.service;

import com.norteMex.dto.SortDTO;
import com.norteMex.modules.device.domain.LibraryRegion;
import com.norteMex.modules.device.service.dto.LibraryRegionDTO;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * @Description: 区域接口
 */
public interface LibraryRegionService {
    /**
     * @Description: 分页获取楼层区域信息
     */
    Page<Map<String, Object>> initLibraryRegionList(String regionName, String floorId,Pageable pageable);

    /**
     * @Description: 根据子集楼层获取区域列表
     */
    List<LibraryRegion> getRegionAllByFloor(String floorId);

    /**
     * @Description: 获取楼层区域详情
     */
    LibraryRegion getLibraryRegionDetails(String regionId);

    /**
     * @Description: 保存楼层区域
     */
    LibraryRegion editLibraryRegion(LibraryRegionDTO libraryRegionDTO);

    /**
     * @Description: 排序楼层区域
     */
    void libraryRegionSort(List<SortDTO> sortList);

    /**
     * @Description: 保存楼层区域坐标
     */
    LibraryRegion saveLibraryRegionSignPoint(String regionId, String signPoint);

    /**
     * @Description: 校验楼层区域编号是否重复
     */
    boolean checkRegionCode(String regionId, String regionCode);

    /**
     * @Description: 删除楼层区域
     */
    String delLibraryRegion(List<String> regionIds);
}
