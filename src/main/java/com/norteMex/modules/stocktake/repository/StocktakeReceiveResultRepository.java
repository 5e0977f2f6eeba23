/*
 * Looks up the is_goodcut flag recorded for a bill and grid.
 */
package com.norteMex.modules.stocktake.repository;

import com.norteMex.modules.stocktake.domain.StocktakeReceiveResult;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * Only one matching row is read, and no ordering is given, so repeated results for one grid yield
 * whichever row the database returns first. When no row exists the result is null rather than
 * false.
 */
public interface StocktakeReceiveResultRepository extends JpaRepository<StocktakeReceiveResult, String>, JpaSpecificationExecutor<StocktakeReceiveResult> {

    /**
     * 根据盘点单号和格Id获取是否良好
     * @param stockBill 盘点单号
     * @param gridId    格Id
     * @return
     */
    @Query(value = "select is_goodcut from stocktake_receive_result where stock_bill = ?1 and grid_id = ?2 limit 0,1",nativeQuery = true)
    Boolean findIsGoodcutByBillNoAndGridId(String stockBill,String gridId);
}
