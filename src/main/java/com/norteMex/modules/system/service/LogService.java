package com.norteMex.modules.system.service;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Pageable;

/**
 * 日志管理Service
 *
 */
public interface LogService {

    /**
     * 登录日志列表查询
     *
     * @param username  用户名搜索词
     * @param ip        IP地址搜索词
     * @param address   登录城市搜索词
     * @param status    登录状态搜索词
     * @param startTime 登录开始时间
     * @param endTime   登录结束时间
     * @param pageable  分页参数
     * @return -
     */
    Object initLoginLog(String username, String ip, String address, String status, String startTime, String endTime, Pageable pageable);

    /**
     * 根据ids查询登录数据
     *
     * @param ids 指定数据
     * @return -
     */
    List<Map<String, Object>> initLoginLog(List<String> ids);

    /**
     * 清理登录日志
     */
    void clearLoginLog();

    /**
     * 系统操作日志列表查询
     *
     * @param username    用户名
     * @param ip          ip地址
     * @param description 系统操作描述
     * @param status      系统操作类别
     * @param startTime   开始时间
     * @param endTime     结束时间
     * @param pageable    分页参数
     * @return 系统日志
     */
    Object initLog(String username, String ip, String description, String status, String startTime, String endTime, Pageable pageable);

    /**
     * 根据IDS查询系统日志信息
     *
     * @param ids ID集合
     * @return -
     */
    List<Map<String, Object>> initLog(List<Long> ids);

    /**
     * 系统异常日志列表查询
     *
     * @param username  用户名
     * @param ip        ip地址
     * @param address   登录城市
     * @param method    请求方法
     * @param status    传递场景
     * @param startTime 创建开始时间
     * @param endTime   创建结束时间
     * @param pageable  分页参数
     * @return -
     */
    Object initErrorLog(String username, String ip, String address, String method, String status, String startTime, String endTime, Pageable pageable);

    /**
     * 根据IDS查询系统异常信息
     *
     * @param ids ID集合
     * @return -
     */
    List<Map<String, Object>> initErrorLog(List<Long> ids);

    /**
     * 查询单条异常日志
     *
     * @param id
     * @return 日志异常堆栈信息
     */
    Object getErrorLogDetail(Long id);


    /**
     * 清理日志
     *
     * @param logsType 日志类型
     */
    void clearLog(String logsType);
}
