/*
 * Exposes organisation (fonds) records over HTTP under /api/fonds. Each handler forwards its
 * request data to the injected FondsService and wraps the result in ApiResponse.success. Writes
 * (edit, status change, delete) take JSON bodies, while the list and lookup endpoints bind query
 * parameters. The download endpoint instead streams an .xlsx workbook built by ExcelUtil straight
 * into the servlet response.
 */
package com.norteMex.modules.system.controller;

import cn.hutool.core.date.format.FastDateFormat;

import com.norteMex.annotaion.rest.AnonymousGetMapping;
import com.norteMex.annotation.Log;
import com.norteMex.modules.security.common.ExcelUtil;
import com.norteMex.modules.system.domain.Fonds;
import com.norteMex.modules.system.dto.FondsDTO;
import com.norteMex.modules.system.service.FondsService;
import com.norteMex.utils.ApiResponse;
import com.norteMex.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;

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
 * 机构controller
 */
@RestController
@Api(tags = "系统：机构管理")
@RequestMapping("/api/fonds")
public class FondsController {

	/**
	 * Shared by all requests: hutool's FastDateFormat is thread-safe, unlike SimpleDateFormat, so
	 * one instance per controller is enough. It is used only to stamp export file names.
	 */
	FastDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

	/**
	 * Set once through the constructor and never reassigned; every endpoint delegates to it.
	 */
	private final FondsService fondsService;

	/**
	 * 新增、编辑机构信息
	 * @param dto
	 * @return
	 */
	@Log("编辑机构")
	@ApiOperation("编辑机构")
	@PostMapping("editFonds")
	public ApiResponse<Object> editFonds(@Validated @RequestBody FondsDTO dto){
		// One service call covers both create and update, as the Javadoc says; the response
		// carries only a SUCCESS status, not the saved record.
		fondsService.edit(dto);
		return ApiResponse.success(ResponseStatus.SUCCESS);
	}

	/**
	 * 机构列表
	 * @param blurry
	 * @param page
	 * @return
	 */
	@ApiOperation("机构列表")
	@GetMapping("/initFondsList")
	public ApiResponse<Object> initFondsList(String blurry, Integer status, String startTime, String endTime, Pageable page){
		// Every filter is an optional query parameter, so an absent one reaches the service as
		// null; page is bound from Spring Data's page, size and sort parameters.
		return ApiResponse.success(fondsService.initFondsList(blurry, status, startTime, endTime, page));
	}

	/**
	 * 获取机构详细信息
	 * @param id
	 * @return
	 */
	@ApiOperation("获取机构详细信息")
	@AnonymousGetMapping("/getFondsDetail")
	public ApiResponse<Object> getFondsDetail(Integer id) {
		return ApiResponse.success(fondsService.getFondsDetail(id));
	}

	/**
	 * 全部机构
	 * @return
	 */
	@ApiOperation("全部机构")
	@AnonymousGetMapping("/getFondsAll")
	public ApiResponse<Object> getFondsAll() {
		return ApiResponse.success(fondsService.findAll());
	}

	/**
	 * 机构删除 根据fonds编号
	 * @param fondsIds
	 * @return
	 */
	@ApiOperation("删除机构")
	@PostMapping("/delFonds")
	public ApiResponse<Object> delFonds(@Validated @RequestBody List<Integer> fondsIds) {
		// The ids arrive as a JSON array body, for example [3, 7], and whatever delFonds returns
		// becomes the response payload.
		return ApiResponse.success(fondsService.delFonds(fondsIds));
	}

	/**
	 * 修改机构状态
	 * @param dto
	 * @return
	 */
	@ApiOperation("修改机构状态")
	@PostMapping("/updateFondsStatus")
	public ApiResponse<Object> updateFondsStatus(@Validated @RequestBody FondsDTO dto){
		// Only id and fondsStatus are read from the DTO; other fields in the body are not
		// forwarded.
		fondsService.updateFondsStatus(dto.getId(), dto.getFondsStatus());
		return ApiResponse.success(ResponseStatus.SUCCESS);
	}

	/**
	 * 导出机构信息
	 * @param response
	 */
	@ApiOperation("导出机构信息")
	@AnonymousGetMapping("/download")
	@ResponseBody
	public void download(HttpServletResponse response, @RequestParam("fondsIds") List<Integer> fondsIds) {
		response.setContentType("text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		// fondsIds is a required parameter: a request such as ?fondsIds=1,2 binds to [1, 2], and
		// omitting it fails binding before this method runs.
		List<Fonds> fondsAll = fondsService.findAllByIds(fondsIds);
		// The workbook is built outside the try block, so an error here propagates unwrapped; only
		// header and stream failures below become RuntimeException.
		XSSFWorkbook wb = ExcelUtil.createFondsExcel("机构信息", fondsAll);
		try {
			// The download name is the sheet title followed by the current time in yyyy-MM-dd
			// HH:mm:ss form.
			ExcelUtil.setResponseHeader(response, "机构信息" + format.format(new Date()));
			OutputStream os = response.getOutputStream();
			wb.write(os);
			os.flush();
			// Closing the servlet stream ends the response body, so nothing can be written after
			// this.
			os.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sole constructor, so Spring injects FondsService through it.
	 */
	public FondsController(FondsService fondsService) {
		this.fondsService = fondsService;
	}
}
