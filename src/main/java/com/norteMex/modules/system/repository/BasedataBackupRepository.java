/*
 * Spring Data JPA repository for backup records, offering a duplicate-name count and a paged
 * listing read by a native MySQL query. In that listing, each if(?n is null,1=1,cond) lets a null
 * argument switch its filter off. The filename pattern is used with like exactly as given, so the
 * caller supplies any % wildcards. Rows come newest first by create_time.
 */
package com.norteMex.modules.system.repository;

import com.norteMex.modules.system.domain.BasedataBackup;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * 数据库备份记录
 */
public interface BasedataBackupRepository extends JpaRepository<BasedataBackup, String> {

    /**
     * JPQL count of records whose filename equals the argument exactly; 0 means the name is not
     * yet used.
     */
    @Query("select count(b) from BasedataBackup b where b.filename = ?1")
    Integer countByFileName(String filename);

    /**
     * 备份列表
     */
    @Query(nativeQuery = true, value = "select b.id,b.filename,b.filepath,b.filesize,b.create_time as createTime " +
            "from sys_basedata_backup b where if(?1 is null,1=1,b.filename like ?1) and if(?2 is null,1=1,b.create_time >= ?2) " +
            "and if(?3 is null,1=1,b.create_time <= ?3) order by b.create_time desc",
            countQuery = "select count(1) from sys_basedata_backup b where if(?1 is null,1=1,b.filename like ?1) " +
            "and if(?2 is null,1=1,b.create_time >= ?2) and if(?3 is null,1=1,b.create_time <= ?3)")
    Page<Map<String, Object>> databaseList(String filename, String startTime, String endTime, Pageable page);
}
