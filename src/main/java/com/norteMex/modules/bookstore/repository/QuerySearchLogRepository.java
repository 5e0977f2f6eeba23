/*
 * Reads query_search_log, the recorded search texts of each library, and ranks them by how often
 * they occur.
 */
package com.norteMex.modules.bookstore.repository;

import com.norteMex.modules.bookstore.domain.QuerySearchLog;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface QuerySearchLogRepository extends JpaRepository<QuerySearchLog, String>, JpaSpecificationExecutor<QuerySearchLog> {

    /**
     * Groups one fonds_code's log rows by exact search text and returns at most count texts, most
     * frequent first; ties have no set order.
     */
    @Query(value = "select t.a from (select `search` as a ,count(`search`) as b from query_search_log where fonds_code = ?1 group by search) t order by t.b desc limit 0,?2",nativeQuery = true)
    List<String> findHotSearch(String fondsCode,Integer count);
}
