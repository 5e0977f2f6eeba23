/*
 * Holds the fields of a stocktake task, including its timer type, interval and start and end
 * timestamps. It is a plain bean with getters and setters and no checks, so any unset field is
 * null.
 */
package com.norteMex.modules.stocktake.service.dto;

import java.sql.Timestamp;

public class StocktakeTaskDTO {

    private String id;

    //任务名称
    private String taskName;

    //任务类型
    private String taskType;

    //任务所属库区，可为空
    private String regionId;

    //任务说明
    private String explain;

    //定时类型：1单次、2每天、3每周、4每月
    private Integer timertype;

    //时间间隔
    private String timeInterval;

    //开始日期
    private Timestamp startTime;

    //结束时间
    private Timestamp endTime;

    //状态：1启用、2禁用
    private Integer status;


    public String getId() {
        return this.id;
    }

    public String getTaskName() {
        return this.taskName;
    }

    public String getTaskType() {
        return this.taskType;
    }

    public String getRegionId() {
        return this.regionId;
    }

    public String getExplain() {
        return this.explain;
    }

    /**
     * timertype is not checked against the listed values, so any integer or null can be stored.
     */
    public Integer getTimertype() {
        return this.timertype;
    }

    /**
     * timeInterval is kept as text, and this class neither parses it nor relates it to timertype.
     */
    public String getTimeInterval() {
        return this.timeInterval;
    }

    /**
     * Timestamp is mutable and the getter returns the stored instance, so changing the returned
     * object changes this DTO. The same holds for endTime.
     */
    public Timestamp getStartTime() {
        return this.startTime;
    }

    public Timestamp getEndTime() {
        return this.endTime;
    }

    /**
     * status is a nullable Integer with no check that it is 1 or 2.
     */
    public Integer getStatus() {
        return this.status;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setTaskName(final String taskName) {
        this.taskName = taskName;
    }

    public void setTaskType(final String taskType) {
        this.taskType = taskType;
    }

    public void setRegionId(final String regionId) {
        this.regionId = regionId;
    }

    public void setExplain(final String explain) {
        this.explain = explain;
    }

    public void setTimertype(final Integer timertype) {
        this.timertype = timertype;
    }

    public void setTimeInterval(final String timeInterval) {
        this.timeInterval = timeInterval;
    }

    public void setStartTime(final Timestamp startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(final Timestamp endTime) {
        this.endTime = endTime;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }
}
