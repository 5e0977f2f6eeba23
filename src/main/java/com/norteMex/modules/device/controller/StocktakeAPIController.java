/*
 * Gives third-party visual stocktake clients read access under /api/stocktakeAPI to the library
 * layout. It covers floors by institution code down to regions, shelves and shelf grids, plus the
 * cameras linked to a grid. Each handler passes its query parameter straight to a service and
 * wraps the result in a success response. The layout handlers call the same service methods as the
 * query-terminal controller.
 */
package com.norteMex.modules.device.controller;

import com.norteMex.annotaion.rest.AnonymousGetMapping;
import com.norteMex.modules.device.service.BookShelfService;
import com.norteMex.modules.device.service.DeviceInfoService;
import com.norteMex.modules.device.service.LibraryFloorService;
import com.norteMex.modules.device.service.LibraryRegionService;
import com.norteMex.utils.ApiResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "视觉盘点提供第三方接口")
@RequestMapping("/api/stocktakeAPI")
public class StocktakeAPIController {

    private final LibraryFloorService libraryFloorService;
    private final LibraryRegionService libraryRegionService;
    private final BookShelfService bookShelfService;
    /**
     * Used only by the camera lookup.
     */
    private final DeviceInfoService deviceInfoService;

    @ApiOperation("根据机构代码获取楼层列表")
    @AnonymousGetMapping(value = "/getLibraryFloorListByFondsNo")
    public ApiResponse<Object> getLibraryFloorListByFondsNo(String fondsCode) {
        return ApiResponse.success(libraryFloorService.getLibraryFloorListByFondsNo(fondsCode));
    }
    @ApiOperation("根据楼层获取区域列表")
    @AnonymousGetMapping(value = "/getRegionListByFloorId")
    public ApiResponse<Object> getRegionListByFloorId(String floorId) {
        // Same region-by-floor lookup the query-terminal endpoint uses.
        return ApiResponse.success(libraryRegionService.getRegionAllByFloor(floorId));
    }
    @ApiOperation("根据楼层获取区域列表")
    @AnonymousGetMapping(value = "/getShelfListByRegionId")
    public ApiResponse<Object> getShelfListByRegionId(String regionId) {
        return ApiResponse.success(bookShelfService.getShelfAllByRegionId(regionId));
    }
    @ApiOperation("根据书架查看所有层架位(参与盘点)")
    @AnonymousGetMapping(value = "/getShelfGridAllByShelfId")
    public ApiResponse<Object> getShelfGridAllByShelfId(String shelfId) {
        return ApiResponse.success(bookShelfService.getShelfGridAllByShelfId(shelfId));
    }
    @ApiOperation("根据书架查看所有层架位")
    @AnonymousGetMapping(value = "/getShelfGridAllByShelfIdText")
    public ApiResponse<Object> getShelfGridAllByShelfIdText(String shelfId) {
        // Unlike the query-terminal version, this endpoint accepts no toward parameter and always
        // passes null for it.
        return ApiResponse.success(bookShelfService.getShelfGridAllByShelfIdText(shelfId, null));
    }
    @ApiOperation("根据层架位查看对应摄像头信息")
    @AnonymousGetMapping(value = "/getCameraAllByGridId")
    public ApiResponse<Object> getCameraAllByGrid(String GridId) {
        // The grid id from the query string is forwarded unchanged, and whatever camera data the
        // service returns is sent back as the payload.
        return ApiResponse.success(deviceInfoService.getCameraAllByGrid(GridId));
    }

    /**
     * Constructor injection of the four services, one field each.
     */
    public StocktakeAPIController(LibraryFloorService libraryFloorService, LibraryRegionService libraryRegionService, BookShelfService bookShelfService, DeviceInfoService deviceInfoService) {
        this.libraryFloorService = libraryFloorService;
        this.libraryRegionService = libraryRegionService;
        this.bookShelfService = bookShelfService;
        this.deviceInfoService = deviceInfoService;
    }

}
