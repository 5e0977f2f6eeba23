/*
 * Serves three log kinds (login, operation and error logs) under /api/log, each with a paged
 * query, a clear action and an .xlsx export. Query handlers pass optional filters and a Pageable
 * straight to LogService and wrap its result in ApiResponse.success. Operation and error logs
 * share one clearing method on the service, told apart by a level string, while login logs have
 * their own. Export handlers load rows as maps by id, hand them to the ExcelUtil builder for that
 * log kind and stream the workbook into the response.
 */
package com.norteMex.modules.system.controller;

import cn.hutool.core.date.format.FastDateFormat;

import com.norteMex.modules.security.common.ExcelUtil;
import com.norteMex.modules.system.service.LogService;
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
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 日志Controller
 */
@RestController
@Api(tags = "系统：系统日志")
@RequestMapping("/api/log")
public class LogController {

	private final LogService logService;
	/**
	 * Thread-safe formatter shared across requests; it stamps the export file names.
	 */
	FastDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

	/**
	 * 获取登录日志
	 * 
	 * @return ApiResponse
	 */
	@ApiOperation("获取登录日志")
	@GetMapping("initLoginLog")
	public ApiResponse<Object> initLoginLog(String username, String det, String account, String fondsName, String startTime, String endTime,
											Pageable pageable) {
		// All filters are optional query parameters and arrive as null when absent; pageable is
		// bound from the page, size and sort parameters.
		return ApiResponse.success(logService.initLoginLog(username, det, account, fondsName, startTime, endTime, pageable));
	}

	/**
	 * 清空登录日志
	 *
	 * @return
	 */
	@ApiOperation("清空登录日志")
	@PostMapping("clearLoginLog")
	public ApiResponse<Object> clearLoginLog() {
		// Takes no argument, so it clears login logs with no filter; the response carries only a
		// SUCCESS status.
		logService.clearLoginLog();
		return ApiResponse.success(ResponseStatus.SUCCESS);
	}

	/**
	 * 获取操作日志
	 *
	 * @return ApiResponse
	 */
	@ApiOperation("获取操作日志")
	@GetMapping("initLog")
	public ApiResponse<Object> initLog(String username, String det, String account, String fondsName, String startTime, String endTime,
									   Pageable pageable) {
		return ApiResponse.success(logService.initLog(username, det, account, fondsName, startTime, endTime, pageable));
	}

	/**
	 * 获取报错日志
	 *
	 * @return ApiResponse
	 */
	@ApiOperation("获取报错日志")
	@GetMapping("initErrorLog")
	public ApiResponse<Object> initErrorLog(String username, String det, String method, String params, String fondsName, String startTime, String endTime,
			Pageable pageable) {
		// Error logs filter on method and params in place of the account filter that the other two
		// queries use.
		return ApiResponse.success(logService.initErrorLog(username, det, method, params, fondsName, startTime, endTime, pageable));
	}

	/**
	 * 日志异常详情查询
	 *
	 * @param id 日志ID
	 * @return ApiResponse
	 */
	@ApiOperation("日志异常详情查询")
	@GetMapping("getErrorLogDetail")
	public ApiResponse<Object> getErrorLogDetail(Long id) {
		// id is a Long here, matching the List<Long> ids taken by the operation and error exports.
		return ApiResponse.success(logService.getErrorLogDetail(id));
	}

	/**
	 * 清空操作日志
	 * 
	 * @return ApiResponse
	 */
	@ApiOperation("清空操作日志")
	@PostMapping("clearLog")
	public ApiResponse<Object> clearLog() {
		// The level string selects which records clearLog removes: INFO for operation logs here,
		// ERROR in clearErrorLog.
		logService.clearLog("INFO");
		return ApiResponse.success(ResponseStatus.SUCCESS);
	}

	/**
	 * 清空报错日志
	 * 
	 * @return ApiResponse
	 */
	@ApiOperation("清空报错日志")
	@PostMapping("clearErrorLog")
	public ApiResponse<Object> clearErrorLog() {
		// Same service method as clearLog; only the level passed differs.
		logService.clearLog("ERROR");
		return ApiResponse.success(ResponseStatus.SUCCESS);
	}

	/**
	 * 导出登录日志
	 */
	@ApiOperation("导出登录日志")
	@GetMapping("/downloadLoginLog")
	@ResponseBody
	public void downloadLoginLog(HttpServletResponse response, @RequestParam("ids") List<String> ids) {
		response.setContentType("text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		// Login log ids bind as strings, whereas the other two exports take Long ids; ?ids=12,15
		// yields ["12", "15"]. This initLoginLog overload returns rows as maps rather than a page.
		List<Map<String, Object>> loginsAll = logService.initLoginLog(ids);
		// Built outside the try block, so a failure while building the workbook propagates
		// unwrapped.
		XSSFWorkbook wb = ExcelUtil.createLoginLogExcel("登录信息", loginsAll);
		try {
			// The file name is the sheet title plus the current timestamp, the same pattern used
			// by all three exports.
			ExcelUtil.setResponseHeader(response, "登录信息" + format.format(new Date()));
			OutputStream os = response.getOutputStream();
			wb.write(os);
			os.flush();
			os.close();
		} catch (Exception e) {
			// Checked IO errors from the header or stream are rethrown unchecked, so the handler
			// needs no throws clause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 导出操作日志
	 */
	@ApiOperation("导出操作日志")
	@GetMapping("/downloadLog")
	@ResponseBody
	public void downloadLog(HttpServletResponse response, @RequestParam("ids") List<Long> ids) {
		response.setContentType("text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		// Loads only the requested ids; ids is required, so a request without it fails binding
		// before this line.
		List<Map<String, Object>> logsAll = logService.initLog(ids);
		XSSFWorkbook wb = ExcelUtil.createLogExcel("操作日志", logsAll);
		try {
			ExcelUtil.setResponseHeader(response, "操作日志" + format.format(new Date()));
			OutputStream os = response.getOutputStream();
			wb.write(os);
			os.flush();
			os.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 导出报错日志
	 */
	@ApiOperation("导出报错日志")
	@GetMapping("/downloadErrorLog")
	@ResponseBody
	public void downloadErrorLog(HttpServletResponse response, @RequestParam("ids") List<Long> ids) {
		response.setContentType("text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		// Same flow as the other exports, using the error-log workbook builder.
		List<Map<String, Object>> errorLogsAll = logService.initErrorLog(ids);
		XSSFWorkbook wb = ExcelUtil.createErrorLogExcel("报错日志", errorLogsAll);
		try {
			ExcelUtil.setResponseHeader(response, "报错日志" + format.format(new Date()));
			OutputStream os = response.getOutputStream();
			wb.write(os);
			os.flush();
			os.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sole constructor, through which Spring injects LogService.
	 */
	public LogController(LogService logService) {
		this.logService = logService;
	}
}
