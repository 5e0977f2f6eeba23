/*
 * Serves the /api/device endpoints for managing devices (cameras, per the class description) and
 * binding them to shelf grid positions. Each handler passes its query parameters or selected body
 * fields to DeviceInfoService and returns the result in ApiResponse.success. The write operations
 * (edit, delete, bind) carry @Log. Listing and the unbound-grid lookup accept optional filters
 * that are passed on as received.
 */
package com.norteMex.modules.device.controller;

import com.norteMex.annotation.Log;
import com.norteMex.modules.device.service.BookShelfService;
import com.norteMex.modules.device.service.DeviceInfoService;
import com.norteMex.modules.device.service.dto.DeviceInfoDTO;
import com.norteMex.modules.device.service.dto.DeviceShelfGridDTO;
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

/**
 * @Classname DeviceInfoController
 * @Description 摄像头管理接口
 */
@RestController
@Api(tags = "设备管理")
@RequestMapping("/api/device")
public class DeviceInfoController {

    private final DeviceInfoService deviceInfoService;

    private final BookShelfService bookShelfService;

    /**
     * Both services arrive through the constructor, which Spring uses for injection.
     */
    public DeviceInfoController(final DeviceInfoService deviceInfoService, final BookShelfService bookShelfService) {
        this.deviceInfoService = deviceInfoService;
        this.bookShelfService = bookShelfService;
    }

    @ApiOperation("设备列表")
    @GetMapping(value = "/initDeviceInfoList")
    public ApiResponse<Object> initDeviceInfoList(Integer fondsId,String floorId, String regionId, Integer deviceType, String search, Pageable page) {
        // Fonds, floor, region, device type and search text are passed on as received, any of them
        // possibly null, together with the Pageable that Spring binds from the request.
        return ApiResponse.success(deviceInfoService.initDeviceInfoList(fondsId, floorId, regionId, deviceType, search, page));
    }

    @ApiOperation("通过设备id获取设备详情")
    @GetMapping(value = "/getDeviceById")
    public ApiResponse<Object> getDeviceById(String deviceId) {
        return ApiResponse.success(deviceInfoService.getDeviceById(deviceId));
    }

    @Log("编辑设备")
    @ApiOperation("编辑设备")
    @PostMapping("/editDeviceInfo")
    public ApiResponse<Object> editDeviceInfo(@Validated @RequestBody DeviceInfoDTO dto) {
        // The validated DTO goes to the service whole; which fields it uses for an edit is decided
        // there.
        return ApiResponse.success(deviceInfoService.editDeviceInfo(dto));
    }

    @ApiOperation("获取区域树")
    @GetMapping(value = "/getRegionTree")
    public ApiResponse<Object> getRegionTree() {
        return ApiResponse.success(deviceInfoService.getRegionTree());
    }

    @Log("删除摄像头")
    @ApiOperation("删除摄像头")
    @PostMapping("/delDeviceInfo")
    public ApiResponse<Object> delDeviceInfo(@Validated @RequestBody List<String> ids) {
        return ApiResponse.success(deviceInfoService.delDeviceInfo(ids));
    }

    @ApiOperation("根据条件获取未绑定书架")
    @GetMapping(value = "/getUnboundGrid")
    public ApiResponse<Object> getUnboundGrid(Integer fondsId, String floorId, String regionId, String shelfId, String search) {
        // Lists the grids not bound to a device, narrowed by whichever of the five filters the
        // request supplies.
        return ApiResponse.success(deviceInfoService.getUnboundGrid(fondsId, floorId, regionId, shelfId, search));
    }

    @ApiOperation("根据设备和条件获取已绑定书架")
    @GetMapping(value = "/getBoundGridByDevice")
    public ApiResponse<Object> getBoundGridByDevice(String deviceId, String search) {
        // The grids already bound to one device, optionally narrowed by search text.
        return ApiResponse.success(deviceInfoService.getBoundGridByDevice(deviceId, search));
    }

    @Log("摄像头绑定书架")
    @ApiOperation("摄像头绑定书架")
    @PostMapping("/deviceShelfGridBinding")
    public ApiResponse<Object> deviceShelfGridBinding(@Validated @RequestBody DeviceShelfGridDTO dto) {
        // Only the device id and the list of grid ids from the body reach the service, which
        // performs the binding.
        return ApiResponse.success(deviceInfoService.deviceShelfGridBinding(dto.getDeviceId(), dto.getShelfGridIds()));
    }
}
