/*
 * Backs up and restores the MySQL database through external processes. backupSQL runs mysqldump
 * into a fresh temporary directory, moves the dump into the databaseBackup folder under filePath
 * and saves a BasedataBackup record. restoreDatabase loads a record by id and feeds its stored
 * file to the mysql client. Listing and deletion are handed to BasedataBackupService. The stored
 * filepath is relative, so backup and restore both depend on the same filePath property to locate
 * the file.
 */
package com.norteMex.modules.system.controller;

import cn.hutool.core.date.format.FastDateFormat;

import com.norteMex.modules.system.domain.BasedataBackup;
import com.norteMex.modules.system.service.BasedataBackupService;
import com.norteMex.utils.ApiResponse;
import com.norteMex.utils.StringUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据库备份与还原
 */
@RestController
@Api(tags = "系统：数据库备份管理")
@RequestMapping("/api/database")
public class DatabaseController {

    @Value("${file.windows.path}")
    private String filePath;
    @Value("${database-param.DB_HOST}")
    private String DB_HOST;
    @Value("${database-param.DB_PORT}")
    private String DB_PORT;
    @Value("${database-param.DB_NAME}")
    private String DB_NAME;
    @Value("${spring.datasource.druid.username}")
    private String db_username;
    @Value("${spring.datasource.druid.password}")
    private String db_password;


    private final BasedataBackupService basedataBackupService;
    /**
     * FastDateFormat can be used from several threads at once, so one instance serves all
     * requests; the pattern yields a 14-digit timestamp.
     */
    FastDateFormat sdf = FastDateFormat.getInstance("yyyyMMddHHmmss");

    public DatabaseController(BasedataBackupService basedataBackupService) {
        this.basedataBackupService = basedataBackupService;
    }

    @ApiOperation("获取备份数据库文件名")
    @GetMapping(value = "/getBackupName")
    public ApiResponse<Object> getBackupName() {
        // The name is Data_bak_, then the timestamp, then a random number from 0 to 9999 padded to
        // four digits, then .sql; for example, a random 42 becomes 0042.
        return ApiResponse.success("Data_bak_"+sdf.format(new Date())+String.format("%04d", new Random().nextInt(10000))+".sql");
    }

    @ApiOperation("备份数据库")
    @PostMapping(value = "/backupSQL")
    public ApiResponse<Object> backupSQL(@Validated @RequestBody BasedataBackup basedataBackup) {
        String backUrl = "";
        /*创建临时目录*/
        try {
            // The dump is written to its own temporary directory first, so a failed run does not
            // leave a file in the backup folder.
            Path tempDir = Files.createTempDirectory("Data_bak_");
            // A missing name, or one already used by a saved backup, is replaced with a generated
            // name in the same pattern as getBackupName.
            if(StringUtils.isEmpty(basedataBackup.getFilename()) || basedataBackupService.countByFileName(basedataBackup.getFilename()) > 0){
                basedataBackup.setFilename("Data_bak_"+sdf.format(new Date())+String.format("%04d", new Random().nextInt(10000))+".sql");
            }
            // getName keeps only the last path element of the requested name, so a value like
            // a/b.sql becomes b.sql inside the temporary directory.
            File backupFile = new File(tempDir.toFile(), new File(basedataBackup.getFilename()).getName());
            /*准备备份命令*/
            ProcessBuilder processBuilder = new ProcessBuilder();
            // --single-transaction dumps a consistent snapshot without table locks, and
            // --ignore-table leaves out sys_basedata_backup, so a restore does not replace the
            // list of backups.
            processBuilder.command("mysqldump",
                    "--opt", "--single-transaction",
                    "--set-gtid-purged=OFF",
                    "--quick",
                    "--lock-tables=false",
                    "--user=" + db_username,
                    "--password=" + db_password,
                    "--host=" + DB_HOST,
                    "--ignore-table="+DB_NAME+".sys_basedata_backup",DB_NAME);

            /*设置备份输出流文件*/
            processBuilder.redirectOutput(backupFile);

            /*执行命令*/
            Process process = processBuilder.start();
            // Blocks the request until mysqldump exits; a non-zero code is reported back, and no
            // record is saved.
            int exitCode = process.waitFor();
            process.destroy();
            if (exitCode != 0){
                return ApiResponse.error("备份数据库失败，退出码："+exitCode);
            }
            /*文件移动*/
            backUrl = filePath+"databaseBackup/" + backupFile.getName();
            File okfile = new File(backUrl);
            // The target folder is created on the first backup.
            if (!okfile.getParentFile().exists()){
                okfile.getParentFile().mkdirs();
            }
            Files.move(backupFile.toPath(), Paths.get(filePath + "databaseBackup/", backupFile.getName()));
            // Only the path relative to filePath is stored; restoreDatabase prepends filePath
            // again.
            basedataBackup.setFilepath("/databaseBackup/" + backupFile.getName());
            basedataBackup.setFilesize(Files.size(Paths.get(filePath + "databaseBackup/", backupFile.getName())));
            basedataBackup = basedataBackupService.save(basedataBackup);
        }catch (Exception e){
            // Any failure, including an interrupted wait or a failed move, yields one generic
            // error; the record is saved only when every earlier step has succeeded.
            return ApiResponse.error("备份过程中发生错误");
        }
        return ApiResponse.success(basedataBackup.getFilepath());
    }

    @ApiOperation("还原数据库")
    @GetMapping(value = "/restoreDatabase")
    public ApiResponse<Object> restoreDatabase(String id) {
        BasedataBackup basedataBackup = basedataBackupService.findById(id);
        // A record without a filepath, or one whose file is gone from disk, is reported as a lost
        // backup before any process starts.
        if (StringUtils.isEmpty(basedataBackup.getFilepath())){
            return ApiResponse.error("数据备份文件已丢失，还原失败");
        }
        File file = new File(filePath + basedataBackup.getFilepath());
        if (!file.exists()){
            return ApiResponse.error("数据备份文件已丢失，还原失败");
        }
        ProcessBuilder processBuilder = new ProcessBuilder(
                "mysql",
                "--user=" + db_username,
                "--password=" + db_password,
                "--host=" + DB_HOST,
                DB_NAME
        );

        try {
            processBuilder.redirectInput(file);
            // stderr is merged into stdout, and the exit code alone decides success.
            processBuilder.redirectErrorStream(true);
            Process process = processBuilder.start();
            int exitCode = process.waitFor();
            if (exitCode == 0){
                return ApiResponse.success("还原数据库成功");
            }else{
                return ApiResponse.error("还原数据库失败，退出码："+exitCode);
            }
        }catch (Exception e){
            return ApiResponse.error("还原过程中发生错误");
        }
    }

    @ApiOperation("数据库备份列表")
    @GetMapping(value = "/databaseList")
    public ApiResponse<Object> databaseList(String search,String startTime,String endTime,Pageable page) {
        return ApiResponse.success(basedataBackupService.databaseList(search,startTime,endTime,page));
    }

    @ApiOperation("删除数据库备份")
    @PostMapping(value = "/deleteDatabaseBackup")
    public ApiResponse<Object> deleteDatabaseBackup(@RequestBody List<String> ids) {
        return ApiResponse.success(basedataBackupService.deleteDatabaseBackup(ids,filePath));
    }

}
