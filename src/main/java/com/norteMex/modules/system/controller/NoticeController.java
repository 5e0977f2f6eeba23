/*
 * Manages notices under /api/notice: creating them, listing all notices, listing the current
 * user's own notices, and per-user actions such as viewing details, marking all as read and
 * deleting. Each handler delegates to NoticeService, and the mutating calls return only a SUCCESS
 * status. The per-user list takes its user id from SecurityUtils rather than from the request,
 * while the read and delete actions pass a NewsDTO body to the service.
 */
package com.norteMex.modules.system.controller;

import com.norteMex.annotaion.rest.AnonymousGetMapping;
import com.norteMex.modules.system.dto.NewsDTO;
import com.norteMex.modules.system.dto.NoticeDTO;
import com.norteMex.modules.system.service.NoticeService;
import com.norteMex.utils.ApiResponse;
import com.norteMex.utils.SecurityUtils;
import com.norteMex.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.data.domain.Pageable;
import org.springframework.util.ObjectUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 通知controller
 */
@RestController
@Api(tags = "系统：通知管理")
@RequestMapping("/api/notice")
public class NoticeController {

	private final NoticeService noticeService;

	/**
	 * 添加通知信息
	 * @param noticeDto
	 * @return
	 */
	@ApiOperation("添加通知信息")
	@PostMapping("create")
	public ApiResponse<Object> create(@RequestBody NoticeDTO noticeDto) {
		// ObjectUtils.isEmpty is true for null, an empty string or an empty collection or array,
		// so a notice without a target user id is rejected with FAIL and never reaches the
		// service.
		if(!ObjectUtils.isEmpty(noticeDto.getUserId())){
			noticeService.createNotice(noticeDto);
			return ApiResponse.success(ResponseStatus.SUCCESS);
		}

		return ApiResponse.error(ResponseStatus.FAIL);
	}

	/**
	 * 通知列表
	 * @param pageable
	 * @return
	 */
	@ApiOperation("通知列表")
	@AnonymousGetMapping("initNotice")
	public ApiResponse<Object> initNotice(String search, String startTime, String endTime, Integer noticeType, Pageable pageable){
		// Lists notices with no per-user scope; every filter is optional and null when omitted.
		return ApiResponse.success(noticeService.initNotice(search, startTime, endTime, noticeType, pageable));
	}

	/**
	 * 我的通知
	 * @param search
	 * @param startTime
	 * @param endTime
	 * @param unread
	 * @param noticeType
	 * @param pageable
	 * @return
	 */
	@ApiOperation("我的通知")
	@GetMapping("mySystemNotice")
	public ApiResponse<Object> mySystemNotice(String search, String startTime, String endTime, Integer unread, Integer noticeType, Pageable pageable){
		// 当前用户id
		Long userId = SecurityUtils.getCurrentUserId();
		// The user id comes from the security context, so a caller cannot ask for another user's
		// notices through a request parameter.
		return ApiResponse.success(noticeService.mySystemNotice(userId, search, startTime, endTime,
				unread, noticeType, pageable));
	}

	/**
	 * 通知详情
	 * @param dto
	 * @return
	 */
	@ApiOperation("通知详情")
	@PostMapping("initNoticeDetails")
	public ApiResponse<Object> initNoticeDetails(@Validated @RequestBody NewsDTO dto) {
		// Only noticeId is taken from the body; other DTO fields are ignored here.
		return ApiResponse.success(noticeService.initNoticeDetails(dto.getNoticeId()));
	}

	/**
	 * 全部已读
	 * @return
	 */
	@ApiOperation("全部已读")
	@PostMapping("readedAll")
	public ApiResponse<Object> readedAll(@Validated @RequestBody NewsDTO dto) {
		// The whole DTO is passed on, so the fields used to scope the update are chosen inside the
		// service.
		noticeService.readedAll(dto);
		return ApiResponse.success(ResponseStatus.SUCCESS);
	}

	/**
	 * 删除我的系统通知
	 * @param dto
	 * @return
	 */
	@ApiOperation("删除我的系统通知")
	@PostMapping("deleteMySystemNotice")
	public ApiResponse<Object> deleteMySystemNotice(@Validated @RequestBody NewsDTO dto) {
		// Deletes by noticeId alone; no other DTO field is forwarded.
		noticeService.deleteMySystemNotice(dto.getNoticeId());
		return ApiResponse.success(ResponseStatus.SUCCESS);
	}

	/**
	 * 删除全部已读
	 * @param dto
	 * @return
	 */
	@ApiOperation("删除全部已读")
	@PostMapping("deleteAllReaded")
	public ApiResponse<Object> deleteAllReaded(@Validated @RequestBody NewsDTO dto) {
		// Like readedAll, this forwards the full DTO rather than a single id.
		noticeService.deleteAllReaded(dto);
		return ApiResponse.success(ResponseStatus.SUCCESS);
	}

	/**
	 * Sole constructor, through which Spring injects NoticeService.
	 */
	public NoticeController(NoticeService noticeService) {
		this.noticeService = noticeService;
	}
}
