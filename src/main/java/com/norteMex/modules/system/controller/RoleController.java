/*
 * Handles roles under /api/role: lookup by id, create-or-edit, paged listing, bulk deletion,
 * replacing a role's menu and fonds links, and .xlsx export. Handlers delegate to RoleService and
 * wrap results in ApiResponse. The two link-update endpoints first reload the stored role by the
 * id in the request body, then pass both the submitted and the stored copies to the service.
 * Export loads roles as maps by id, builds a workbook with ExcelUtil and streams it into the
 * response.
 */
package com.norteMex.modules.system.controller;

import cn.hutool.core.date.format.FastDateFormat;

import com.norteMex.annotation.Log;
import com.norteMex.modules.security.common.ExcelUtil;
import com.norteMex.modules.system.domain.Role;
import com.norteMex.modules.system.dto.RoleDTO;
import com.norteMex.modules.system.service.RoleService;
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
import org.springframework.http.HttpStatus;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 角色controller
 */
@RestController
@Api(tags = "系统：角色管理")
@RequestMapping("/api/role")
public class RoleController {
	
	/**
	 * Injected through the constructor and never reassigned.
	 */
	private final RoleService roleService;

	/**
	 * Thread-safe formatter shared across requests; it only stamps the export file name.
	 */
	FastDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

	/**
	 * The id comes from the path: GET /api/role/5 looks up role 5, and the resulting RoleDTO is
	 * the payload.
	 */
	@ApiOperation("获取单个role")
	@GetMapping("/{id}")
	public ApiResponse<Object> findRoleById(@PathVariable Long id){
		return ApiResponse.success(roleService.findById(id));
	}

	/**
	 * 编辑角色
	 * @param resources
	 * @return ApiResponse
	 */
	@Log("编辑角色")
	@ApiOperation("编辑角色")
	@PostMapping("editRole")
	public ApiResponse<Object> editRole(@Validated @RequestBody Role resources){
		// The Role entity itself is bound from the body, and @Validated applies its constraints
		// before edit runs.
		roleService.edit(resources);
		return ApiResponse.success(ResponseStatus.SUCCESS);
	}

	/**
	 * 角色列表
	 * @param blurry
	 * @param pageable
	 * @return
	 */
	@ApiOperation("角色列表")
	@GetMapping("/initRoleList")
	public ApiResponse<Object> initRoleList(String blurry, String startTime, String endTime, Pageable pageable) {
		// Every filter is optional and arrives as null when omitted; pageable is bound from the
		// page, size and sort parameters.
		return ApiResponse.success(roleService.initRoleList(blurry, startTime, endTime, pageable));
	}

	/**
	 * 角色删除
	 * @param roleIds
	 * @return
	 */
	@ApiOperation("删除角色")
	@PostMapping("/delRole")
	public ApiResponse<Object> delRole(@Validated @RequestBody List<Long> roleIds){
		// Ids come as a JSON array body, and whatever delRole returns becomes the payload.
		return ApiResponse.success(roleService.delRole(roleIds));
	}

	/**
	 * 修改角色关联菜单
	 * @param resources
	 * @return ApiResponse
	 */
	@Log("修改角色菜单")
	@ApiOperation("修改角色菜单")
	@PutMapping(value = "/menu")
	public ApiResponse<Object> updateRoleMenu(@RequestBody Role resources){
		// The stored role is reloaded so that updateMenu receives both the submitted links and the
		// current state; the body's id must be set, since it is the key for this lookup.
		RoleDTO role = roleService.findById(resources.getId());
		roleService.updateMenu(resources, role);
		// Passes HttpStatus.NO_CONTENT as the payload, unlike editRole, which passes
		// ResponseStatus.SUCCESS.
		return ApiResponse.success(HttpStatus.NO_CONTENT);
	}

	/**
	 * 修改角色关联机构
	 * @param roleResources
	 * @return
	 */
	@Log("修改角色机构")
	@ApiOperation("修改角色机构")
	@PutMapping(value = "/fonds")
	public ApiResponse<Object> updateRoleFonds(@RequestBody Role roleResources){
		// Same two-step pattern as updateRoleMenu, applied to the role's fonds links.
		RoleDTO role = roleService.findById(roleResources.getId());
		roleService.updateFonds(roleResources, role);
		return ApiResponse.success(HttpStatus.NO_CONTENT);
	}

	/**
	 * 导出角色信息
	 * @param response
	 */
	@ApiOperation("导出角色信息")
	@GetMapping("/exportRole")
	@ResponseBody
	public void exportRole(HttpServletResponse response, @RequestParam("roleIds") List<Long> roleIds) {
		response.setContentType("text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		// roleIds is required: ?roleIds=1,4 binds to [1, 4], and a missing parameter fails binding
		// before this line.
		List<Map<String, Object>> roles = roleService.findByIds(roleIds);
		// Built outside the try block, so a failure while building the workbook propagates
		// unwrapped; only header and stream errors are wrapped below.
		XSSFWorkbook wb = ExcelUtil.createRoleExcel("角色信息", roles);
		try {
			// The download name is the sheet title plus the current time in yyyy-MM-dd HH:mm:ss
			// form.
			ExcelUtil.setResponseHeader(response, "角色信息" + format.format(new Date()));
			OutputStream os = response.getOutputStream();
			wb.write(os);
			os.flush();
			os.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sole constructor, through which Spring injects RoleService.
	 */
	public RoleController(RoleService roleService) {
		this.roleService = roleService;
	}
}
