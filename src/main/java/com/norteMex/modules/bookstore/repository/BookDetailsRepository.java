/*
 * Queries book_details, one row per physical copy, linked to a bibliographic record by book_rec_no
 * and to a library by fonds_id. Most queries are native MySQL and return Maps keyed by the column
 * aliases. They left-join the copy's shelf (actual_shelf_id), that shelf's region and floor, and
 * the grid on that shelf whose grid_code equals the copy's actual_location. A null argument
 * disables its filter through if(?n is null,1=1,...), and string filters go to LIKE unchanged.
 * Shelf state is derived from actual_location together with the is_correct_shelf and
 * is_correct_order flags.
 */
package com.norteMex.modules.bookstore.repository;

import com.norteMex.modules.bookstore.domain.BookDetails;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface BookDetailsRepository extends JpaRepository<BookDetails, String>, JpaSpecificationExecutor<BookDetails> {

    /**
     * Counts copies of one record in every library, since there is no fonds_id filter.
     */
    @Query(value = "select count(1) from book_details where book_rec_no = ?1", nativeQuery = true)
    Integer countByBookRecNo(String bookRecNo);

    /**
     * 分页查询馆藏明细
     *
     * @param search
     * @param barcode
     * @param isbn
     * @param isShelf
     * @param fondsId
     * @param pageable
     * @return
     */
    @Query(value = "select bd.id,bd.book_rec_no as bookRecNo,bd.isbn,bd.book_class as bookClass,bd.sortmark,bd.book_name as bookName,bd.book_author as bookAuthor," +
            "bd.book_publish as bookPublish,bd.book_cover as bookCover,bd.actual_location as actualLocation,bd.collection_name as collectionName," +
            "bd.barcode,lf.floor_name as floorName,lr.region_name as regionName,bd.create_time as createTime,bd.actual_shelf_id as actualShelfId," +
            "grid.grid_name from book_details bd left join bookshelf shelf on bd.actual_shelf_id = shelf.id " +
            "left join bookshelf_grid grid on grid.shelf_id = shelf.id and bd.actual_location = grid.grid_code " +
            "left join library_region lr on shelf.region_id = lr.id left join library_floor lf on shelf.floor_id = lf.id " +
            "where bd.fonds_id = ?5 and if(?2 is null,1=1,bd.barcode like ?2) and if(?3 is null,1=1,bd.isbn like ?3) and if(?1 is null,1=1,CONCAT(COALESCE(bd.book_name,''),COALESCE(bd.book_author,''),COALESCE(bd.book_publish,'')) like ?1) and if(?4 is null,1=1,if(?4 = 1,bd.actual_shelf_id is not null,bd.actual_shelf_id is null)) order by bd.create_time desc ",
            nativeQuery = true,
            countQuery = "select count(1) from book_details bd " +
                    "where bd.fonds_id = ?5 and if(?2 is null,1=1,bd.barcode like ?2) " +
                    "and if(?3 is null,1=1,bd.isbn like ?3) " +
                    "and if(?1 is null,1=1,CONCAT(COALESCE(bd.book_name,''),COALESCE(bd.book_author,''),COALESCE(bd.book_publish,'')) like ?1) " +
                    "and if(?4 is null,1=1,if(?4 = 1,bd.actual_shelf_id is not null,bd.actual_shelf_id is null)) ")
    Page<Map<String, Object>> initBookDetailsList(String search,
                                                  String barcode,
                                                  String isbn,
                                                  Integer isShelf,
                                                  Integer fondsId,
                                                  Pageable pageable);

    /**
     * Lists every copy of a record in any library, newest create_time first. Thanks to the left
     * joins, a copy with no shelf still appears, with floorName, regionName, gridName, gridId and
     * regionMap null. A grid matches only when it is on the copy's shelf and its code equals
     * actual_location.
     */
    @Query(value = "select bd.id,bd.book_rec_no as bookRecNo,bd.isbn,bd.book_class as bookClass,bd.sortmark,bd.book_name as bookName,bd.book_author as bookAuthor," +
            "bd.book_publish as bookPublish,bd.book_cover as bookCover,bd.actual_location as actualLocation,bd.collection_name as collectionName," +
            "bd.barcode,lf.floor_name as floorName,lr.region_name as regionName,bd.create_time as createTime,bd.actual_shelf_id as actualShelfId, grid.grid_name as gridName,grid.id as gridId," +
            "lr.region_map as regionMap from book_details bd left join bookshelf shelf on bd.actual_shelf_id = shelf.id " +
            "left join library_region lr on shelf.region_id = lr.id " +
            "left join library_floor lf on shelf.floor_id = lf.id " +
            "left join bookshelf_grid grid on grid.shelf_id = shelf.id and bd.actual_location = grid.grid_code " +
            "where bd.book_rec_no = ?1 order by bd.create_time desc ", nativeQuery = true)
    List<Map<String, Object>> findAllByBookRecNo(String bookRecNo);

    /**
     * Returns export rows for the given copy ids, with createTime formatted by MySQL as
     * year-month-day hour:minute:second text. There is no ORDER BY, so rows need not follow the
     * order of ids. Grid columns are not joined here.
     */
    @Query(value = "select bd.id,bd.book_rec_no as bookRecNo,bd.isbn,bd.book_class as bookClass,bd.sortmark,bd.book_name as bookName,bd.book_author as bookAuthor," +
            "bd.book_publish as bookPublish,bd.book_cover as bookCover,bd.actual_location as actualLocation,bd.collection_name as collectionName," +
            "bd.barcode,lf.floor_name as floorName,lr.region_name as regionName,DATE_FORMAT(bd.create_time,'%Y-%m-%d %H:%i:%s') as createTime from book_details bd " +
            "left join bookshelf shelf on bd.actual_shelf_id = shelf.id " +
            "left join library_region lr on shelf.region_id = lr.id " +
            "left join library_floor lf on shelf.floor_id = lf.id " +
            "where bd.id in ?1 ", nativeQuery = true)
    List<Map<String, Object>> exportBookDetailsByIds(List<String> ids);

    /**
     * 查询同馆相同ISBN且不属于该盘点单的一本藏书
     *
     * @param fondsId
     * @param isbn
     * @param lastStockBill
     * @return
     */
    @Query(value = "select * from book_details where fonds_id = ?1 and isbn = ?2 and ifnull(last_stock_bill,'') != ?3 order by sortmark asc,last_check_time desc limit 0,1", nativeQuery = true)
    BookDetails findStockByISBN(Integer fondsId, String isbn, String lastStockBill);

    /**
     * 查询同馆相同ISBN且已属于该盘点单的一本藏书
     *
     * @param fondsId
     * @param isbn
     * @param lastStockBill
     * @return
     */
    @Query(value = "select * from book_details where fonds_id = ?1 and isbn = ?2 and last_stock_bill = ?3 limit 0,1", nativeQuery = true)
    BookDetails findStockByISBNRepeat(Integer fondsId, String isbn, String lastStockBill);

    /**
     * 查询该区域、书架、位置下所有藏书
     *
     * @param fondsId
     * @param actualLocation
     * @return
     */
    @Query(value = "select * from book_details where fonds_id = ?1 and actual_location = ?2", nativeQuery = true)
    List<BookDetails> findAllByActualLocation(Integer fondsId, String actualLocation);

    /**
     * 获得该书架该格藏书量
     *
     * @param fondsId
     * @param actualLocation
     */
    @Query(value = "select count(1) from book_details where fonds_id = ?1 and actual_location = ?2", nativeQuery = true)
    Integer countByActualLocation(Integer fondsId, String actualLocation);

    /**
     * 获得该书架藏书量
     *
     * @param shelfId
     * @return
     */
    @Query(value = "select count(1) from book_details where actual_shelf_id = ?1 ", nativeQuery = true)
    Integer countByShelfId(String shelfId);

    /**
     * Paged search within one library, ordered by sortmark. The pattern is matched against book
     * name, author, sortmark and barcode joined with no separator and with nulls turned into empty
     * strings, so a pattern can span two fields. bookStatus takes the first case that holds: an
     * empty or null actual_location, then is_correct_shelf false, then is_correct_order false,
     * otherwise the fourth label. For the status filter, 1 means located with both flags true and
     * 2 means located with the shelf flag false. 3 means located with the order flag false, and
     * any other number means no location. A copy with both flags false matches 2 and 3 but is
     * labelled by the shelf case.
     */
    @Query(value = "select " +
            "bd.id,bd.book_rec_no as bookRecNo,bd.book_name as bookName,bd.book_author as bookAuthor," +
            "bd.barcode,bd.sortmark,bd.update_time as updateTime,lf.floor_name as floorName," +
            "lr.region_name as regionName,grid.grid_name as gridName,lr.region_map as regionMap,shelf.id as shelfId," +
            "bd.isbn,bd.book_publish as bookPublish," +
            "if(ifnull(bd.actual_location,'') = '','未知',if(bd.is_correct_shelf is false,'错架',if(bd.is_correct_order is false,'错序','在架'))) as bookStatus " +
            "from book_details bd " +
            "left join bookshelf shelf on bd.actual_shelf_id = shelf.id " +
            "left join library_region lr on shelf.region_id = lr.id " +
            "left join library_floor lf on shelf.floor_id = lf.id " +
            "left join bookshelf_grid grid on grid.grid_code = bd.actual_location and grid.shelf_id = shelf.id " +
            "where bd.fonds_id = ?1 " +
            "and if(?2 is null,1=1,CONCAT(COALESCE(bd.book_name,''),COALESCE(bd.book_author,''),COALESCE(bd.sortmark,''),COALESCE(bd.barcode,'')) like ?2) " +
            "and if(?3 is null,1=1," +
            "if(?3 = 1,ifnull(bd.actual_location,'') != '' and bd.is_correct_shelf is true and bd.is_correct_order is true,if(?3 = 2,ifnull(bd.actual_location,'') != '' and bd.is_correct_shelf is false,if(?3 = 3,ifnull(bd.actual_location,'') != '' and bd.is_correct_order is false,ifnull(bd.actual_location,'') = '')))) " +
            "order by bd.sortmark asc ",
            nativeQuery = true,
            countQuery = "select count(1) from book_details bd " +
                    "left join bookshelf shelf on bd.actual_shelf_id = shelf.id " +
                    "left join library_region lr on shelf.region_id = lr.id " +
                    "left join library_floor lf on shelf.floor_id = lf.id " +
                    "left join bookshelf_grid grid on grid.grid_code = bd.actual_location and grid.shelf_id = shelf.id " +
                    "where bd.fonds_id = ?1 " +
                    "and if(?2 is null,1=1,CONCAT(COALESCE(bd.book_name,''),COALESCE(bd.book_author,''),COALESCE(bd.sortmark,''),COALESCE(bd.barcode,'')) like ?2) " +
                    "and if(?3 is null,1=1," +
                    "if(?3 = 1,ifnull(bd.actual_location,'') != '' and bd.is_correct_shelf is true and bd.is_correct_order is true,if(?3 = 2,ifnull(bd.actual_location,'') != '' and bd.is_correct_shelf is false,if(?3 = 3,ifnull(bd.actual_location,'') != '' and bd.is_correct_order is false,ifnull(bd.actual_location,'') = '')))) ")
    Page<Map<String, Object>> initBookDetailsSearch(Integer fondsId,
                                                    String search,
                                                    Integer status,
                                                    Pageable pageable);

    /**
     * Returns the copies in one grid, ordered by shelf_order. The WHERE clause tests grid.id, so a
     * copy whose shelf or location matches no grid drops out even though the joins are left joins.
     */
    @Query(value = "select " +
            "bd.id,bd.book_rec_no as bookRecNo,bd.book_name as bookName,bd.book_author as bookAuthor," +
            "bd.barcode,bd.sortmark,bd.update_time as updateTime,lf.floor_name as floorName," +
            "lr.region_name as regionName,grid.grid_name as gridName,lr.region_map as regionMap,shelf.id as shelfId," +
            "bd.isbn,bd.book_publish as bookPublish," +
            "if(ifnull(bd.actual_location,'') = '','未知',if(bd.is_correct_shelf is false,'错架',if(bd.is_correct_order is false,'错序','在架'))) as bookStatus " +
            "from book_details bd " +
            "left join bookshelf shelf on bd.actual_shelf_id = shelf.id " +
            "left join library_region lr on shelf.region_id = lr.id " +
            "left join library_floor lf on shelf.floor_id = lf.id " +
            "left join bookshelf_grid grid on grid.grid_code = bd.actual_location and grid.shelf_id = shelf.id " +
            "where grid.id = ?1 order by bd.shelf_order asc ", nativeQuery = true)
    List<Map<String, Object>> getBookDetailsByGridId(String gridId);

    /**
     * Builds the detail view of one copy, taking title, author, publisher, ISBN, cover and summary
     * from book_basics rather than from the copy row. Because of the inner join, a copy whose
     * book_rec_no has no book_basics row gives no result. Location columns stay null when the copy
     * has no shelf. bookStatus follows the same case order as initBookDetailsSearch.
     */
    @Query(value = "select bd.id,bb.book_rec_no as bookRecNo,bb.title as bookName,bb.author as bookAuthor,bb.publisher,bd.sortmark," +
            "bb.isbn,lf.floor_name as floorName,lr.region_name as regionName,bd.barcode,bb.book_cover as bookCover," +
            "grid.grid_name as gridName,grid.grid_code as gridCode,bb.summary," +
            "if(ifnull(bd.actual_location,'') = '','未知',if(bd.is_correct_shelf is false,'错架',if(bd.is_correct_order is false,'错序','在架'))) as bookStatus from book_details bd inner join book_basics bb on bd.book_rec_no = bb.book_rec_no " +
            "left join bookshelf shelf on bd.actual_shelf_id = shelf.id " +
            "left join bookshelf_grid grid on grid.grid_code = bd.actual_location and grid.shelf_id = shelf.id " +
            "left join library_region lr on shelf.region_id = lr.id " +
            "left join library_floor lf on shelf.floor_id = lf.id " +
            "where bd.id = ?1 ", nativeQuery = true)
    Map<String, Object> initBookDetailsSearchInto(String id);

    /**
     * Counts copies at one location code in one library, using the same filter as
     * countByActualLocation.
     */
    @Query(value = "select count(1) from book_details where fonds_id = ?1 and actual_location = ?2 ", nativeQuery = true)
    Integer findCountByFondsIdAndActualLocation(Integer fondsId, String actualLocation);

    /**
     * Counts misshelved copies at one location. Rows with a null is_correct_shelf are not counted,
     * because IS FALSE matches only a false value.
     */
    @Query(value = "select count(1) from book_details where fonds_id = ?1 and actual_location = ?2 and is_correct_shelf is false ", nativeQuery = true)
    Integer findErrorShelfNumByFondsIdAndActualLocation(Integer fondsId, String actualLocation);

    /**
     * Works like the misshelved count but tests is_correct_order, so a copy with both flags false
     * is counted by both queries.
     */
    @Query(value = "select count(1) from book_details where fonds_id = ?1 and actual_location = ?2 and is_correct_order is false ", nativeQuery = true)
    Integer findErrorOrderNumByFondsIdAndActualLocation(Integer fondsId, String actualLocation);

    /**
     * Matches collection_name exactly rather than with LIKE.
     */
    @Query(value = "select count(1) from book_details where fonds_id = ?1 and collection_name = ?2 ", nativeQuery = true)
    Integer findCountByFondsIdAndCollectionName(Integer fondsId, String collectionName);

    /**
     * Produces the inventory check export. The inner joins drop any copy that lacks a shelf, a
     * matching grid, a region or a floor. Each null argument removes its filter, and there is no
     * fonds_id filter, so leaving out shelfId includes shelves of every library. Rows are sorted
     * by region code, row, toward, grid shelf, grid floor and then shelf_order, and updateTime is
     * returned as formatted text.
     */
    @Query(value = "select bd.book_name as bookName,bd.book_author as bookAuthor,bd.sortmark," +
            "lf.floor_name as floorName,lr.region_name as regionName,grid.grid_name as gridName,bd.shelf_order as shelfOrder," +
            "DATE_FORMAT(bd.update_time,'%Y-%m-%d %H:%i:%s') as updateTime," +
            "if(ifnull(bd.actual_location,'') = '','未知',if(bd.is_correct_shelf is false,'错架',if(bd.is_correct_order is false,'错序','在架'))) as bookStatus " +
            "from book_details bd " +
            "inner join bookshelf shelf on bd.actual_shelf_id = shelf.id " +
            "inner join bookshelf_grid grid on grid.grid_code = bd.actual_location and grid.shelf_id = shelf.id " +
            "inner join library_region lr on shelf.region_id = lr.id " +
            "inner join library_floor lf on shelf.floor_id = lf.id " +
            "where if(?1 is null,1=1,shelf.id = ?1) " +
            "and if(?2 is null,1=1,grid.grid_row = ?2) " +
            "and if(?3 is null,1=1,grid.toward = ?3) " +
            "and if(?4 is null,1=1,grid.grid_shelf = ?4) " +
            "order by grid.region_code asc,grid.grid_row asc,grid.toward asc,grid.grid_shelf asc,grid.grid_floor asc,bd.shelf_order asc ", nativeQuery = true)
    List<Map<String, Object>> exportStockDetailsCheck(String shelfId, String gridRow, Integer toward, String gridShelf);

    /**
     * Slashes are removed from the stored sortmark before comparing, so a stored TP31/5 matches
     * the tag TP315. LIMIT 0,1 with no ORDER BY returns just one ISBN when several copies match.
     */
    @Query(value = "select bd.isbn from book_details bd where bd.fonds_id = ?1 and REPLACE(bd.sortmark,'/','') = ?2 limit 0,1 ",nativeQuery = true)
    String getISBNBySortmarkTag(Integer fondsId, String sortmarkTag);

}
