package com.norteMex.modules.device.service;

import com.norteMex.dto.SortDTO;
import com.norteMex.modules.device.domain.LibraryFloor;
import com.norteMex.modules.device.service.dto.LibraryFloorDTO;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * @Description: 楼层接口
 */
public interface LibraryFloorService {
    /**
     * @Description: 获取楼层信息列表
     */
    Page<Map<String, Object>> initLibraryFloorList(String floorName,Pageable pageable);

    /**
     * @Description: 不分页获取楼层列表
     */
    List<Map<String, Object>> getLibraryFloorListAll(String floorName);

    /**
     * @Description: 保存楼层信息
     */
    LibraryFloor editLibraryFloor(LibraryFloorDTO libraryFloorDTO);

    /**
     * @Description: 获取楼层详情
     */
    LibraryFloor getLibraryFloorDetails(String floorId);

    /**
     * @Description: 排序楼层
     */
    void libraryFloorSort(List<SortDTO> sortList);

    /**
     * @Description: 删除楼层
     */
    String delLibraryFloor(List<String> floorIds);

    /**
     * @param fondsCode
     * @Description: 根据全宗号获取楼层列表，用于前台调用
     */
    List<Map<String, Object>> getLibraryFloorListByFondsNo(String fondsCode);
}
