/*
 * Extends Hutool's FileUtil with a size check, extension parsing, and saving an uploaded multipart
 * file under a timestamped name. Failures are reported as BaseException.
 */
package com.norteMex.utils;

import com.norteMex.exception.BaseException;
import com.norteMex.modules.system.vo.SizeEnum;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.web.multipart.MultipartFile;

/**
 * 文件工具类，del 等继承自 hutool
 */
public class FileUtil extends cn.hutool.core.io.FileUtil {

    /**
     * 检查文件大小，maxSize 单位为 MB
     */
    public static void checkSize(long maxSize, long size) {
        // checkSize(5, size) rejects anything larger than five SizeEnum.MB units, while a size
        // exactly at the limit passes.
        if (size > maxSize * SizeEnum.MB.getSize()) {
            throw new BaseException("文件超出规定大小");
        }
    }

    /**
     * 文件扩展名（不带点），没有扩展名时为 null
     */
    public static String getExtensionName(String filename) {
        if (filename == null || filename.lastIndexOf('.') < 0) {
            return null;
        }
        // Takes the text after the last dot, so "a.tar.gz" gives "gz" and "name." gives an empty
        // string.
        return filename.substring(filename.lastIndexOf('.') + 1);
    }

    /**
     * 保存上传文件到目录，文件名加时间戳
     */
    public static File upload(MultipartFile file, String filePath) {
        String name = mainName(file.getOriginalFilename());
        String suffix = getExtensionName(file.getOriginalFilename());
        // "report.pdf" becomes "report-" followed by the date and time digits down to
        // milliseconds, then ".pdf". A name without a dot gets no suffix.
        String fileName = name + "-" + new SimpleDateFormat("yyyyMMddHHmmssS").format(new Date()) + (suffix == null ? "" : "." + suffix);
        try {
            // Resolving the canonical path fixes the exact target before its parent directories
            // are created.
            File dest = new File(filePath, fileName).getCanonicalFile();
            mkParentDirs(dest);
            file.transferTo(dest);
            return dest;
        } catch (Exception e) {
            throw new BaseException("文件上传失败", e.getMessage());
        }
    }
}
