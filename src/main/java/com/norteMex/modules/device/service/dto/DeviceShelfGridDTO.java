/*
 * Links a device id to shelf grid ids, held both as one string and as a list; the two are
 * independent and nothing requires either to be set.
 */
package com.norteMex.modules.device.service.dto;

import java.util.List;

/**
 * <p>
 * 设备书架格信息
 * </p>
 *
 */
public class DeviceShelfGridDTO {
    private String deviceId;
    private String shelfGridId;
    private List<String> shelfGridIds;

    public String getDeviceId() {
        return deviceId;
    }

    public String getShelfGridId() {
        return shelfGridId;
    }

    public List<String> getShelfGridIds() {
        return shelfGridIds;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setShelfGridId(String shelfGridId) {
        this.shelfGridId = shelfGridId;
    }

    /**
     * The list is kept by reference, not copied, so later changes the caller makes to it show
     * through the getter.
     */
    public void setShelfGridIds(List<String> shelfGridIds) {
        this.shelfGridIds = shelfGridIds;
    }
}
