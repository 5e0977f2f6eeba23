package com.norteMex.modules.system.service;

import com.norteMex.modules.system.domain.Fonds;
import com.norteMex.modules.system.dto.FondsDTO;

import java.util.List;

import org.springframework.data.domain.Pageable;

/**
 * 档案全宗service类
 */
public interface FondsService {

    /**
     * 全宗新增修改
     *
     * @param fondsDTO 全宗信息
     */
    void edit(FondsDTO fondsDTO);

    /**
     * 档案全宗列表
     *
     * @param blurry     模糊查询
     * @param status     全宗状态
     * @param startTime  创建开始时间
     * @param endTime    创建结束时间
     * @param pageable   分页参数
     * @return -
     */
    Object initFondsList(String blurry, Integer status, String startTime, String endTime, Pageable pageable);

    /**
     * 删除档案全宗
     *
     * @param ids -
     * @return -
     */
    Object delFonds(List<Integer> ids);

    /**
     * 查询全宗信息
     *
     * @return -
     */
    List<FondsDTO> findAll();

    /**
     * 档案全宗状态切换
     *
     * @param fondsId 档案全宗ID
     * @param status  档案全宗状态
     */
    void updateFondsStatus(Integer fondsId, Integer status);

    /**
     * 根据id集合查询全宗
     *
     * @param fondsIds 全宗id集合
     * @return 所有信息
     */
    List<Fonds> findAllByIds(List<Integer> fondsIds);

    /**
     * 获取全宗详情
     *
     * @param fondsId 全宗ID
     * @return 全宗信息
     */
    FondsDTO getFondsDetail(Integer fondsId);


}
