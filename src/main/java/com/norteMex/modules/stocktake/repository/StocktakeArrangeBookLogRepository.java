/*
 * Reads back the per-book arrangement log of a stocktake for one bill and grid, turning each row
 * into a column map that carries a derived status label.
 */
package com.norteMex.modules.stocktake.repository;

import com.norteMex.modules.stocktake.domain.StocktakeArrangeBookLog;

import java.util.List;
import java.util.Map;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * Rows come back in book_sequence order, keyed by the alias names. The status label is chosen in
 * this order: is_shelf false gives the first label, otherwise is_order false gives the second,
 * otherwise the third. A NULL flag is not "false" to the SQL test, so it falls through to the next
 * check.
 */
public interface StocktakeArrangeBookLogRepository extends JpaRepository<StocktakeArrangeBookLog, String>, JpaSpecificationExecutor<StocktakeArrangeBookLog> {

    /**
     * 通过 盘点单号和格口ID 获取该格所有整架结果集合
     *
     * @param billNo
     * @param gridId
     * @return
     */
    @Query(value = "select id,fonds_id as fondsId,stock_bill as stockBill,grid_id as gridId,grid_code as gridCode," +
            "grid_name as gridName,book_details_id as bookDetailsId,book_rec_no as bookRecNo,isbn,sortmark,book_name as bookName,book_publish as bookPublish," +
            "book_cover as bookCover,book_sequence as bookSequence,is_shelf as isShelf,is_order as isOrder," +
            "if(is_shelf is false,'错架',if(is_order is false,'错序','在架')) as bookStatus from " +
            "stocktake_arrange_book_log where stock_bill = ?1 and grid_id = ?2 order by book_sequence asc",nativeQuery = true)
    List<Map<String, Object>> findAllByBillNoAndGridId(String billNo, String gridId);
}
