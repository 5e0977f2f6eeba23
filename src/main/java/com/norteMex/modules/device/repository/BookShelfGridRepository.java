/*
 * Spring Data JPA repository over the bookshelf_grid table, mostly native MySQL queries that join
 * each grid to its bookshelf (and, for reports, to library_floor and library_region) to count,
 * list, sum and update grids. Most filters are written as if(?n is null,1=1,cond), so passing null
 * for that argument drops the condition instead of comparing against NULL. Listing queries return
 * rows as maps keyed by the camelCase column aliases and sort by region_code, grid_row, toward,
 * grid_shelf, grid_floor. The update and delete methods are bulk statements that must run inside a
 * caller's transaction.
 */
package com.norteMex.modules.device.repository;

import com.norteMex.modules.device.domain.BookShelfGrid;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * Grids are keyed by a String id; the Specification executor allows criteria queries alongside the
 * fixed native queries declared here.
 */
public interface BookShelfGridRepository extends JpaRepository<BookShelfGrid, String>, JpaSpecificationExecutor<BookShelfGrid> {

    /**
     * Counts a shelf's grids whose grid_shelf is in the given list; toward is optional (null
     * counts both sides), for example shelf S, toward null, [1,2] counts every grid in columns 1
     * and 2 on either side.
     */
    @Query(nativeQuery = true, value = "select count(1) from bookshelf_grid where shelf_id = ?1 and if(?2 is null,1=1,toward = ?2) and grid_shelf in ?3 ")
    Integer countByShelfIdAndTowardAndGridShelfs(String shelfId, Integer toward, List<Integer> gridShelfs);

    /**
     * Counts every grid on every shelf of the region, with no check or sortmark condition.
     */
    @Query(nativeQuery = true, value = "select count(1) from bookshelf_grid grid inner join bookshelf shelf on grid.shelf_id = shelf.id where shelf.region_id = ?1 ")
    Integer countByRegionId(String regionId);

    /**
     * Counts only grids usable for checking: is_check true and both sortmarks non-null and
     * non-empty, since ifnull(x,'') != '' rejects both NULL and ''. Every argument after fondsId
     * is an optional filter that null disables.
     */
    @Query(nativeQuery = true, value = "select count(1) from bookshelf_grid grid inner join bookshelf shelf on grid.shelf_id = shelf.id where shelf.fonds_id = ?1 and ifnull(grid.start_sortmark,'') != '' and ifnull(grid.end_sortmark,'') != '' and grid.is_check is true and if(?2 is null,1=1,shelf.region_id = ?2) and if(?3 is null,1=1,shelf.id = ?3) and if(?4 is null,1=1,grid.toward = ?4) and if(?5 is null,1=1,grid.grid_shelf = ?5) and if(?6 is null,1=1,grid.id = ?6) ")
    Integer countBySearch(Integer fondsId, String regionId, String shelfId, Integer toward, String gridShelf, String gridId);

    /**
     * Same filters as countBySearch without the check and sortmark conditions, so it gives the
     * total grid count that countBySearch narrows down.
     */
    @Query(nativeQuery = true, value = "select count(1) from bookshelf_grid grid inner join bookshelf shelf on grid.shelf_id = shelf.id where shelf.fonds_id = ?1 and if(?2 is null,1=1,shelf.region_id = ?2) and if(?3 is null,1=1,shelf.id = ?3) and if(?4 is null,1=1,grid.toward = ?4) and if(?5 is null,1=1,grid.grid_shelf = ?5) and if(?6 is null,1=1,grid.id = ?6) ")
    Integer getTotalGirdNum(Integer fondsId, String regionId, String shelfId, Integer toward, String gridShelf, String gridId);

    /**
     * Lists the same checkable grids as countBySearch, but its parameters are shifted because
     * there is no toward filter: ?4 is gridShelf and ?5 is gridId. Floor and region ids come from
     * the joined bookshelf row.
     */
    @Query(nativeQuery = true, value = "select grid.id as gridId,grid.shelf_id as shelfId,grid.book_class as bookClass,grid.region_code as regionCode,grid.grid_row as gridRow,grid.toward,grid.grid_shelf as gridShelf,grid.grid_floor as gridFloor,grid.start_sortmark as startSortmark,grid.end_sortmark as endSortmark,grid.is_check as isCheck,grid.is_order as isOrder,grid.camera_id as cameraId,grid.grid_name as gridName,grid.grid_code as gridCode,shelf.floor_id as floorId,shelf.region_id as regionId from bookshelf_grid grid inner join bookshelf shelf on grid.shelf_id = shelf.id where shelf.fonds_id = ?1 and ifnull(grid.start_sortmark,'') != '' and ifnull(grid.end_sortmark,'') != '' and grid.is_check is true and if(?2 is null,1=1,shelf.region_id = ?2) and if(?3 is null,1=1,shelf.id = ?3) and if(?4 is null,1=1,grid.grid_shelf = ?4) and if(?5 is null,1=1,grid.id = ?5) order by region_code asc,grid_row asc,toward asc,grid_shelf asc,grid_floor asc ")
    List<Map<String, Object>> findAllBySearch(Integer fondsId, String regionId, String shelfId, String gridShelf, String gridId);

    /**
     * Toward is compared with plain equality here, so a null toward matches no rows instead of
     * acting as a wildcard. The result also carries the per-grid count and probability statistics.
     */
    @Query(nativeQuery = true, value = "select id,shelf_id as shelfId,book_class as bookClass,region_code as regionCode,grid_row as gridRow,grid_code as gridCode,toward,grid_shelf as gridShelf,grid_floor as gridFloor,start_sortmark as startSortmark,end_sortmark as endSortmark,is_check as isCheck,is_order as isOrder,camera_id as cameraId,grid_name as gridName,on_shelf_num as onShelfNum,error_shelf_num AS errorShelfNum,error_order_num AS errorOrderNum,on_shelf_probo AS onShelfProbo,error_shelf_probo AS errorShelfProbo,error_order_probo AS errorOrderProbo from bookshelf_grid where shelf_id = ?1 and toward = ?2 order by region_code asc,grid_row asc,toward asc,grid_shelf asc,grid_floor asc ")
    List<Map<String, Object>> initShelfGridByShelfId(String shelfId, Integer toward);

    /**
     * Returns one grid column (grid_shelf) of a shelf with floors ascending; toward is optional.
     */
    @Query(nativeQuery = true, value = "select id,shelf_id as shelfId,book_class as bookClass,region_code as regionCode,grid_row as gridRow,toward,grid_shelf as gridShelf,grid_floor as gridFloor,start_sortmark as startSortmark,end_sortmark as endSortmark,is_check as isCheck,is_order as isOrder,camera_id as cameraId,grid_name as gridName,grid_code as gridCode,on_shelf_num as onShelfNum,error_shelf_num AS errorShelfNum,error_order_num AS errorOrderNum,on_shelf_probo AS onShelfProbo,error_shelf_probo AS errorShelfProbo,error_order_probo AS errorOrderProbo from bookshelf_grid where shelf_id = ?1 and if(?2 is null,1=1,toward = ?2) and grid_shelf = ?3 order by region_code asc,grid_row asc,toward asc,grid_shelf asc,grid_floor asc ")
    List<Map<String, Object>> getShelfGridByShelfIdAndGridShelfAsc(String shelfId, Integer toward, String gridShelf);

    /**
     * Identical to the ascending variant except grid_floor sorts descending, so callers choose the
     * floor direction by which method they call.
     */
    @Query(nativeQuery = true, value = "select id,shelf_id as shelfId,book_class as bookClass,region_code as regionCode,grid_row as gridRow,toward,grid_shelf as gridShelf,grid_floor as gridFloor,start_sortmark as startSortmark,end_sortmark as endSortmark,is_check as isCheck,is_order as isOrder,camera_id as cameraId,grid_name as gridName,grid_code as gridCode,on_shelf_num as onShelfNum,error_shelf_num AS errorShelfNum,error_order_num AS errorOrderNum,on_shelf_probo AS onShelfProbo,error_shelf_probo AS errorShelfProbo,error_order_probo AS errorOrderProbo from bookshelf_grid where shelf_id = ?1 and if(?2 is null,1=1,toward = ?2) and grid_shelf = ?3 order by region_code asc,grid_row asc,toward asc,grid_shelf asc,grid_floor desc ")
    List<Map<String, Object>> getShelfGridByShelfIdAndGridShelfDesc(String shelfId, Integer toward, String gridShelf);

    /**
     * Lists grids that have both sortmarks filled; isCheck null returns checked and unchecked
     * grids together, and true or false narrows to one state.
     */
    @Query(nativeQuery = true, value = "select id,shelf_id as shelfId,book_class as bookClass,region_code as regionCode,grid_row as gridRow,toward,grid_shelf as gridShelf,grid_floor as gridFloor,start_sortmark as startSortmark,end_sortmark as endSortmark,is_check as isCheck,is_order as isOrder,camera_id as cameraId,grid_name as gridName,grid_code as gridCode from bookshelf_grid where shelf_id = ?1 and if(?2 is null,1=1,is_check = ?2) and ifnull(start_sortmark,'') != '' and ifnull(end_sortmark,'') != '' order by region_code asc,grid_row asc,toward asc,grid_shelf asc,grid_floor asc ")
    List<Map<String, Object>> getShelfGridAllByShelfId(String shelfId, Boolean isCheck);

    /**
     * All grids of a shelf with statistics, toward optional, with no sortmark or check condition.
     */
    @Query(nativeQuery = true, value = "select id,shelf_id as shelfId,book_class as bookClass,region_code as regionCode,grid_row as gridRow,toward,grid_shelf as gridShelf,grid_floor as gridFloor,start_sortmark as startSortmark,end_sortmark as endSortmark,is_check as isCheck,is_order as isOrder,camera_id as cameraId,grid_name as gridName,grid_code as gridCode,on_shelf_num as onShelfNum,error_shelf_num AS errorShelfNum,error_order_num AS errorOrderNum,on_shelf_probo AS onShelfProbo,error_shelf_probo AS errorShelfProbo,error_order_probo AS errorOrderProbo from bookshelf_grid where shelf_id = ?1 and if(?2 is null,1=1,toward = ?2) order by region_code asc,grid_row asc,toward asc,grid_shelf asc,grid_floor asc ")
    List<Map<String, Object>> getShelfGridAllByShelfIdText(String shelfId, Integer toward);

    /**
     * Grids of a fonds with no camera bound. gridName is used directly with like, so the caller
     * must supply any % wildcards, for example "%A1%"; null skips the name filter.
     */
    @Query(nativeQuery = true, value = "select grid.id as gridId,grid.shelf_id as shelfId,grid.grid_name as gridName from bookshelf shelf inner join bookshelf_grid grid on shelf.id = grid.shelf_id where shelf.fonds_id = ?1 and grid.camera_id is null and if(?2 is null,1=1,shelf.floor_id = ?2) and if(?3 is null,1=1,shelf.region_id = ?3) and if(?4 is null,1=1,shelf.id = ?4) and if(?5 is null,1=1,grid_name like ?5) order by grid.region_code asc,grid.grid_row asc,grid.toward asc,grid.grid_shelf asc,grid.grid_floor asc ")
    List<Map<String, Object>> getUnboundGrid(Integer fondsId, String floorId, String regionId, String shelfId, String gridName);

    /**
     * Grids currently bound to the given camera, optionally narrowed by a like pattern on
     * grid_name that carries its own wildcards.
     */
    @Query(nativeQuery = true, value = "select id as gridId,shelf_id as shelfId,grid_name as gridName from bookshelf_grid where camera_id = ?1 and if(?2 is null,1=1,grid_name like ?2) order by region_code asc,grid_row asc,toward asc,grid_shelf asc,grid_floor asc ")
    List<Map<String, Object>> getBoundGridByDevice(String cameraId, String gridName);

    /**
     * Returns the ids of all grids bound to the device; an unknown id gives an empty list.
     */
    @Query(nativeQuery = true, value = "select id from bookshelf_grid where camera_id = ?1")
    List<String> findGridIdsByDeviceId(String deviceId);

    /**
     * Binding overwrites camera_id, so a grid already bound to another camera is moved to this
     * one. Bulk updates change rows directly, and BookShelfGrid entities already loaded in the
     * persistence context keep their old camera_id.
     */
    @Modifying
    @Query(nativeQuery = true, value = "update bookshelf_grid set camera_id = ?1 where id in ?2")
    void deviceShelfGridBinding(String cameraId, List<String> gridIds);

    /**
     * Clears the camera of exactly the listed grids, whatever camera they held.
     */
    @Modifying
    @Query(nativeQuery = true, value = "update bookshelf_grid set camera_id = null where id in ?1")
    void unbindByGrid(List<String> shelfGridIds);

    /**
     * Clears every grid bound to any of the listed cameras, used when devices themselves go away.
     */
    @Modifying
    @Query(nativeQuery = true, value = "update bookshelf_grid set camera_id = null where camera_id in ?1")
    void unbindByDeviceId(List<String> cameraIds);

    /**
     * Sets is_order to the same value for every grid of the shelf at once.
     */
    @Modifying
    @Query(nativeQuery = true, value = "update bookshelf_grid set is_order = ?2 where shelf_id = ?1")
    void updateIsOrder(String shelfId, boolean status);

    /**
     * Label export; the inner joins drop any grid whose shelf has no matching floor or region row.
     * Toward uses plain equality, so null returns nothing.
     */
    @Query(nativeQuery = true, value = "select floor.floor_name as floorName,region.region_name as regionName,shelf.shelf_name as shelfName,grid.grid_name as gridName,grid.grid_code as gridCode from bookshelf_grid grid inner join bookshelf shelf on grid.shelf_id = shelf.id inner join library_floor floor on floor.id = shelf.floor_id inner join library_region region on region.id = shelf.region_id where grid.shelf_id = ?1 and grid.toward = ?2 order by grid.region_code asc,grid.grid_row asc,grid.toward asc,grid.grid_shelf asc,grid.grid_floor asc ")
    List<Map<String, Object>> exportShelfGridLabel(String shelfId, Integer toward);

    @Query(nativeQuery = true, value = "select grid_name from bookshelf_grid where id = ?1")
    String findNameById(String id);

    /**
     * Paged ranking of grids by error_shelf_probo, highest first; prop is that ratio as a
     * percentage rounded to two places, for example 0.1234 gives 12.34. The countQuery repeats the
     * same joins and filters so page totals agree with the rows.
     */
    @Query(nativeQuery = true,
            countQuery = "select count(1) from bookshelf_grid grid inner join bookshelf shelf ON grid.shelf_id = shelf.id inner join library_floor lf on shelf.floor_id = lf.id inner join library_region lr on shelf.region_id = lr.id WHERE shelf.fonds_id = ?1 and if(?2 is null,1=1,lf.id = ?2) and if(?3 is null,1=1,lr.id = ?3) ",
            value = "select grid.id AS gridId, grid.grid_name AS gridName, grid.grid_code AS gridCode,lf.floor_name as floorName,lr.region_name as regionName,grid.on_shelf_num as onShelfNum,grid.error_shelf_num as onErrorShelfNum,round(grid.error_shelf_probo*100,2) as prop from bookshelf_grid grid inner join bookshelf shelf ON grid.shelf_id = shelf.id inner join library_floor lf on shelf.floor_id = lf.id inner join library_region lr on shelf.region_id = lr.id WHERE shelf.fonds_id = ?1 and if(?2 is null,1=1,lf.id = ?2) and if(?3 is null,1=1,lr.id = ?3) order by grid.error_shelf_probo desc ")
    Page<Map<String, Object>> initErrorProbaDesc(Integer fondsId, String floorId, String regionId, Pageable pageable);

    /**
     * Unpaged copy of initErrorProbaDesc for export, with the same columns and order.
     */
    @Query(nativeQuery = true, value = "select grid.id AS gridId, grid.grid_name AS gridName, grid.grid_code AS gridCode,lf.floor_name as floorName,lr.region_name as regionName,grid.on_shelf_num as onShelfNum,grid.error_shelf_num as onErrorShelfNum,round(grid.error_shelf_probo*100,2) as prop from bookshelf_grid grid inner join bookshelf shelf ON grid.shelf_id = shelf.id inner join library_floor lf on shelf.floor_id = lf.id inner join library_region lr on shelf.region_id = lr.id WHERE shelf.fonds_id = ?1 and if(?2 is null,1=1,lf.id = ?2) and if(?3 is null,1=1,lr.id = ?3) order by grid.error_shelf_probo desc ")
    List<Map<String, Object>> exportErrorProbaDesc(Integer fondsId, String floorId, String regionId);

    /**
     * Grids whose on_shelf_probo is at least 0.8, fullest first. maxNum is not used for filtering;
     * it is echoed back as a column so each row carries it.
     */
    @Query(nativeQuery = true, value = "select grid.id AS gridId, grid.grid_name AS gridName, grid.grid_code AS gridCode,lf.floor_name as floorName,lr.region_name as regionName,grid.on_shelf_num as onShelfNum,?4 as maxNum,round(grid.on_shelf_probo*100,2) as prop from bookshelf_grid grid inner join bookshelf shelf ON grid.shelf_id = shelf.id inner join library_floor lf on shelf.floor_id = lf.id inner join library_region lr on shelf.region_id = lr.id WHERE shelf.fonds_id = ?1 and grid.on_shelf_probo >= 0.8 and if(?2 is null,1=1,lf.id = ?2) and if(?3 is null,1=1,lr.id = ?3) order by grid.on_shelf_probo desc")
    List<Map<String, Object>> initSuggestTiltingDesc(Integer fondsId, String floorId, String regionId, Integer maxNum);

    /**
     * Grids whose on_shelf_probo is at most 0.5, emptiest first; grids strictly between 0.5 and
     * 0.8 appear in neither suggestion list.
     */
    @Query(nativeQuery = true, value = "select grid.id AS gridId, grid.grid_name AS gridName, grid.grid_code AS gridCode,lf.floor_name as floorName,lr.region_name as regionName,grid.on_shelf_num as onShelfNum,?4 as maxNum,round(grid.on_shelf_probo*100,2) as prop from bookshelf_grid grid inner join bookshelf shelf ON grid.shelf_id = shelf.id inner join library_floor lf on shelf.floor_id = lf.id inner join library_region lr on shelf.region_id = lr.id WHERE shelf.fonds_id = ?1 and grid.on_shelf_probo <= 0.5 and if(?2 is null,1=1,lf.id = ?2) and if(?3 is null,1=1,lr.id = ?3) order by grid.on_shelf_probo asc")
    List<Map<String, Object>> initSuggestTiltingAsc(Integer fondsId, String floorId, String regionId, Integer maxNum);

    /**
     * Looks a grid up by grid_code within a fonds. limit 0,1 returns a single row when codes
     * repeat, but without an order by which duplicate is returned is not fixed; null when none
     * match.
     */
    @Query(nativeQuery = true, value = "select grid.* from bookshelf_grid grid inner join bookshelf shelf ON grid.shelf_id = shelf.id where shelf.fonds_id = ?1 and grid.grid_code = ?2 limit 0,1 ")
    BookShelfGrid findByFondsIdAndActualLocation(Integer fondsId, String actualLocation);

    /**
     * Paged grid search where the keyword is matched against grid name, grid code and region name
     * joined by commas; concat_ws skips null parts. A keyword of "%B2%" matches a grid whose code
     * or name contains B2. The countQuery mirrors the joins and filters.
     */
    @Query(nativeQuery = true,
            value = "select grid.id,grid.shelf_id as shelfId,grid.grid_name as gridName,grid.grid_code as gridCode,lf.floor_name as floorName,lr.region_name as regionName,grid.start_sortmark as startSortmark,grid.end_sortmark as endSortmark,grid.is_check as isCheck,grid.is_order as isOrder,grid.on_shelf_num as onShelfNum,grid.error_shelf_num as errorShelfNum,grid.error_order_num as errorOrderNum,grid.on_shelf_probo as onShelfProbo,grid.error_shelf_probo as errorShelfProbo,grid.error_order_probo as errorOrderProbo,lr.region_map as regionMap from bookshelf_grid grid inner join bookshelf shelf ON grid.shelf_id = shelf.id inner join library_floor lf on shelf.floor_id = lf.id inner join library_region lr on shelf.region_id = lr.id WHERE shelf.fonds_id = ?1 and if(?2 is null,1=1,lf.id = ?2) and if(?3 is null,1=1,lr.id = ?3) and if(?4 is null,1=1,concat_ws(',',grid.grid_name,grid.grid_code,lr.region_name) like ?4)order by grid.region_code asc,grid.grid_row asc,grid.toward asc,grid.grid_shelf asc,grid.grid_floor asc ",
            countQuery = "select count(1) from bookshelf_grid grid inner join bookshelf shelf ON grid.shelf_id = shelf.id inner join library_floor lf on shelf.floor_id = lf.id inner join library_region lr on shelf.region_id = lr.id WHERE shelf.fonds_id = ?1 and if(?2 is null,1=1,lf.id = ?2) and if(?3 is null,1=1,lr.id = ?3) and if(?4 is null,1=1,concat_ws(',',grid.grid_name,grid.grid_code,lr.region_name) like ?4) ")
    Page<Map<String, Object>> initShelfGridSearch(Integer fondsId, String floorId, String regionId, String keyword, Pageable pageable);

    /**
     * Overload of countBySearch with only fonds, floor and region filters; counts all grids
     * regardless of check state or sortmarks.
     */
    @Query(nativeQuery = true, value = "select count(1) from bookshelf shelf inner join bookshelf_grid grid ON grid.shelf_id = shelf.id where shelf.fonds_id = ?1 and if(?2 is null,1=1,shelf.floor_id = ?2) and if(?3 is null,1=1,shelf.region_id = ?3)")
    Integer countBySearch(Integer fondsId, String floorId, String regionId);

    /**
     * Counts checkable grids by floor and region. Sortmarks are tested only for null here, so an
     * empty-string sortmark still counts, whereas the six-argument countBySearch excludes it.
     */
    @Query(nativeQuery = true, value = "select count(1) from bookshelf shelf inner join bookshelf_grid grid ON grid.shelf_id = shelf.id where shelf.fonds_id = ?1 and grid.is_check is true and grid.start_sortmark is not null and grid.end_sortmark is not null and if(?2 is null,1=1,shelf.floor_id = ?2) and if(?3 is null,1=1,shelf.region_id = ?3)")
    Integer countStockGridBySearch(Integer fondsId, String floorId, String regionId);

    /**
     * Sums on_shelf_num over the filtered grids; SQL sum yields NULL when no grid matches, so the
     * Integer can be null rather than 0.
     */
    @Query(nativeQuery = true, value = "select sum(grid.on_shelf_num) from bookshelf_grid grid inner join bookshelf shelf ON grid.shelf_id = shelf.id where shelf.fonds_id = ?1 and if(?2 is null,1=1,shelf.floor_id = ?2) and if(?3 is null,1=1,shelf.region_id = ?3) and if(?4 is null,1=1,shelf.id = ?4) and if(?5 is null,1=1,grid.id = ?5) and if(?6 is null,1=1,grid.grid_shelf = ?6) ")
    Integer getOnShelfBookNum(Integer fondsId, String floorId, String regionId, String shelfId, String gridId, String gridShelf);

    /**
     * Same filters and null-on-no-match behaviour as getOnShelfBookNum, summing error_shelf_num.
     */
    @Query(nativeQuery = true, value = "select sum(grid.error_shelf_num) from bookshelf_grid grid inner join bookshelf shelf ON grid.shelf_id = shelf.id where shelf.fonds_id = ?1 and if(?2 is null,1=1,shelf.floor_id = ?2) and if(?3 is null,1=1,shelf.region_id = ?3) and if(?4 is null,1=1,shelf.id = ?4) and if(?5 is null,1=1,grid.id = ?5) and if(?6 is null,1=1,grid.grid_shelf = ?6) ")
    Integer getErrorShelfNum(Integer fondsId, String floorId, String regionId, String shelfId, String gridId, String gridShelf);

    /**
     * Same filters again, summing error_order_num.
     */
    @Query(nativeQuery = true, value = "select sum(grid.error_order_num) from bookshelf_grid grid inner join bookshelf shelf ON grid.shelf_id = shelf.id where shelf.fonds_id = ?1 and if(?2 is null,1=1,shelf.floor_id = ?2) and if(?3 is null,1=1,shelf.region_id = ?3) and if(?4 is null,1=1,shelf.id = ?4) and if(?5 is null,1=1,grid.id = ?5) and if(?6 is null,1=1,grid.grid_shelf = ?6) ")
    Integer getErrorOrderNum(Integer fondsId, String floorId, String regionId, String shelfId, String gridId, String gridShelf);

    /**
     * Removes every grid of a shelf in one statement, without loading entities, so JPA lifecycle
     * callbacks and cascades are not applied.
     */
    @Modifying
    @Query(nativeQuery = true, value = "delete from bookshelf_grid where shelf_id = ?1")
    void deleteByShelfId(String shelfId);

    /**
     * Stock-check export. Null counts become 0 and null probabilities become the text '0.00', so
     * rows never carry empty cells. gridRow, toward and gridShelf are optional filters.
     */
    @Query(nativeQuery = true, value = "select lf.floor_name as floorName,lr.region_name as regionName,grid.grid_name as gridName,ifnull(grid.on_shelf_num,0) as onShelfNum,ifnull(grid.error_shelf_num,0) as errorShelfNum,ifnull(grid.error_order_num,0) as errorOrderNum,ifnull(grid.error_shelf_probo,'0.00') as errorShelfProbo,ifnull(grid.error_order_probo,'0.00') as errorOrderProbo from bookshelf_grid grid inner join bookshelf shelf ON grid.shelf_id = shelf.id inner join library_floor lf on shelf.floor_id = lf.id inner join library_region lr on shelf.region_id = lr.id where shelf.fonds_id = ?1 and if(?2 is null,1=1,shelf.floor_id = ?2) and if(?3 is null,1=1,shelf.region_id = ?3) and if(?4 is null,1=1,shelf.id = ?4) and if(?5 is null,1=1,grid.grid_row = ?5) and if(?6 is null,1=1,grid.toward = ?6) and if(?7 is null,1=1,grid.grid_shelf = ?7) order by grid.region_code asc,grid.grid_row asc,grid.toward asc,grid.grid_shelf asc,grid.grid_floor asc ")
    List<Map<String, Object>> exportStockCheck(Integer fondsId, String floorId, String regionId, String shelfId, String gridRow, Integer toward, String gridShelf);
}
