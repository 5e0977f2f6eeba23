package com.norteMex.modules.system.service;

import com.norteMex.modules.system.domain.BasedataBackup;

import java.util.List;

import org.springframework.data.domain.Pageable;

/**
 * Backup records. countByFileName returns a count rather than a boolean, so a result of zero means
 * the file name is free. deleteDatabaseBackup takes the folder that the stored file paths are
 * relative to alongside the ids.
 */
public interface BasedataBackupService {

    /**
     * 根据文件名称，检查数据库备份是否是同名
     *
     * @param fileName 文件名称
     * @return 查询条数
     */
    Integer countByFileName(String fileName);

    /**
     * 保存实体
     *
     * @param entity 实体
     */
    BasedataBackup save(BasedataBackup entity);

    /**
     * 基础数据的备份信息
     *
     * @param id 唯一ID
     * @return -
     */
    BasedataBackup findById(String id);

    /**
     * 系统数据库备份与恢复列表
     *
     * @param blurry    模糊查询
     * @param startTime 上传开始时间
     * @param stopTime  上传结束时间
     * @return -
     */
    Object databaseList(String blurry, String startTime, String stopTime, Pageable pageable);

    /**
     * 删除数据库备份数据
     *
     * @param ids 实体ID集合
     * @param dbBackupPath 备份文件所在根目录
     * @return
     */
    Integer deleteDatabaseBackup(List<String> ids, String dbBackupPath);
}
