/*
 * Maps one row of the stocktake_task table to a JPA entity describing a timed stocktake task: its
 * organisation, name, type and region, a timer setting with an interval, a start and end window,
 * the next and last run times, and a status. The class only stores values. It runs no scheduling
 * logic, so the next and last run times change only through their setters.
 */
package com.norteMex.modules.stocktake.domain;

import com.norteMex.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "stocktake_task")
public class StocktakeTask extends BaseEntity implements Serializable{
    /**
     * Hibernate's uuid generator fills this string key when the entity is first persisted. A new
     * task is normally saved without setting it.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;
    /**
     * 机构fonds_id
     */
    @Column(name = "fonds_id")
    @ApiModelProperty(value = "机构id")
    private Integer fondsId;
    /**
     * 任务名称
     */
    @Column(name = "task_name")
    @ApiModelProperty(value = "任务名称")
    private String taskName;
    /**
     * 任务类别
     */
    @Column(name = "task_type")
    @ApiModelProperty(value = "任务类别")
    private String taskType;
    /**
     * 所在区域
     */
    @Column(name = "region_id")
    @ApiModelProperty(value="区域id")
    private String regionId;
    /**
     * 说明
     */
    @Column(name = "task_explain")
    @ApiModelProperty(value = "说明")
    private String explain;
    /**
     * 定时类型
     */
    @Column(name = "timer_type")
    @ApiModelProperty(value = "定时类型")
    private Integer timerType;
    /**
     * 间隔
     */
    @Column(name = "time_interval")
    @ApiModelProperty(value = "间隔")
    private String timeInterval;
    /**
     * 开始时间
     */
    @Column(name = "start_time")
    @ApiModelProperty(value = "开始时间")
    private Timestamp startTime;
    /**
     * 结束时间
     */
    @Column(name = "end_time")
    @ApiModelProperty(value = "结束时间")
    private Timestamp endTime;
    /**
     * 下一次执行时间
     */
    @Column(name = "next_execute")
    @ApiModelProperty(value = "下一次时间")
    private Timestamp nextExecute;
    /**
     * 最后执行时间
     */
    @Column(name = "last_execute")
    @ApiModelProperty(value = "最后执行时间")
    private Timestamp lastExecute;
    /**
     * 状态
     */
    @Column(name = "status")
    @ApiModelProperty(value = "状态")
    private Integer status;

    public String getId() {
        return id;
    }

    public Integer getFondsId() {
        return fondsId;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getExplain() {
        return explain;
    }

    public Integer getTimerType() {
        return timerType;
    }

    /**
     * The interval is kept as free text, and nothing here checks or parses it.
     */
    public String getTimeInterval() {
        return timeInterval;
    }

    /**
     * The same mutable Timestamp instance is returned, so changing the returned object changes the
     * entity's state as well.
     */
    public Timestamp getStartTime() {
        return startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    /**
     * This value is neither computed nor checked against the start or end time here.
     */
    public Timestamp getNextExecute() {
        return nextExecute;
    }

    public Timestamp getLastExecute() {
        return lastExecute;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Changing the id changes which row JPA treats this object as.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setFondsId(Integer fondsId) {
        this.fondsId = fondsId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    /**
     * Writes the text that persists to task_explain.
     */
    public void setExplain(String explain) {
        this.explain = explain;
    }

    public void setTimerType(Integer timerType) {
        this.timerType = timerType;
    }

    public void setTimeInterval(String timeInterval) {
        this.timeInterval = timeInterval;
    }

    /**
     * Any Timestamp is accepted, including one after the end time or null.
     */
    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public void setNextExecute(Timestamp nextExecute) {
        this.nextExecute = nextExecute;
    }

    public void setLastExecute(Timestamp lastExecute) {
        this.lastExecute = lastExecute;
    }

    /**
     * Any Integer, including null, is stored without a range check.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }
}
