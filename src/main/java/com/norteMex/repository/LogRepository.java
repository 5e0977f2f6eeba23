/*
 * Reads operation and error logs from one table, telling them apart by log_type INFO or ERROR.
 * Each row is left-joined to its user and that user's fonds to get display names. The SELECT and
 * FROM fragments are concatenated with a filter at compile time, so paged, full and id-list
 * queries return the same columns. Because the joins are left joins, log rows whose username
 * matches no user still appear, with null names. Every filter parameter switches its condition off
 * when it is null.
 */
package com.norteMex.repository;

import com.norteMex.domain.Log;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 操作日志与报错日志
 */
public interface LogRepository extends JpaRepository<Log, Long> {

    /**
     * Column aliases become the map keys that callers read, such as nickName, requestIp and
     * fondsName.
     */
    String SELECT = "select l.log_id as id,l.username,u.nick_name as nickName,l.description,l.method,l.params,l.request_ip as requestIp," +
            "l.time,f.fonds_name as fondsName,l.create_time as createTime ";

    String FROM = "from sys_log l left join sys_user u on u.username = l.username left join sys_fonds f on f.fonds_id = u.fonds_id ";

    /**
     * Parameter order is username, description, nick name, fonds name, start time and end time,
     * matching the paged initLog signature. The like filters compare the text as given, so any
     * wildcards must already be in the arguments.
     */
    String WHERE = "where if(?1 is null,1=1,l.username like ?1) and if(?2 is null,1=1,l.description like ?2) " +
            "and if(?3 is null,1=1,u.nick_name like ?3) and if(?4 is null,1=1,f.fonds_name like ?4) " +
            "and if(?5 is null,1=1,l.create_time >= ?5) and if(?6 is null,1=1,l.create_time <= ?6) and l.log_type = 'INFO'";

    /**
     * The error filter adds method and params, which moves the time bounds to ?6 and ?7.
     * initErrorLog therefore passes seven filter arguments in that order.
     */
    String ERROR_WHERE = "where if(?1 is null,1=1,l.username like ?1) and if(?2 is null,1=1,l.description like ?2) " +
            "and if(?3 is null,1=1,l.method like ?3) and if(?4 is null,1=1,l.params like ?4) and if(?5 is null,1=1,f.fonds_name like ?5) " +
            "and if(?6 is null,1=1,l.create_time >= ?6) and if(?7 is null,1=1,l.create_time <= ?7) and l.log_type = 'ERROR'";

    /**
     * The count query drops the ordering but keeps the same joins and filter, so the total covers
     * the same rows as the page.
     */
    @Query(nativeQuery = true, value = SELECT + FROM + WHERE + " order by l.create_time desc", countQuery = "select count(1) " + FROM + WHERE)
    Page<Map<String, Object>> initLog(String username, String description, String nickName, String fondsName, String startTime, String endTime, Pageable pageable);

    @Query(nativeQuery = true, value = SELECT + FROM + "where l.log_type = 'INFO' order by l.create_time desc")
    List<Map<String, Object>> initLog();

    /**
     * Ids in the list that belong to ERROR entries are left out because of the INFO condition.
     */
    @Query(nativeQuery = true, value = SELECT + FROM + "where l.log_id in ?1 and l.log_type = 'INFO' order by l.create_time desc")
    List<Map<String, Object>> initLog(List<Long> ids);

    @Query(nativeQuery = true, value = SELECT + FROM + ERROR_WHERE + " order by l.create_time desc", countQuery = "select count(1) " + FROM + ERROR_WHERE)
    Page<Map<String, Object>> initErrorLog(String username, String description, String method, String params, String fondsName, String startTime, String endTime, Pageable pageable);

    @Query(nativeQuery = true, value = SELECT + FROM + "where l.log_type = 'ERROR' order by l.create_time desc")
    List<Map<String, Object>> initErrorLog();

    @Query(nativeQuery = true, value = SELECT + FROM + "where l.log_id in ?1 and l.log_type = 'ERROR' order by l.create_time desc")
    List<Map<String, Object>> initErrorLog(List<Long> ids);

    /**
     * Deletes every row of the given type in one statement. For example, "ERROR" clears the whole
     * error log.
     */
    @Modifying
    @Query(nativeQuery = true, value = "delete from sys_log where log_type = ?1")
    void deleteByLogType(String logType);
}
