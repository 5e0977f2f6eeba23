/*
 * Serves the stocktake plan list and export, builds new bill numbers, lists enabled plans that
 * have not expired, and clears next_execute on expired ones. The three listing queries share one
 * projection. In it, plan is a fixed label for timer_type 1; otherwise it is time_interval with
 * each digit 1 to 7 replaced by the weekday name from Monday to Sunday, so "1,3" becomes Monday
 * and Wednesday. Plans with a next_execute sort first, earliest first, and those without one sort
 * last. Times come back preformatted as yyyy-MM-dd HH:mm:ss text.
 */
package com.norteMex.modules.stocktake.repository;

import com.norteMex.modules.stocktake.domain.StocktakeTask;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface StocktakeTaskRepository extends JpaRepository<StocktakeTask, String>, JpaSpecificationExecutor<StocktakeTask> {


    /**
     * 盘点计划列表
     *
     * @param fondsId  全宗号
     * @param taskName 计划名称
     * @param status   状态 1开启 0 停用
     * @param pageable 分页封装
     * @return
     */
    @Query(value = "select task.id,task.task_name as taskName,task.task_type as taskType," +
            "region.region_name as regionName,task.status,task.timer_type as timerType," +
            "task.time_interval as timeInterval,task.region_id as regionId," +
            "if(task.timer_type = 1,'单次'," +
            "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(task.time_interval," +
            "'1','星期一'),'2','星期二'),'3','星期三')," +
            "'4','星期四'),'5','星期五'),'6','星期六'),'7','星期日'))" +
            " as plan," +
            "DATE_FORMAT(task.start_time, '%Y-%m-%d %H:%i:%s') as startTime," +
            "DATE_FORMAT(task.end_time, '%Y-%m-%d %H:%i:%s') as endTime," +
            "DATE_FORMAT(task.next_execute, '%Y-%m-%d %H:%i:%s') as nextExecute," +
            "DATE_FORMAT(task.last_execute, '%Y-%m-%d %H:%i:%s') as lastExecute " +
            "from stocktake_task task " +
            "inner join library_region region on task.region_id = region.id " +
            "where task.fonds_id = ?1 " +
            "and if(?2 is null,1=1,task.task_name like ?2) " +
            "and if(?3 is null,1=1,task.status = ?3) " +
            "order by task.next_execute is null,task.next_execute asc " ,
            countQuery = "select count(1) from stocktake_task task " +
                    "where task.fonds_id = ?1 " +
                    "and if(?2 is null,1=1,task.task_name like ?2) " +
                    "and if(?3 is null,1=1,task.status = ?3) ",nativeQuery = true)
    Page<Map<String, Object>> initStockTaskList(Integer fondsId, String taskName, Integer status,Pageable pageable);


    /**
     * 根据全宗获取盘点计划列表
     * @param fondsId
     * @return
     */
    @Query(value = "select task.id,task.task_name as taskName,task.task_type as taskType," +
            "region.region_name as regionName,task.status,task.timer_type as timerType," +
            "task.time_interval as timeInterval,task.region_id as regionId," +
            "if(task.timer_type = 1,'单次'," +
            "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(task.time_interval," +
            "'1','星期一'),'2','星期二'),'3','星期三')," +
            "'4','星期四'),'5','星期五'),'6','星期六'),'7','星期日'))" +
            " as plan," +
            "DATE_FORMAT(task.start_time, '%Y-%m-%d %H:%i:%s') as startTime," +
            "DATE_FORMAT(task.end_time, '%Y-%m-%d %H:%i:%s') as endTime," +
            "DATE_FORMAT(task.next_execute, '%Y-%m-%d %H:%i:%s') as nextExecute," +
            "DATE_FORMAT(task.last_execute, '%Y-%m-%d %H:%i:%s') as lastExecute " +
            "from stocktake_task task " +
            "inner join library_region region on task.region_id = region.id " +
            "where task.fonds_id = ?1 " +
            "order by task.next_execute is null,task.next_execute asc ",
            nativeQuery = true)
    List<Map<String, Object>> exportStockTask(Integer fondsId);

    /**
     * 根据计划id列表获取盘点计划列表
     * @param taskIds 盘点计划id
     * @return
     */
    @Query(value = "select task.id,task.task_name as taskName,task.task_type as taskType," +
            "region.region_name as regionName,task.status,task.timer_type as timerType," +
            "task.time_interval as timeInterval,task.region_id as regionId," +
            "if(task.timer_type = 1,'单次'," +
            "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(task.time_interval," +
            "'1','星期一'),'2','星期二'),'3','星期三')," +
            "'4','星期四'),'5','星期五'),'6','星期六'),'7','星期日'))" +
            " as plan," +
            "DATE_FORMAT(task.start_time, '%Y-%m-%d %H:%i:%s') as startTime," +
            "DATE_FORMAT(task.end_time, '%Y-%m-%d %H:%i:%s') as endTime," +
            "DATE_FORMAT(task.next_execute, '%Y-%m-%d %H:%i:%s') as nextExecute," +
            "DATE_FORMAT(task.last_execute, '%Y-%m-%d %H:%i:%s') as lastExecute " +
            "from stocktake_task task " +
            "inner join library_region region on task.region_id = region.id " +
            "where task.id in ?1 " +
            "order by task.next_execute is null,task.next_execute asc ",
            nativeQuery = true)
    List<Map<String, Object>> exportStockTask(List<String> taskIds);

    /**
     * 获取最新盘点单号
     * @return
     */
    @Query(value = "select CONCAT ('PD',DATE_FORMAT(now(), '%Y%m%d'),RIGHT(CONCAT('000' , ifnull(max(SUBSTR(stock_bill, LENGTH(CONCAT('PD',DATE_FORMAT(now(), '%Y%m%d'))) + 1,3)) + 1, 1)), 3)) AS stockBill from stocktake_task_bill where SUBSTR(stock_bill, 3, 8)=substr(DATE_FORMAT(now(),'%Y%m%d') , 1, 8) " +
            "and fonds_id = ?1",
               nativeQuery = true)
    String getNewStockBill(Integer fondsId);

    /**
     * 获取启用的任务列表
     * @return
     */
    @Query(value = "select * from stocktake_task where status = 1 " +
            "and if(end_time is null,1=1,end_time > now())",
    nativeQuery = true)
    List<StocktakeTask> runStockTaskList();

    /**
     * 清空已过期任务的next_execute字段
     */
    @Modifying
    @Query(value = "update stocktake_task set next_execute = null where end_time is not null and end_time < now()",nativeQuery = true)
    void clearNextExecute();
}
