/*
 * Mutable bean for one shelf grid: an id, a start and end sortmark, a camera id and two boolean
 * flags, each with a getter and setter.
 */
package com.norteMex.modules.device.service.dto;

public class BookShelfGridDTO {

    private String id;
    /**
     * The start and end sortmarks are stored independently, so setting start to "B" and end to "A"
     * is accepted unchanged.
     */
    private String startSortmark;
    private String endSortmark;
    /**
     * The flags are primitive boolean, so they start false and cannot be null; because the getters
     * are isCheck and isOrder, JavaBeans introspection names the properties check and order.
     */
    private boolean isCheck;
    private boolean isOrder;
    private String cameraId;

    public String getId() {
        return id;
    }

    public String getStartSortmark() {
        return startSortmark;
    }

    public String getEndSortmark() {
        return endSortmark;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public boolean isOrder() {
        return isOrder;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStartSortmark(String startSortmark) {
        this.startSortmark = startSortmark;
    }

    public void setEndSortmark(String endSortmark) {
        this.endSortmark = endSortmark;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setOrder(boolean order) {
        isOrder = order;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }
}
