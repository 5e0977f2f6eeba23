/*
 * Manages stocktake bills per fonds: a waiting queue ordered by lineup, filtered paging for the
 * bill list, and lookups of completed bills (state 3) by shelf or grid. findLineup gives the
 * highest lineup in the fonds regardless of state, or 0 when there is none.
 * findFirstByFondsIdLineup picks the queued (state 1) bill with the smallest lineup, and
 * lineupForward shifts every queued, non-null number down by one. For example, queued lineups 1, 2
 * and 3 become 0, 1 and 2. The IDs from getBillIdByShelfIdAndGridShelf fit the list that
 * getHistoricalStockBill expands into display rows.
 */
package com.norteMex.modules.stocktake.repository;

import com.norteMex.modules.stocktake.domain.StocktakeTaskBill;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * In initStockLogList, each if(?n is null,1=1,...) makes a filter optional. The positions are
 * taskId ?1, fondsId ?2 (always applied), state ?3, stockType ?4, keyword ?5, startTime ?6 and
 * endTime ?7. keyword reaches LIKE unchanged, so any wildcards must come with it, and it is
 * matched against stock_bill and remarks joined by a comma. countQuery repeats the filters and
 * must change along with them. getBillIdByShelfIdAndGridShelf groups by bill ID because the joins
 * repeat a bill per detail and grid. It skips stock types 6 and 7 and returns at most pageSize
 * IDs, newest end_time first.
 */
public interface StocktakeTaskBillRepository extends JpaRepository<StocktakeTaskBill, String>, JpaSpecificationExecutor<StocktakeTaskBill> {


    /**
     * 查询当前最大排队号
     *
     * @return
     */
    @Query(value = "select ifnull(max(lineup),0) from stocktake_task_bill where fonds_id = ?1",nativeQuery = true)
    Integer findLineup(Integer fondsId);

    /**
     * 查询当前排队号最小的单据
     *
     * @return
     */
    @Query(value = "select * from stocktake_task_bill where fonds_id = ?1 and state = 1 order by lineup asc limit 0,1",nativeQuery = true)
    StocktakeTaskBill findFirstByFondsIdLineup(Integer fondsId);

    /**
     * 排队号递进
     *
     * @param fondsId
     */
    @Modifying
    @Query(value = "update stocktake_task_bill set lineup = lineup-1 where state = 1 and lineup is not null and fonds_id = ?1",nativeQuery = true)
    void lineupForward(Integer fondsId);

    /**
     * 根据状态获取所有单据并按队列排序
     *
     * @param state 盘点单状态
     *              1 队列中
     *              2 执行中
     *              3 已完成
     *              0 手动取消
     * @return
     */
    @Query(value = "select * from stocktake_task_bill where fonds_id = ?1 and state = ?2 order by lineup asc",nativeQuery = true)
    List<StocktakeTaskBill> findAllByState(Integer fondsId, Integer state);

    /**
     * 查询所有单据
     *
     * @param taskId 所属计划
     * @param keyword 盘点单号或备注
     * @param stockType 盘点类型
     * @param startTime 盘点开始时间范围起点
     * @param endTime   盘点开始时间范围终点
     * @return
     */
    @Query(value = "select bill.stock_bill as stockBill,bill.id as billId,bill.stock_type as stockType,bill.stock_region as stockRegion,bill.stock_grid_num as stockGridNum," +
            "bill.total_grid_num as totalGridNum,bill.stock_remarks as stockRemarks,bill.start_time as startTime," +
            "bill.end_time as endTime,bill.state from stocktake_task_bill bill " +

            "where bill.fonds_id = ?2 and if(?1 is null,1=1,bill.task_id = ?1) " +
            "and if(?3 is null,1=1,bill.state = ?3) " +
            "and if(?4 is null,1=1,bill.stock_type = ?4) " +
            "and if(?5 is null,1=1,concat_ws(',',bill.stock_bill,bill.stock_remarks) like ?5) " +
            "and if(?6 is null,1=1,bill.start_time >= ?6) " +
            "and if(?7 is null,1=1,bill.start_time <= ?7) " +
            "order by bill.update_time desc",
                countQuery = "select count(1) from stocktake_task_bill bill where bill.fonds_id = ?2 and if(?1 is null,1=1,bill.task_id = ?1) " +
            "and if(?3 is null,1=1,bill.state = ?3) " +
            "and if(?4 is null,1=1,bill.stock_type = ?4) " +
            "and if(?5 is null,1=1,concat_ws(',',bill.stock_bill,bill.stock_remarks) like ?5) " +
            "and if(?6 is null,1=1,bill.start_time >= ?6) " +
            "and if(?7 is null,1=1,bill.start_time <= ?7) ", nativeQuery = true)
    Page<Map<String,Object>> initStockLogList(String taskId, Integer fondsId, Integer state,Integer stockType, String keyword, String startTime, String endTime, Pageable pageable);

    /**
     * 根据书架Id和格口层查询该层其中一个格的所有单号
     * 因为单号不同格口的号一样，先查询到这些单号
     *
     * 注意：过滤掉盘点类型为6、7的单号
     * @param shelfId
     * @param gridShelf
     * @return
     */
    @Query(value = "select t.id from (select bill.id,end_time from stocktake_task_bill bill " +
            "inner join stocktake_task_details billDetails on bill.id = billDetails.bill_id " +
            "inner join bookshelf shelf on billDetails.shelf_id = shelf.id " +
            "inner join bookshelf_grid grid on grid.shelf_id = shelf.id " +
            "where bill.state = 3 and shelf.id = ?1 and grid.grid_shelf = ?2 and bill.stock_type != 6 and bill.stock_type != 7) t " +
            "group by t.id order by t.end_time desc limit 0,?3",nativeQuery = true)
    List<String> getBillIdByShelfIdAndGridShelf(String shelfId, String gridShelf,Integer pageSize);

    /**
     * 根据一组盘点任务ID获取历史盘点数据
     * @return
     */
    @Query(value = "select bill.id,bill.stock_bill as stockBill,bill.stock_type as stockType,bill.stock_region as stockRegion,bill.stock_grid_num as stockGridNum," +
            "bill.total_grid_num as totalGridNum,bill.stock_remarks as stockRemarks,DATE_FORMAT(bill.start_time,'%Y-%m-%d %H:%i') as startTime," +
            "DATE_FORMAT(bill.end_time,'%Y-%m-%d %H:%i') as endTime from stocktake_task_bill bill " +
            "where bill.id in ?1 order by bill.end_time desc ",nativeQuery = true)
    List<Map<String,Object>> getHistoricalStockBill(List<String> historicalBill);

    /**
     * 通过格ID获取最新盘点单
     * @param gridId
     * @return
     */
    @Query(value = "select bill.* from stocktake_task_bill bill inner join stocktake_task_details std on bill.id = std.bill_id " +
            "where bill.state = 3 and std.grid_id = ?1 order by std.create_time desc limit 0,1",nativeQuery = true)
    StocktakeTaskBill getNewBillByGridId(String gridId);
}
