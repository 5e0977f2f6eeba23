/*
 * Manages backup records: counting by file name, saving, lookup by id, filtered paging and
 * deletion. Queries and writes go through the repository, and deletion also removes each backup's
 * file, which sits under a base directory the caller supplies.
 */
package com.norteMex.modules.system.service.impl;

import com.norteMex.modules.system.domain.BasedataBackup;
import com.norteMex.modules.system.repository.BasedataBackupRepository;
import com.norteMex.modules.system.service.BasedataBackupService;
import com.norteMex.utils.StringUtils;

import java.io.File;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BasedataBackupServiceImpl implements BasedataBackupService {

    private final BasedataBackupRepository basedataBackupRepository;

    public BasedataBackupServiceImpl(BasedataBackupRepository basedataBackupRepository) {
        this.basedataBackupRepository = basedataBackupRepository;
    }

    @Override
    public Integer countByFileName(String name) {
        return basedataBackupRepository.countByFileName(name);
    }

    @Override
    @Transactional
    public BasedataBackup save(BasedataBackup backup) {
        return basedataBackupRepository.saveAndFlush(backup);
    }

    @Override
    public BasedataBackup findById(String id) {
        // A missing id yields a new empty entity rather than null or an exception.
        return basedataBackupRepository.findById(id).orElseGet(BasedataBackup::new);
    }

    @Override
    public Object databaseList(String filename, String startTime, String endTime, Pageable page) {
        // Blank filters become null so the repository receives null rather than an empty string;
        // the file name is wrapped for a LIKE match, e.g. "db" becomes "%db%".
        filename = StringUtils.isEmpty(filename) ? null : "%" + filename + "%";
        startTime = StringUtils.isEmpty(startTime) ? null : startTime;
        endTime = StringUtils.isEmpty(endTime) ? null : endTime;
        return basedataBackupRepository.databaseList(filename,startTime,endTime,page);
    }

    @Override
    @Transactional
    public Integer deleteDatabaseBackup(List<String> backupIds, String dbBackupPath) {
        for (String backupId : backupIds) {
            BasedataBackup backup = basedataBackupRepository.findById(backupId).orElseGet(BasedataBackup::new);
            if (backup != null && backup.getFilepath() != null) {
                // The base path and the stored path are joined by plain string concatenation, so
                // one of them must carry the separator, e.g. "/backup/" + "a.sql".
                File file = new File(dbBackupPath + backup.getFilepath());
                if (file.exists()) {
                    file.delete();
                }
            }
            basedataBackupRepository.delete(backup);
        }
        // Returns the number of requested ids, not the number of records or files actually found.
        return backupIds.size();
    }
}
