/*
 * Exposes dictionary maintenance over REST: a maintenance-code check, editing, paged listing,
 * child lookup, deletion, two tree views and an Excel export. Most endpoints pass their arguments
 * to DictionaryService and wrap the result in ApiResponse.success. editDictionary instead returns
 * the ApiResponse the service builds, and download writes a workbook directly to the response.
 */
package com.norteMex.modules.system.controller;

import cn.hutool.core.date.format.FastDateFormat;

import com.norteMex.annotaion.rest.AnonymousGetMapping;
import com.norteMex.annotation.Log;
import com.norteMex.config.RsaProperties;
import com.norteMex.modules.security.common.ExcelUtil;
import com.norteMex.modules.system.domain.Dictionary;
import com.norteMex.modules.system.dto.DictionaryDTO;
import com.norteMex.modules.system.service.DictionaryService;
import com.norteMex.utils.ApiResponse;
import com.norteMex.utils.RsaUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 字典接口
 */
@RestController
@Api(tags = "系统：字典管理")
@RequestMapping("/api/dictionary")
public class DictionaryController {
    private final DictionaryService dictionaryService;

    public DictionaryController(DictionaryService dictionaryService) {
        this.dictionaryService = dictionaryService;
    }

    FastDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    /**
     * Decrypts the submitted code with the configured RSA private key and compares the plain text
     * with a fixed constant. The reply is always a success response whose payload is the boolean
     * result, so callers must read the payload rather than the status.
     */
    @ApiOperation("维护验证")
    @AnonymousGetMapping(value = "maintenanceVerification")
    public ApiResponse<Object> maintenanceVerification(String code){
        boolean isVerify = false;
        try {
            String decryptPass = RsaUtils.decryptByPrivateKey(RsaProperties.privateKey, code);
            // equals is called on the constant, so a null result from decryption gives false
            // rather than a NullPointerException.
            isVerify = "MAINTENANCE_CODE_PLACEHOLDER".equals(decryptPass);
        }catch (Exception e){
            isVerify = false;
            // Any decryption failure, such as a malformed or wrongly encrypted code, ends here and
            // leaves the result false; the trace goes to standard error.
            e.printStackTrace();
        }
        return ApiResponse.success(isVerify);
    }

    @Log("编辑字典")
    @ApiOperation("编辑字典")
    @PostMapping(value = "editDictionary")
    public ApiResponse<Object> editDictionary(@Validated @RequestBody DictionaryDTO dto){
        // The service's own ApiResponse is returned as is, so its status and message reach the
        // client unchanged.
        return dictionaryService.edit(dto);
    }

    @ApiOperation("初始化字典列表")
    @AnonymousGetMapping(value = "initDictionaryList")
    public ApiResponse<Object> initDictionaryList(String blurry,Pageable page){
        // blurry is an optional filter passed through together with the paging request.
        return ApiResponse.success(dictionaryService.initDictionaryList(blurry,page));
    }

    @ApiOperation("根据父id查询子集")
    @AnonymousGetMapping(value = "getSonDictionaryList")
    public ApiResponse<Object> getSonDictionaryList(String pid){
        // pid selects the parent whose direct children are returned; it may be null when the
        // parameter is omitted.
        return ApiResponse.success(dictionaryService.getSonDictionaryList(pid));
    }

    @ApiOperation("删除字段")
    @PostMapping(value = "/delDictionary")
    public ApiResponse<Object> delDictionary(@Validated @RequestBody List<String> dictionaryIds){
        return ApiResponse.success(dictionaryService.delDictionary(dictionaryIds));
    }

    @ApiOperation("初始化字典树")
    @AnonymousGetMapping(value = "initDictionaryTree")
    public ApiResponse<Object> initDictionaryTree(){
        return ApiResponse.success(dictionaryService.initDictionaryTree());
    }

    @ApiOperation("快速筛选")
    @AnonymousGetMapping(value = "getDictionaryTreeByCategoryId")
    public ApiResponse<Object> getDictionaryTreeByCategoryId(String categoryId){
        return ApiResponse.success(dictionaryService.getDictionaryTreeByCategoryId(categoryId));
    }

    @ApiOperation("导出字典信息")
    @AnonymousGetMapping(value = "/download")
    @ResponseBody
    public void download(HttpServletResponse response, @RequestParam("dictionaryIds") List<String> dictionaryIds) {
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");

        // Unlike the department export, entities are loaded here rather than maps, and ExcelUtil
        // turns them into the sheet.
        List<Dictionary> dictionaryAll = dictionaryService.findAllByIds(dictionaryIds);
        // 生成 Excel 文件
        XSSFWorkbook wb = ExcelUtil.createDictionaryExcel("字典信息", dictionaryAll);

        // 导出操作
        try {
            // The file name is 字典信息 followed by the current time in yyyy-MM-dd HH:mm:ss form;
            // headers go out before any workbook bytes are written.
            ExcelUtil.setResponseHeader(response, "字典信息"+format.format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            // Write or header errors are rethrown unchecked, as in the department export, so a
            // failure mid-write can leave a partial file.
            throw new RuntimeException(e);
        }
    }
}
