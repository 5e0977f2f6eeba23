package com.norteMex.modules.system.service;

import com.norteMex.modules.system.domain.Dictionary;
import com.norteMex.modules.system.dto.DictionaryDTO;
import com.norteMex.utils.ApiResponse;

import java.util.List;

import org.springframework.data.domain.Pageable;

/**
 * Dictionary service. Entries form a tree keyed by string ids through a parent id. delDictionary
 * returns an Integer, so callers can compare it with the number of ids requested.
 * getDictionaryTreeByCategoryId takes a locator string, not a numeric category id.
 */
public interface DictionaryService {

    /**
     * 数据字典新增修改
     *
     * @param dictionaryDTO 字典实体
     * @return -
     */
    ApiResponse<Object> edit(DictionaryDTO dictionaryDTO);

    /**
     * 数据字典列表展示
     *
     * @param blurry   模糊查询
     * @param pageable 分页参数
     * @return
     */
    Object initDictionaryList(String blurry, Pageable pageable);

    /**
     * 根据字典上级查找对应所有的子类
     *
     * @param dictionaryPid 上级ID
     * @return -
     */
    Object getSonDictionaryList(String dictionaryPid);

    /**
     * 根据ids查询数据字典信息
     *
     * @param ids
     * @return 所有字典数据
     */
    List<Dictionary> findAllByIds(List<String> ids);

    /**
     * 删除数据字典
     *
     * @param dictionaryIds 字典ids
     * @return
     */
    Integer delDictionary(List<String> dictionaryIds);

    /**
     * 数据字典多选筛选树列表
     *
     * @return -
     */
    Object initDictionaryTree();

    /**
     * 获取所选类别叶子节点选择列表树
     *
     * @param locator 字典类别
     * @return
     */
    Object getDictionaryTreeByCategoryId(String locator);

}
