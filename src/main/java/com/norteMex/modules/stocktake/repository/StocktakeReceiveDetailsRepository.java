/*
 * Turns the grid code reported by a stocktake device into a grid ID, scoped to one bill and fonds.
 */
package com.norteMex.modules.stocktake.repository;

import com.norteMex.modules.stocktake.domain.StocktakeReceiveDetails;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * The subquery picks one bill by stock_bill (?1) and fondsId (?3), so the parameter order differs
 * from the placeholder order. The outer query then takes one grid_id with that grid code (?2). No
 * match gives null, and when several rows match, no ordering decides which one is used.
 */
public interface StocktakeReceiveDetailsRepository extends JpaRepository<StocktakeReceiveDetails, String>, JpaSpecificationExecutor<StocktakeReceiveDetails> {

    /**
     * 根据盘点单号和格口号找到格口ID
     *
     * @param stockBill  盘点单号
     * @param gridCode   智能盘点设备传过来的格口号
     * @param fondsId    全宗
     * @return
     */
    @Query(value = "select grid_id from stocktake_task_details t where t.bill_id = " +
            "(select bill.id from stocktake_task_bill bill where bill.stock_bill = ?1 and bill.fonds_id = ?3 limit 0,1) and t.grid_code = ?2 limit 0,1",nativeQuery = true)
    String findGridByBillIdAndGridCode(String stockBill, String gridCode,Integer fondsId);
}
