/*
 * Reads and updates the per-grid detail rows of a stocktake bill; each row holds the grid's state
 * and its on-shelf, error-shelf and error-order counts. Per-bill aggregates come from
 * findIncompleteNumByBillId, which counts rows whose state is not 3, and from three SUM queries
 * over the count columns. The listing queries add floor and region names in grid_code order,
 * either paged or whole. findAllByBillIdAndShelfIdAndGridShelf narrows a bill to one shelf, with
 * grid level and facing as optional filters. updateStateByBillState sets one state on all details
 * of a bill and is marked @Transactional.
 */
package com.norteMex.modules.stocktake.repository;

import com.norteMex.modules.stocktake.domain.StocktakeTaskDetails;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * The SUM queries return null, not 0, when the bill has no details. findIncompleteNumByBillId
 * skips rows whose state is NULL, and it also returns 0 for a bill with no details. In
 * findGridCodeByCameraId the bill check sits inside the subquery but refers to the outer row, so
 * it still limits results to that bill. The two listing queries use inner joins, so details
 * without a matching floor or region row are left out. findAllByBillIdAndShelfIdAndGridShelf
 * compares its billId argument with stock_bill, not bill_id, and lists the newest updates first.
 */
public interface StocktakeTaskDetailsRepository extends JpaRepository<StocktakeTaskDetails, String>, JpaSpecificationExecutor<StocktakeTaskDetails> {


    /**
     * 根据摄像机Id获取格口号
     *
     * @param cameraId
     * @param billId   盘点单
     * @return
     */
    @Query(value = "select std.grid_code from stocktake_task_details std where std.grid_id in " +
            "(select grid.id from bookshelf_grid grid where grid.camera_id = ?1 and std.bill_id = ?2)",nativeQuery = true)
    List<String> findGridCodeByCameraId(String cameraId,String billId);

    /**
     * 通过条码读取结果赋值盘点详情
     * @param fondsId
     * @param stockBill
     * @param gridId
     * @return
     */
    @Query(value = "select * from stocktake_task_details std where std.fonds_id = ?1 and std.grid_id = ?3 and bill_id = " +
            "(select bill.id from stocktake_task_bill bill where bill.fonds_id = ?1 and bill.stock_bill = ?2 limit 0,1) limit 0,1",
            nativeQuery = true)
    StocktakeTaskDetails findDetailsByResult(Integer fondsId, String stockBill, String gridId);


    /**
     * 根据盘点单号统计未完成格口
     * @param billId
     * @return
     */
    @Query(value = "select count(1) from stocktake_task_details where bill_id = ?1 and state != 3",nativeQuery = true)
    Integer findIncompleteNumByBillId(String billId);

    /**
     * 获取整个单据的在架统计
     * @param billId
     * @return
     */
    @Query(value = "select sum(on_shelf_num) from stocktake_task_details where bill_id = ?1 ",nativeQuery = true)
    Integer getOnShelfNumTotal(String billId);

    /**
     * 获取整个单据错架统计
     * @param billId
     * @return
     */
    @Query(value = "select sum(error_shelf_num) from stocktake_task_details where bill_id = ?1 ",nativeQuery = true)
    Integer getErrorShelfNumTotal(String billId);

    /**
     * 获取整个单据错序统计
     * @param billId
     * @return
     */
    @Query(value = "select sum(error_order_num) from stocktake_task_details where bill_id = ?1 ",nativeQuery = true)
    Integer getErrorOrderNumTotal(String billId);

    /**
     * 分页获取盘点单详情
     * @param billId 盘点单ID
     * @param pageable 分页封装
     * @return
     */
    @Query(value = "select std.id,std.bill_id billId,std.floor_id as floorId,std.region_id as regionId,std.shelf_id as shelfId,lf.floor_name as floorName," +
            "std.grid_id as gridId,std.grid_name as gridName,std.grid_code as gridCode,std.on_shelf_num as onShelfNum," +
            "lr.region_name as regionName,std.error_shelf_num as errorShelfNum,std.error_shelf_probo as errorShelfProbo," +
            "std.error_order_num as errorOrderNum,std.error_order_probo as errorOrderProbo,std.state,std.details_remarks as detailsRemarks from stocktake_task_details std " +
            "inner join library_floor lf on std.floor_id = lf.id " +
            "inner join library_region lr on std.region_id = lr.id " +
            "where std.bill_id = ?1 order by std.grid_code asc" ,
            countQuery = "select count(1) from stocktake_task_details std " +
                         "inner join library_floor lf on std.floor_id = lf.id " +
                         "inner join library_region lr on std.region_id = lr.id " +
                         "where std.bill_id = ?1",nativeQuery = true)
    Page<Map<String, Object>> findAllByBillId(String billId, Pageable pageable);

    /**
     * 获取盘点单所有详情
     *
     * @param billId
     * @return
     */
    @Query(value = "select std.id,std.bill_id billId,std.floor_id as floorId,std.region_id as regionId,std.shelf_id as shelfId,lf.floor_name as floorName," +
            "std.grid_id as gridId,std.grid_name as gridName,std.grid_code as gridCode,std.on_shelf_num as onShelfNum," +
            "lr.region_name as regionName,std.error_shelf_num as errorShelfNum,std.error_shelf_probo as errorShelfProbo," +
            "std.error_order_num as errorOrderNum,std.error_order_probo as errorOrderProbo,std.state,std.details_remarks as detailsRemarks from stocktake_task_details std " +
            "inner join library_floor lf on std.floor_id = lf.id " +
            "inner join library_region lr on std.region_id = lr.id " +
            "where std.bill_id = ?1 order by std.grid_code asc" ,
            countQuery = "select count(1) from stocktake_task_details std " +
                         "inner join library_floor lf on std.floor_id = lf.id " +
                         "inner join library_region lr on std.region_id = lr.id " +
                         "where std.bill_id = ?1",nativeQuery = true)
    List<Map<String, Object>> findDetailsAllByBillId(String billId);

    /**
     * 根据盘点单号获取所有数据
     * @param billId
     * @return
     */
    @Query(value = "select * from stocktake_task_details where bill_id = ?1",nativeQuery = true)
    List<StocktakeTaskDetails> findAllByBillId(String billId);

    /**
     * 根据盘点单状态，更新该盘点单下所有详情情况
     * 1 未盘
     * 2 盘点中
     * 3 完成
     * @param billId 盘点单主键
     * @param state  状态
     */
    @Transactional
    @Modifying
    @Query(value = "update stocktake_task_details set state = ?2 where bill_id = ?1 ",nativeQuery = true)
    void updateStateByBillState(String billId, Integer state);

    /**
     * 查询盘点格口的结果
     *
     * @param billId  盘点单号
     * @param shelfId
     * @param shelf
     * @param toward
     * @return
     */
    @Query(value = "select std.id,std.fonds_id as fondsId,std.bill_id as billId,bill.stock_bill as stockBill,std.floor_id as floorId,std.region_id as regionId," +
            "std.shelf_id as shelfId,std.grid_id as gridId,std.grid_name as gridName," +
            "std.state,std.grid_code as gridCode,std.on_shelf_num as onShelfNum,std.error_shelf_num as errorShelfNum,std.update_by as updateBy," +
            "std.error_shelf_probo as errorShelfProbo,std.error_order_num as errorOrderNum,std.error_order_probo as errorOrderProbo," +
            "std.details_remarks as detailsRemarks,std.create_by as createBy,std.create_time as createTime,std.update_time as updateTime " +
            "from stocktake_task_details std " +
            "inner join stocktake_task_bill bill on std.bill_id = bill.id " +
            "inner join bookshelf_grid grid on std.grid_id = grid.id " +
            "where bill.stock_bill = ?1 and std.shelf_id = ?2 and if(?3 is null,1=1,grid.grid_shelf = ?3) " +
            "and if(?4 is null,1=1,grid.toward = ?4)" +
            "order by std.update_time desc",nativeQuery = true)
    List<Map<String, Object>> findAllByBillIdAndShelfIdAndGridShelf(String billId, String shelfId, String gridShelf, Integer toward);
}
