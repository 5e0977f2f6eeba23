/*
 * Exposes library floor management over HTTP under /api/libraryFloor. Each handler delegates to
 * LibraryFloorService and wraps what it returns in a success ApiResponse. The controller keeps no
 * state beyond the injected service. The edit, sort and delete handlers carry the Log annotation,
 * while the list, detail and dropdown reads do not.
 */
package com.norteMex.modules.device.controller;

import com.norteMex.annotation.Log;
import com.norteMex.dto.SortDTO;
import com.norteMex.modules.device.service.LibraryFloorService;
import com.norteMex.modules.device.service.dto.LibraryFloorDTO;
import com.norteMex.utils.ApiResponse;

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
@Api(tags = "图书馆楼层管理")
@RequestMapping("/api/libraryFloor")
public class LibraryFloorController {

    /**
     * Set once by the constructor and shared by every handler.
     */
    private final LibraryFloorService libraryFloorService;

    @ApiOperation("图书馆楼层列表")
    @GetMapping(value = "/initLibraryFloorList")
    public ApiResponse<Object> initLibraryFloorList(String search, Pageable page) {
        // Search text and paging come straight from the query string, so any filtering or page
        // bounds are left to the service.
        return ApiResponse.success(libraryFloorService.initLibraryFloorList(search, page));
    }

    @Log("编辑图书馆楼层")
    @ApiOperation("编辑图书馆楼层")
    @PostMapping(value = "/editLibraryFloor")
    public ApiResponse<Object> editLibraryFloor(@Validated @RequestBody LibraryFloorDTO dto) {
        return ApiResponse.success(libraryFloorService.editLibraryFloor(dto));
    }
    @ApiOperation("根据楼层id获取楼层详细信息")
    @GetMapping(value = "/getLibraryFloorDetails")
    public ApiResponse<Object> getLibraryFloorDetails(String floorId) {
        return ApiResponse.success(libraryFloorService.getLibraryFloorDetails(floorId));
    }
    @Log(value = "图书馆楼层排序", apiAddress = "/api/libraryFloor/libraryFloorSort")
    @ApiOperation("图书馆楼层排序")
    @PostMapping(value = "/libraryFloorSort")
    public ApiResponse<Object> libraryFloorSort(@Validated @RequestBody List<SortDTO> dtos) {
        // The service call runs first, so an exception inside it propagates instead of a count
        // being returned.
        libraryFloorService.libraryFloorSort(dtos);
        // The reply counts the submitted sort entries, not anything reported by the service, so
        // posting three entries yields 3 whenever the call above returns normally.
        return ApiResponse.success(dtos.size());
    }
    @Log("删除图书馆楼层信息")
    @ApiOperation("删除图书馆楼层信息")
    @PostMapping(value = "/delLibraryFloor")
    public ApiResponse<Object> delLibraryFloor(@Validated @RequestBody List<String> id) {
        // The body is a JSON array of ids, so several floors can be removed in one request.
        return ApiResponse.success(libraryFloorService.delLibraryFloor(id));
    }

    @ApiOperation("图书馆楼层下拉列表")
    @GetMapping(value = "/getLibraryFloorListAll")
    public ApiResponse<Object> getLibraryFloorListAll(String search) {
        return ApiResponse.success(libraryFloorService.getLibraryFloorListAll(search));
    }

    /**
     * The single constructor through which the framework supplies the service.
     */
    public LibraryFloorController(LibraryFloorService libraryFloorService) {
        this.libraryFloorService = libraryFloorService;
    }
}
