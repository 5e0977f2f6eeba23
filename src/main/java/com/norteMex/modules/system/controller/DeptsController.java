/*
 * Exposes department management over REST: filtered listing, editing, status changes, deletion,
 * child lookup, the department tree and an Excel export. Each endpoint hands its arguments to
 * DeptsService and wraps the outcome in ApiResponse.success. The exception is download, which
 * writes a workbook straight to the servlet response. editDepts and updateDeptsStatus return a
 * fixed ResponseStatus.SUCCESS instead of anything from the service, so a failure there surfaces
 * only as a thrown exception.
 */
package com.norteMex.modules.system.controller;

import cn.hutool.core.date.format.FastDateFormat;

import com.norteMex.annotaion.rest.AnonymousGetMapping;
import com.norteMex.annotation.Log;
import com.norteMex.modules.security.common.ExcelUtil;
import com.norteMex.modules.system.dto.DeptsDTO;
import com.norteMex.modules.system.service.DeptsService;
import com.norteMex.utils.ApiResponse;
import com.norteMex.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 部门接口
 */
@RestController
@Api(tags = "系统：部门管理")
@RequestMapping("/api/depts")
public class DeptsController {

    private final DeptsService deptsService;
    public DeptsController(DeptsService deptsService) {
        this.deptsService = deptsService;
    }
    /**
     * Formats the export timestamp appended to the file name. FastDateFormat can be used from
     * several threads at once, so this shared instance serves all requests.
     */
    FastDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    @ApiOperation("部门列表")
    @GetMapping(value = { "/initDeptsList" })
    public ApiResponse<Object> initDeptsList(String blurry,Integer status,String fondsId,String fondsName,String startTime, String endTime,Pageable page) {
        // Filters arrive as optional query parameters, so any of them, including the Integer
        // status, may be null when omitted.
        return ApiResponse.success(deptsService.initDeptsList(blurry,status,fondsId,fondsName,startTime, endTime,page));
    }

    @Log("编辑部门")
    @ApiOperation("编辑部门")
    @PostMapping(value = "editDepts")
    public ApiResponse<Object> editDepts(@Validated @RequestBody DeptsDTO dto){
        deptsService.edit(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("修改部门状态")
    @PostMapping(value = "/updateDeptsStatus")
    public ApiResponse<Object> updateDeptsStatus(@Validated @RequestBody DeptsDTO dto){
        // @Validated checks the whole DTO, even though only the id and deptsStatus are read.
        deptsService.updateDeptsStatus(dto.getId(), dto.getDeptsStatus());
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("删除部门")
    @PostMapping(value = "/delDepts")
    public ApiResponse<Object> delDepts(@Validated @RequestBody List<Integer> deptsIds){
        return ApiResponse.success(deptsService.delDepts(deptsIds));
    }

    @ApiOperation("根据父级部门获取子级部门")
    @GetMapping(value = "/getSonDepts")
    public ApiResponse<Object> getSonDepts(Integer deptsId){
        return ApiResponse.success(deptsService.getSonDepts(deptsId));
    }

    @ApiOperation("获取部门树")
    @AnonymousGetMapping(value = "/getDeptsTree")
    public ApiResponse<Object> getDeptsTree(){
        return ApiResponse.success(deptsService.getDeptsTree());
    }

    @ApiOperation("导出部门信息")
    @AnonymousGetMapping(value = "/download")
    @ResponseBody
    public void download(HttpServletResponse response, @RequestParam("deptsIds") List<Integer> deptsIds) {
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");

        // Rows come back as maps and go straight to ExcelUtil, which builds the sheet from them.
        List<Map<String, Object>> depts = deptsService.findByIds(deptsIds);
        // 生成 Excel 文件
        XSSFWorkbook wb = ExcelUtil.createDeptsExcel("部门信息", depts);

        // 导出操作
        try {
            // Headers are set before the output stream is written, because once bytes are sent the
            // response is committed and headers can no longer change.
            ExcelUtil.setResponseHeader(response, "部门信息"+format.format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            // Checked exceptions are wrapped so the void handler can rethrow them; if writing has
            // already begun, the client may receive a partial file.
            throw new RuntimeException(e);
        }
    }

}
