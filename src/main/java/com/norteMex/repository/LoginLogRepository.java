/*
 * Lists login records together with each user's nick name and fonds name through left joins.
 * Records can be fetched paged with optional filters that switch off when null, in full, or by id
 * list. SELECT already includes the from and join clauses, so the other queries only append a
 * where or order clause.
 */
package com.norteMex.repository;

import com.norteMex.domain.LoginLog;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * 登录日志
 */
public interface LoginLogRepository extends JpaRepository<LoginLog, String> {

    String SELECT = "select l.id,l.username,u.nick_name as nickName,l.ip,l.status,f.fonds_name as fondsName,l.create_time as createTime " +
            "from sys_login_log l left join sys_user u on u.username = l.username left join sys_fonds f on f.fonds_id = u.fonds_id ";

    /**
     * Parameters in order are username, status, nick name, fonds name, and the start and end of
     * create time. Status is matched with like, so a partial value needs its own wildcards.
     */
    String WHERE = "where if(?1 is null,1=1,l.username like ?1) and if(?2 is null,1=1,l.status like ?2) " +
            "and if(?3 is null,1=1,u.nick_name like ?3) and if(?4 is null,1=1,f.fonds_name like ?4) " +
            "and if(?5 is null,1=1,l.create_time >= ?5) and if(?6 is null,1=1,l.create_time <= ?6)";

    /**
     * The count query repeats the joins because the nick name and fonds name filters refer to the
     * joined tables.
     */
    @Query(nativeQuery = true, value = SELECT + WHERE + " order by l.create_time desc",
            countQuery = "select count(1) from sys_login_log l left join sys_user u on u.username = l.username " +
                    "left join sys_fonds f on f.fonds_id = u.fonds_id " + WHERE)
    Page<Map<String, Object>> initLoginLog(String username, String status, String nickName, String fondsName, String startTime, String endTime, Pageable pageable);

    @Query(nativeQuery = true, value = SELECT + "order by l.create_time desc")
    List<Map<String, Object>> initLoginLog();

    @Query(nativeQuery = true, value = SELECT + "where l.id in ?1 order by l.create_time desc")
    List<Map<String, Object>> initLoginLog(List<String> ids);
}
