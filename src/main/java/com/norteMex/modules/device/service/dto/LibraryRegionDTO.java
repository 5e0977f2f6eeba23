/*
 * Mutable bean for one region record: id, floorId, name, code, description, map and signPoint, all
 * strings with unchecked getters and setters.
 */
package com.norteMex.modules.device.service.dto;

/**
 * <p>
 * 图书馆地址区域信息
 * </p>
 *
 */
public class LibraryRegionDTO {

    private String id;
    /**
     * floorId is a free string; nothing here confirms it matches a LibraryFloorDTO id, so a region
     * can hold any floor value, or none.
     */
    private String floorId;
    private String regionName;
    private String regionCode;
    private String regionDescription;
    private String regionMap;
    /**
     * signPoint has the same name and String type as the field in BookShelfDTO, but the two
     * classes share no code and are set independently.
     */
    private String signPoint;

    public String getId() {
        return id;
    }

    public String getFloorId() {
        return floorId;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionDescription() {
        return regionDescription;
    }

    public String getRegionMap() {
        return regionMap;
    }

    public String getSignPoint() {
        return signPoint;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setRegionDescription(String regionDescription) {
        this.regionDescription = regionDescription;
    }

    public void setRegionMap(String regionMap) {
        this.regionMap = regionMap;
    }

    public void setSignPoint(String signPoint) {
        this.signPoint = signPoint;
    }
}
