/*
 * Reads shelving log records as untyped row maps through native MySQL queries, each limited to one
 * fonds id. The first two queries share their columns, joins and filters. One is paged with its
 * own count query and one is unpaged for export, so a change to the joins or WHERE clause must be
 * made in all three SQL strings to keep page totals and exports in line with the page. The last
 * two rank books and grid locations by their number of ud_type 2 rows, up to a caller-given limit.
 */
package com.norteMex.modules.stocktake.repository;

import com.norteMex.modules.stocktake.domain.UpDownShelfLog;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * 上下架记录操作接口
 */
public interface UpDownShelfLogRepository extends JpaRepository<UpDownShelfLog, String>, JpaSpecificationExecutor<UpDownShelfLog> {
    /**
     * Each optional filter is written as MySQL IF(param is null, 1=1, condition), so a null
     * argument drops that filter rather than comparing against NULL. The keyword goes to LIKE
     * exactly as given, so the caller adds the wildcards: '%A12%' matches rows whose comma-joined
     * book name, sortmark, barcode, floor, region and grid names contain A12, and concat_ws skips
     * null parts. Left joins keep log rows with no matching grid, or whose shelf has another
     * fonds, with null location columns. createTime is returned as yyyy-MM-dd HH:mm:ss text.
     */
    @Query(nativeQuery = true, countQuery = "select count(1) from up_down_shelf_log log " +
            "left join bookshelf_grid grid on log.actual_location = grid.grid_code " +
            "left join bookshelf shelf on grid.shelf_id = shelf.id and shelf.fonds_id = log.fonds_id " +
            "left join library_floor lf on shelf.floor_id = lf.id " +
            "left join library_region lr on shelf.region_id = lr.id " +
            "where log.fonds_id = ?1 and if(?2 is null,1=1,log.ud_type = ?2) and if(?3 is null,1=1,log.ud_way = ?3) and if(?4 is null,1=1,concat_ws(',',log.book_name,log.sortmark,log.barcode,lf.floor_name,lr.region_name,grid.grid_name) like ?4) and if(?5 is null,1=1,log.create_time >= ?5) and if(?6 is null,1=1,log.create_time <= ?6) ",
        value = "select log.id,log.ud_type as udType,log.ud_way as udWay,log.book_name as bookName,log.sortmark,log.barcode," +
                "lf.floor_name as floorName,lr.region_name as regionName,grid.grid_name as gridName,grid.grid_code as gridCode," +
                "log.bill_no as billNo,log.create_by as createBy,DATE_FORMAT(log.create_time, '%Y-%m-%d %H:%i:%s') as createTime " +
                "from up_down_shelf_log log " +
                "left join bookshelf_grid grid on log.actual_location = grid.grid_code left join bookshelf shelf on grid.shelf_id = shelf.id and shelf.fonds_id = log.fonds_id " +
                "left join library_floor lf on shelf.floor_id = lf.id left join library_region lr on shelf.region_id = lr.id " +
                "where log.fonds_id = ?1 and if(?2 is null,1=1,log.ud_type = ?2) and if(?3 is null,1=1,log.ud_way = ?3) and if(?4 is null,1=1,concat_ws(',',log.book_name,log.sortmark,log.barcode,lf.floor_name,lr.region_name,grid.grid_name) like ?4) and if(?5 is null,1=1,log.create_time >= ?5) and if(?6 is null,1=1,log.create_time <= ?6) order by log.create_time desc ")
    Page<Map<String,Object>> initUpDownShelfLog(Integer fondsId, Integer udType, Integer udWay, String keyword, String startTime, String endTime, Pageable pageable);

    /**
     * Returns the same rows in the same order as the paged query, but with no count or limit, so
     * the whole filtered result for the fonds comes back in one list.
     */
    @Query(nativeQuery = true, value = "select log.id,log.ud_type as udType,log.ud_way as udWay,log.book_name as bookName,log.sortmark,log.barcode," +
            "lf.floor_name as floorName,lr.region_name as regionName,grid.grid_name as gridName,grid.grid_code as gridCode," +
            "log.bill_no as billNo,log.create_by as createBy,DATE_FORMAT(log.create_time, '%Y-%m-%d %H:%i:%s') as createTime " +
            "from up_down_shelf_log log " +
            "left join bookshelf_grid grid on log.actual_location = grid.grid_code left join bookshelf shelf on grid.shelf_id = shelf.id and shelf.fonds_id = log.fonds_id " +
            "left join library_floor lf on shelf.floor_id = lf.id left join library_region lr on shelf.region_id = lr.id " +
            "where log.fonds_id = ?1 and if(?2 is null,1=1,log.ud_type = ?2) and if(?3 is null,1=1,log.ud_way = ?3) and if(?4 is null,1=1,concat_ws(',',log.book_name,log.sortmark,log.barcode,lf.floor_name,lr.region_name,grid.grid_name) like ?4) and if(?5 is null,1=1,log.create_time >= ?5) and if(?6 is null,1=1,log.create_time <= ?6) order by log.create_time desc ")
    List<Map<String, Object>> exportUpDownShelfLog(Integer fondsId, Integer udType, Integer udWay, String keyword, String startTime, String endTime);

    /**
     * Because of the inner joins, only ud_type 2 logs whose actual_location matches a grid on an
     * existing shelf are counted. Rows are grouped by book_rec_no and the top ?6 by count are kept
     * before joining book_basics for the title. A book missing from book_basics is dropped, so
     * with a limit of 10 and two such books at most 8 rows return. The floor, region, shelf and
     * grid filters are skipped when null.
     */
    @Query(nativeQuery = true, value = "select bb.book_rec_no as bookRecNo,bb.title,t.downNum from book_basics bb inner join (select book_rec_no,count(book_rec_no) as downNum from up_down_shelf_log log inner join bookshelf_grid grid on log.actual_location = grid.grid_code inner join bookshelf shelf on grid.shelf_id = shelf.id where log.fonds_id = ?1 and ud_type = 2 and if(?2 is null,1=1,shelf.floor_id = ?2) and if(?3 is null,1=1,shelf.region_id = ?3) and if(?4 is null,1=1,shelf.id = ?4) and if(?5 is null,1=1,grid.id = ?5) group by book_rec_no order by count(book_rec_no) desc limit 0,?6) t on t.book_rec_no = bb.book_rec_no")
    List<Map<String, Object>> initHotBookList(Integer fondsId, String floorId, String regionId, String shelfId, String gridId, Integer limit);

    /**
     * Counts ud_type 2 rows per grid code together with its grid name, shelf id and region id, and
     * keeps the top ?4 by count. It then joins region and floor to add floorName, regionName and
     * regionMap beside every grouped column. A grid whose region or floor row is missing is left
     * out, so the list can be shorter than the limit.
     */
    @Query(nativeQuery = true, value = "select lf.floor_name as floorName,lr.region_name as regionName,lr.region_map as regionMap,t.* from library_region lr inner join library_floor lf on lr.floor_id = lf.id inner join " +
            "(select actual_location,grid.grid_name,grid.shelf_id,shelf.region_id,count(actual_location) as downNum from up_down_shelf_log log " +
            "inner join bookshelf_grid grid on log.actual_location = grid.grid_code inner join bookshelf shelf on grid.shelf_id = shelf.id where log.fonds_id = ?1 and ud_type = 2 and if(?2 is null,1=1,shelf.floor_id = ?2) and if(?3 is null,1=1,shelf.region_id = ?3) " +
            "group by log.actual_location,grid.grid_name,grid.shelf_id,shelf.region_id order by count(actual_location) desc limit 0,?4) t on lr.id = t.region_id ")
    List<Map<String, Object>> initHotShelfList(Integer fondsId, String floorId, String regionId, Integer limit);
}
