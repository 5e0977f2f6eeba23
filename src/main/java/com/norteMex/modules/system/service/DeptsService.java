package com.norteMex.modules.system.service;

import com.norteMex.modules.system.dto.DeptsDTO;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Pageable;

/**
 * Department service. The list filters arrive as strings and nullable boxed values, so null means
 * the filter is not applied. delDepts returns Object rather than a count, so callers must know the
 * concrete result shape. Call countUserNum after user changes, so that a department's stored head
 * count follows its users.
 */
public interface DeptsService {

    /**
     * 部门新增修改
     *
     * @param deptsDTO 部门信息
     */
    void edit(DeptsDTO deptsDTO);


    /**
     * 部门列表查询
     *
     * @param blurry      模糊查询
     * @param status      部门状态
     * @param fondsId     全宗ID
     * @param fondsName   全宗名称
     * @param startTime   创建开始时间
     * @param endTime     创建结束时间
     * @param pageable    分页参数
     * @return
     */
    Object initDeptsList(String blurry, Integer status, String fondsId, String fondsName, String startTime, String endTime, Pageable pageable);

    /**
     * 根据部门上级查找对应所有的子类
     *
     * @param parentId 上级ID
     * @return -
     */
    Object getSonDepts(Integer parentId);

    /**
     * 删除部门（批量删除）
     *
     * @param deptsIds ids
     */
    Object delDepts(List<Integer> deptsIds);

    /**
     * 根据IDS 查询部门信息
     *
     * @param deptsIds -
     * @return 部门信息
     */
    List<Map<String, Object>> findByIds(List<Integer> deptsIds);

    /**
     * 部门状态切换
     *
     * @param deptsId 部门ID
     * @param status  部门状态
     */
    void updateDeptsStatus(Integer deptsId, Integer status);

    /**
     * 部门多选筛选树列表
     *
     * @return -
     */
    Object getDeptsTree();

    /**
     * 计算部门人数
     *
     * @param deptId -
     */
    void countUserNum(Integer deptId);
}
