package com.norteMex.modules.device.service;

import com.norteMex.modules.device.domain.BookShelf;
import com.norteMex.modules.device.domain.BookShelfGrid;
import com.norteMex.modules.device.service.dto.BookShelfDTO;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * @Description: 书架接口
 */
public interface BookShelfService {
    /**
     * @Description: 获取书架列表
     */
    Page<Map<String, Object>> initBookShelfList(String floorId, String regionId, String keyword,Pageable pageable);

    /**
     * @Description: 编辑书架
     */
    BookShelf editBookShelf(BookShelfDTO bookShelfDTO);

    /**
     * @Description: 书架详情获取
     */
    BookShelf getBookShelfDetails(String id);

    /**
     * @Description: 区域下的所有书架
     */
    List<Map<String, Object>> getShelfAllByRegionId(String regionId);

    /**
     * @Description: 书架下的所有网格
     */
    List<Map<String, Object>> getShelfGridAllByShelfId(String shelfId);

    /**
     * @param shelfId
     * @param toward
     * @Description: 根据搜索条件，获取书架网格列表
     */
    List<Map<String, Object>> getShelfGridAllByShelfIdText(String shelfId, Integer toward);

    /**
     * @Description: 智能巡检-地图绑定坐标
     */
    BookShelf saveBookShelfSignPoint(String shelfId, String signPoint);

    /**
     * @Description: 删除书架
     */
    String delBookShelf(List<String> ids);

    /**
     * @param shelfId
     * @param regionId
     * @param shelfRow
     * @param toward
     * @Description: 根据书架编号和全宗id，校验书架是否重复
     */
    boolean checkShelfOnly(String shelfId, String regionId, String shelfRow, Integer toward);

    /**
     * @param shelfId
     * @param toward
     * @Description: 根据书架编号，获取书架层数，生成层列表
     */
    List<Map<String, Object>> initShelfGridByShelfId(String shelfId, Integer toward);

    /**
     * @param shelfId
     * @param toward
     * @param gridShelf
     * @param floorType
     * @Description: 获取书架层的所有网格
     */
    List<Map<String, Object>> getShelfGridByShelfIdAndGridShelf(String shelfId, Integer toward, String gridShelf, Integer floorType);

    /**
     * @param id
     * @Description: 根据网格id 获取网格详情
     */
    BookShelfGrid getShelfGridByGridId(String id);

    /**
     * @param id
     * @param startSortmark
     * @param endSortmark
     * @Description: 姿态校准保存
     */
    BookShelfGrid editSortmarkByGrid(String id, String startSortmark, String endSortmark);

    /**
     * @param isCheck
     * @Description: 勾选
     */
    BookShelfGrid changeCheckByGrid(String id,  boolean isCheck);

    /**
     * @param id
     * @Description: 顺序调整
     */
    BookShelfGrid changeOrderByGrid(String id, boolean isOrder);


    /**
     * @param shelfId
     * @Description: 导出书架网格条码
     */
    List<Map<String, Object>> exportShelfGridLabel(String shelfId,Integer toward);

    /**
     * @param search
     * @Description: 条件搜索网格列表
     */
    Page<Map<String, Object>>initShelfGridSearch(String floorId, String regionId, String search,Pageable pageable);

    /**
     * @param ids
     * @Description: 批量书架停用
     */
    Integer fastDownShelf(List<String> ids);
}
