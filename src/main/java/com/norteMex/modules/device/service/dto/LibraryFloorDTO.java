/*
 * Mutable bean for one floor: id, name, description and map, all strings with plain getters and
 * setters that store and return values unchanged and start null.
 */
package com.norteMex.modules.device.service.dto;

/**
 * <p>
 * 图书馆楼层信息
 * </p>
 *
 */
public class LibraryFloorDTO {

    private String id;
    private String floorName;
    private String floorDescription;
    /**
     * floorMap is held as an opaque string; this class neither loads nor checks it.
     */
    private String floorMap;

    public String getId() {
        return id;
    }

    public String getFloorName() {
        return floorName;
    }

    public String getFloorDescription() {
        return floorDescription;
    }

    public String getFloorMap() {
        return floorMap;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public void setFloorDescription(String floorDescription) {
        this.floorDescription = floorDescription;
    }

    public void setFloorMap(String floorMap) {
        this.floorMap = floorMap;
    }
}
