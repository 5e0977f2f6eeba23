/*
 * Handles library region management under /api/libraryRegion. It lists regions by floor, fetches
 * details, edits, sorts, saves a marked point and deletes, each by delegating to
 * LibraryRegionService. Only the edit handler adds logic of its own. It normalises the region code
 * to two characters and asks the service whether that code is free before anything is saved.
 */
package com.norteMex.modules.device.controller;

import com.norteMex.annotation.Log;
import com.norteMex.dto.SortDTO;
import com.norteMex.modules.device.service.LibraryRegionService;
import com.norteMex.modules.device.service.dto.LibraryRegionDTO;
import com.norteMex.utils.ApiResponse;
import com.norteMex.utils.StringUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "图书馆区域管理")
@RequestMapping("/api/libraryRegion")
public class LibraryRegionController {

    private final LibraryRegionService libraryRegionService;

    @ApiOperation("图书馆区域列表")
    @GetMapping(value = "/initLibraryRegionList")
    public ApiResponse<Object> initLibraryRegionList(String search, String floorId, Pageable page) {
        // floorId narrows the paged list to one floor, alongside the free-text search.
        return ApiResponse.success(libraryRegionService.initLibraryRegionList(search, floorId, page));
    }
    @ApiOperation("根据楼层获取全部区域")
    @GetMapping(value = "/getRegionAllByFloor")
    public ApiResponse<Object> getRegionAllByFloor(String floorId) {
        return ApiResponse.success(libraryRegionService.getRegionAllByFloor(floorId));
    }
    @ApiOperation("根据楼层id获取区域详细信息")
    @GetMapping(value = "/getLibraryRegionDetails")
    public ApiResponse<Object> getLibraryRegionDetails(String id) {
        return ApiResponse.success(libraryRegionService.getLibraryRegionDetails(id));
    }

    @Log("编辑图书馆区域")
    @ApiOperation("编辑图书馆区域")
    @PostMapping(value = "/editLibraryRegion")
    public ApiResponse<Object> editLibraryRegion(@Validated @RequestBody LibraryRegionDTO dto) {
        String regionCode = dto.getRegionCode();
        // A null or empty code both stop here with code 500 before any service call.
        if (StringUtils.isEmpty(regionCode)) {
            return ApiResponse.error(500, "区域编码不可为空");
        }
        // Codes longer than two characters are rejected, and a one-character code is left-padded,
        // so "7" becomes "07". Two-character codes pass unchanged.
        if (regionCode.length() > 2) {
            return ApiResponse.error(500, "区域编码长度错误");
        } else if (regionCode.length() == 1) {
            dto.setRegionCode("0" + regionCode);
        }
        // The check runs on the padded code, so a submitted "7" is compared as "07". The record id
        // travels with it, and a false answer refuses the edit without saving.
        boolean isok = libraryRegionService.checkRegionCode(dto.getId(), dto.getRegionCode());
        if (isok) {
            return ApiResponse.success(libraryRegionService.editLibraryRegion(dto));
        } else {
            return ApiResponse.error(500, "区域编码已存在，请重新输入区域编码");
        }
    }

    @Log(value = "图书馆区域排序", apiAddress = "/api/libraryRegion/libraryRegionSort")
    @ApiOperation("图书馆区域排序")
    @PostMapping(value = "/libraryRegionSort")
    public ApiResponse<Object> libraryRegionSort(@Validated @RequestBody List<SortDTO> dtos) {
        libraryRegionService.libraryRegionSort(dtos);
        // As with floors, the reply counts the submitted entries rather than anything the service
        // reports.
        return ApiResponse.success(dtos.size());
    }

    @Log("保存区域标注点位")
    @ApiOperation("保存区域标注点位")
    @PostMapping(value = "/saveLibraryRegionSignPoint")
    public ApiResponse<Object> saveLibraryRegionSignPoint(@Validated @RequestBody LibraryRegionDTO dto) {
        // Only the id and sign point are taken from the body, even though the whole DTO goes
        // through validation.
        return ApiResponse.success(libraryRegionService.saveLibraryRegionSignPoint(dto.getId(), dto.getSignPoint()));
    }

    @Log("删除图书馆区域")
    @ApiOperation("删除图书馆区域")
    @PostMapping(value = "/delLibraryRegion")
    public ApiResponse<Object> delLibraryRegion(@Validated @RequestBody List<String> id) {
        // Takes a JSON array of ids, so one request can remove several regions.
        return ApiResponse.success(libraryRegionService.delLibraryRegion(id));
    }


    public LibraryRegionController(LibraryRegionService libraryRegionService) {
        this.libraryRegionService = libraryRegionService;
    }
}
