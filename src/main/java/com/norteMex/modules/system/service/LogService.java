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
     * @param status    登录状态搜索词
     * @param nickName  用户昵称搜索词
     * @param fondsName 全宗名称搜索词
     * @param startTime 登录开始时间
     * @param endTime   登录结束时间
     * @param pageable  分页参数
     * @return -
     */
    Object initLoginLog(String username, String status, String nickName, String fondsName, String startTime, String endTime, Pageable pageable);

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
     * @param description 系统操作描述
     * @param nickName    用户昵称
     * @param fondsName   全宗名称
     * @param startTime   开始时间
     * @param endTime     结束时间
     * @param pageable    分页参数
     * @return 系统日志
     */
    Object initLog(String username, String description, String nickName, String fondsName, String startTime, String endTime, Pageable pageable);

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
     * @param username    用户名
     * @param description 系统操作描述
     * @param method      请求方法
     * @param params      请求参数
     * @param fondsName   全宗名称
     * @param startTime   创建开始时间
     * @param endTime     创建结束时间
     * @param pageable    分页参数
     * @return -
     */
    Object initErrorLog(String username, String description, String method, String params, String fondsName, String startTime, String endTime, Pageable pageable);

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
