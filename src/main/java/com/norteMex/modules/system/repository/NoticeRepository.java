/*
 * Pages through system notices with MySQL native queries whose optional filters become always true
 * when their parameter is null. NOTICE_FILTER serves the listing of all notices, each with a
 * subquery counting its receivers as userNum. MY_NOTICE_FILTER joins one user's receipt rows to
 * the notices for an inbox view. Each paged query reuses its filter text in the count query, so
 * page totals match the rows returned. The keyword is compared with like exactly as passed, so any
 * wildcards must already be in it.
 */
package com.norteMex.modules.system.repository;

import com.norteMex.modules.system.domain.Notice;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * 系统通知
 */
public interface NoticeRepository extends JpaRepository<Notice, String> {

    /**
     * Parameters in order are the keyword (checked against title or content), the inclusive start
     * and end of create time, and the notice type. For example, passing only a type of 2 returns
     * type-2 notices from any date.
     */
    String NOTICE_FILTER = "where if(?1 is null,1=1,(n.notice_title like ?1 or n.notice_context like ?1)) " +
            "and if(?2 is null,1=1,n.create_time >= ?2) and if(?3 is null,1=1,n.create_time <= ?3) and if(?4 is null,1=1,n.notice_type = ?4) ";

    /**
     * ?1 is the required user id, and ?6 is the notice type. When ?5 is 1, only unread receipts
     * are kept. Any other value, including null, takes the else branch of MySQL's if, so read
     * state is not filtered.
     */
    String MY_NOTICE_FILTER = "from sys_notice_users nu inner join sys_notice n on nu.notice_id = n.id where nu.user_id = ?1 " +
            "and if(?2 is null,1=1,(n.notice_title like ?2 or n.notice_context like ?2)) " +
            "and if(?3 is null,1=1,n.create_time >= ?3) and if(?4 is null,1=1,n.create_time <= ?4) " +
            "and if(?5 = 1,nu.is_read = 0,1=1) and if(?6 is null,1=1,n.notice_type = ?6) ";

    /**
     * 通知列表
     */
    @Query(nativeQuery = true, value = "select n.id,n.notice_type as noticeType,n.notice_title as noticeTitle,n.notice_context as noticeContext," +
            "n.create_time as createTime,(select count(1) from sys_notice_users nu where nu.notice_id = n.id) as userNum " +
            "from sys_notice n " + NOTICE_FILTER + "order by n.create_time desc",
            countQuery = "select count(1) from sys_notice n " + NOTICE_FILTER)
    Page<Map<String, Object>> initNotice(String search, String startTime, String endTime, Integer noticeType, Pageable pageable);

    /**
     * 我的通知，unread 为 1 时只查未读
     */
    @Query(nativeQuery = true, value = "select nu.id,nu.notice_id as noticeId,nu.is_read as isRead,nu.push_user_name as pushUserName," +
            "n.notice_type as noticeType,n.notice_title as noticeTitle,n.notice_context as noticeContext,n.create_time as createTime " +
            MY_NOTICE_FILTER + "order by n.create_time desc",
            countQuery = "select count(1) " + MY_NOTICE_FILTER)
    Page<Map<String, Object>> mySystemNotice(Long userId, String search, String startTime, String endTime, Integer unread, Integer noticeType, Pageable pageable);
}
