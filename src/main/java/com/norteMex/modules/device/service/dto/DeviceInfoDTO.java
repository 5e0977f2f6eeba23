/*
 * Mutable bean for one device record: location ids, a type code, naming fields, network addresses,
 * login fields and remarks, each with a plain getter and setter that stores or returns the value
 * unchanged. No field is validated or derived from another, so every combination, including all
 * null, is accepted.
 */
package com.norteMex.modules.device.service.dto;

/**
 * <p>
 * 设备信息
 * </p>
 *
 */
public class DeviceInfoDTO {

    private String id;
    /**
     * fondsId is an Integer while the other ids are Strings; it defaults to null, and unboxing it
     * before its setter runs throws NullPointerException.
     */
    private Integer fondsId;
    private String floorId;
    private String regionId;
    private Integer deviceType;
    private String deviceName;
    private String deviveCode;
    private String deviceBrand;
    /**
     * ipv4 and rtsp are free strings; no format or scheme is checked when they are set.
     */
    private String ipv4;
    private String rtsp;
    /**
     * account and password are stored together and returned by their getters exactly as set.
     */
    private String account;
    private String password;
    private String remarks;

    public String getId() {
        return id;
    }

    public Integer getFondsId() {
        return fondsId;
    }

    public String getFloorId() {
        return floorId;
    }

    public String getRegionId() {
        return regionId;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviveCode() {
        return deviveCode;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getIpv4() {
        return ipv4;
    }

    public String getRtsp() {
        return rtsp;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFondsId(Integer fondsId) {
        this.fondsId = fondsId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviveCode(String deviveCode) {
        this.deviveCode = deviveCode;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }

    public void setRtsp(String rtsp) {
        this.rtsp = rtsp;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
