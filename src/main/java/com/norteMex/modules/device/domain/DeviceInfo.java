/*
 * Maps one row of device_info to a JPA entity describing a device placed by floor and region. It
 * records the owning fondsId, name, code, type, brand, state, network addresses and login account.
 * Mapping annotations sit on fields, so JPA reads the fields directly, and each accessor copies
 * its value in or out without checks or conversion. Floor and region are referenced by id strings,
 * not JPA associations.
 */
package com.norteMex.modules.device.domain;

import com.norteMex.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

//设备实体类
@Entity
@Table(name = "device_info")
public class DeviceInfo extends BaseEntity implements Serializable {

    /**
     * Assigned by Hibernate's uuid generator on first persist as a 32-character hexadecimal
     * string, independent of deviveCode.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    //所属机构
    @Column(name = "fonds_id")
    @ApiModelProperty(value = "所属机构")
    private Integer fondsId;

    //楼层主键
    @Column(name = "floor_id")
    @ApiModelProperty(value = "楼层主键")
    private String floorId;

    //区域主键
    @Column(name = "region_id")
    @ApiModelProperty(value = "区域主键")
    private String regionId;

    //设备名称
    @Column(name = "device_name")
    @ApiModelProperty(value = "设备名称")
    private String deviceName;

    //设备编号
    @Column(name = "devive_code")
    @ApiModelProperty(value = "设备编号")
    private String deviveCode;

    //设备类型
    @Column(name = "device_type")
    @ApiModelProperty(value = "设备类型")
    private Integer deviceType;

    //设备品牌
    @Column(name = "device_brand")
    @ApiModelProperty(value = "设备品牌")
    private String deviceBrand;

    //设备状态
    @Column(name = "device_state")
    @ApiModelProperty(value = "设备状态")
    private Integer deviceState;

    //ipv4
    @Column(name = "ipv4")
    @ApiModelProperty(value = "ipv4")
    private String ipv4;

    //rtsp
    @Column(name = "rtsp")
    @ApiModelProperty(value = "rtsp")
    private String rtsp;

    //账号
    @Column(name = "account")
    @ApiModelProperty(value = "账号")
    private String account;

    //密码
    @Column(name = "password")
    @ApiModelProperty(value = "密码")
    private String password;

    //备注
    @Column(name = "remarks")
    @ApiModelProperty(value = "备注")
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

    /**
     * Like floorId, this holds a LibraryRegion id by value. The region's own floorId is not
     * cross-checked against this device's floorId.
     */
    public String getRegionId() {
        return regionId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Field and column are both spelled devive, so queries use deviveCode in JPQL and devive_code
     * in native SQL.
     */
    public String getDeviveCode() {
        return deviveCode;
    }

    /**
     * deviceType and deviceState are integer codes with no values defined in this class, so any
     * Integer or null is accepted.
     */
    public Integer getDeviceType() {
        return deviceType;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public Integer getDeviceState() {
        return deviceState;
    }

    /**
     * Kept as a plain string with no format check, so an IPv6 or malformed value is stored exactly
     * as given.
     */
    public String getIpv4() {
        return ipv4;
    }

    /**
     * Holds the stream address as text. The class neither builds it from ipv4, account and
     * password nor keeps it in step with them.
     */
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

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviveCode(String deviveCode) {
        this.deviveCode = deviveCode;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setDeviceState(Integer deviceState) {
        this.deviceState = deviceState;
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
