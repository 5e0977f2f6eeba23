/*
 * Serves searches and deletes for login logs and for operation and error logs. Each paged search
 * turns empty text filters into null, wraps the others in '%' for a contains match, turns empty
 * time bounds into null, and hands everything to the repository. Each list method returns every
 * row when given no ids and otherwise only the listed ids. The error detail call returns the
 * stored exception bytes as a string in a Dict.
 */
package com.norteMex.modules.system.service.impl;

import cn.hutool.core.lang.Dict;
import cn.hutool.core.util.ObjectUtil;

import com.norteMex.domain.Log;
import com.norteMex.modules.system.service.LogService;
import com.norteMex.repository.LogRepository;
import com.norteMex.repository.LoginLogRepository;
import com.norteMex.utils.StringUtils;
import com.norteMex.utils.ValidationUtil;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 *  系统日志
 */
@Service
public class SysLogServiceImpl implements LogService {

    /**
     * Login log rows; used by the login search, the id listing and the full clear.
     */
    private final LoginLogRepository loginLogRepository;

    /**
     * Operation and error log rows; both kinds are queried and deleted through this repository.
     */
    private final LogRepository logRepository;


    @Override
    public Object initLoginLog(String username,String status, String nickName, String fondsName, String startTime, String endTime, Pageable page) {
        // Empty filters become null and the rest are wrapped in '%' for a contains match, e.g.
        // "bob" becomes "%bob%"; empty time bounds become null.
        username = StringUtils.isEmpty(username) ? null : "%" + username + "%";
        // Status is also wrapped in '%', so it is matched as a substring rather than by equality.
        status = StringUtils.isEmpty(status) ? null : "%" + status + "%";
        nickName = StringUtils.isEmpty(nickName) ? null : "%" + nickName + "%";
        fondsName = StringUtils.isEmpty(fondsName) ? null : "%" + fondsName + "%";
        startTime = StringUtils.isEmpty(startTime) ? null : startTime;
        endTime = StringUtils.isEmpty(endTime) ? null : endTime;
        return loginLogRepository.initLoginLog(username,status,nickName,fondsName,startTime,endTime,page);
    }

    @Override
    public List<Map<String, Object>> initLoginLog(List<String> ids) {
        // A null or empty list falls back to the no-argument query, so no ids means all login log
        // rows.
        if (null == ids || ids.size() == 0) {
            return loginLogRepository.initLoginLog();
        }
        return loginLogRepository.initLoginLog(ids);
    }

    @Transactional
    @Override
    public void clearLoginLog() {
        // deleteAll applies no filter and removes every login log row.
        loginLogRepository.deleteAll();
    }

    /**
     *  日志模块管理
     */

    @Override
    public Object initLog(String username,String description, String nickName, String fondsName, String startTime, String endTime, Pageable page) {
        // Same normalisation as the login search, with description in place of status.
        username = StringUtils.isEmpty(username) ? null : "%" + username + "%";
        description = StringUtils.isEmpty(description) ? null : "%" + description + "%";
        nickName = StringUtils.isEmpty(nickName) ? null : "%" + nickName + "%";
        fondsName = StringUtils.isEmpty(fondsName) ? null : "%" + fondsName + "%";
        startTime = StringUtils.isEmpty(startTime) ? null : startTime;
        endTime = StringUtils.isEmpty(endTime) ? null : endTime;
        return logRepository.initLog(username,description,nickName,fondsName,startTime,endTime,page);
    }

    @Override
    public List<Map<String, Object>> initLog(List<Long> ids) {
        // Same rule as the login list: no ids returns all rows, otherwise only the given ids.
        if (null == ids || ids.size() == 0) {
            return logRepository.initLog();
        }
        return logRepository.initLog(ids);
    }

    @Override
    public Object initErrorLog(String username, String description, String method, String params, String fondsName, String startTime, String endTime, Pageable page) {
        username = StringUtils.isEmpty(username) ? null : "%" + username + "%";
        description = StringUtils.isEmpty(description) ? null : "%" + description + "%";
        // Method and params are extra contains filters that only the error log search has.
        method = StringUtils.isEmpty(method) ? null : "%" + method + "%";
        params = StringUtils.isEmpty(params) ? null : "%" + params + "%";
        fondsName = StringUtils.isEmpty(fondsName) ? null : "%" + fondsName + "%";
        startTime = StringUtils.isEmpty(startTime) ? null : startTime;
        endTime = StringUtils.isEmpty(endTime) ? null : endTime;
        return logRepository.initErrorLog(username,description,method,params,fondsName,startTime,endTime,page);
    }

    @Override
    public List<Map<String, Object>> initErrorLog(List<Long> ids) {
        if (null == ids || ids.size() == 0) {
            return logRepository.initErrorLog();
        }
        return logRepository.initErrorLog(ids);
    }

    @Override
    public Object getErrorLogDetail(Long id) {
        // A missing row becomes an empty Log, so its null id reaches ValidationUtil.isNull
        // together with the entity name, field and requested id.
        Log log = logRepository.findById(id).orElseGet(Log::new);
        ValidationUtil.isNull(log.getId(), "Log", "id", id);
        byte[] details = log.getExceptionDetail();
        // Null detail bytes become an empty string; the bytes are decoded with the platform
        // default charset and returned under the key "exception".
        return Dict.create().set("exception", new String(ObjectUtil.isNotNull(details) ? details : "".getBytes()));
    }

    @Transactional
    @Override
    public void clearLog(String logType) {
        // Only rows whose log type equals logType are deleted.
        logRepository.deleteByLogType(logType);
    }

    public SysLogServiceImpl(final LoginLogRepository loginLogRepository, final LogRepository logRepository) {
        this.loginLogRepository = loginLogRepository;
        this.logRepository = logRepository;
    }
}
