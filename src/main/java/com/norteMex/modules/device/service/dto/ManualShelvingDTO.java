/*
 * Holds a list of ids and one grid id.
 */
package com.norteMex.modules.device.service.dto;

import java.util.List;

public class ManualShelvingDTO {

    /**
     * These fields have no access modifier, so same-package code can read or write them without
     * the accessors.
     */
    List<String> ids;
    String gridId;

    public List<String> getIds() {
        return ids;
    }

    public String getGridId() {
        return gridId;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public void setGridId(String gridId) {
        this.gridId = gridId;
    }
}
