/*
 * Spring Data JPA repository for bookshelf rows, listing shelves with their floor and region
 * names, looking shelves up by region, row and side, and counting them. Native queries use if(?n
 * is null,1=1,cond) so a null argument disables that filter.
 */
package com.norteMex.modules.device.repository;

import com.norteMex.modules.device.domain.BookShelf;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface BookShelfRepository extends JpaRepository<BookShelf, String>, JpaSpecificationExecutor<BookShelf> {

    /**
     * Paged shelf list for one floor and region, ordered by shelf_row then toward. shelfShelf is a
     * like pattern that must include its own wildcards; null lists every shelf.
     */
    @Query(nativeQuery = true,
            countQuery = "select count(1) from bookshelf bf where floor_id = ?1 and region_id = ?2 and if(?3 is null,1=1,bf.shelf_shelf like ?3) ",
            value = "select bf.id as shelfId,bf.shelf_name as shelfName,bf.shelf_shelf as shelfShelf,bf.shelf_floor as shelfFloor,bf.row_type as rowType,bf.toward,lf.floor_name as floorName,lr.region_name as regionName,bf.sign_point as signPoint from bookshelf bf inner join library_floor lf on bf.floor_id = lf.id inner join library_region lr on bf.region_id = lr.id where bf.floor_id = ?1 and bf.region_id = ?2 and if(?3 is null,1=1,bf.shelf_shelf like ?3) order by bf.shelf_row asc,toward asc ")
    Page<Map<String, Object>> initBookShelfList(String floorId, String regionId, String shelfShelf, Pageable pageable);

    /**
     * Unpaged list of a region's shelves with the same columns and order as initBookShelfList.
     */
    @Query(nativeQuery = true, value = "select bf.id as shelfId,bf.shelf_name as shelfName,bf.shelf_shelf as shelfShelf,bf.shelf_floor as shelfFloor,bf.row_type as rowType,bf.toward,lf.floor_name as floorName,lr.region_name as regionName,bf.sign_point as signPoint from bookshelf bf inner join library_floor lf on bf.floor_id = lf.id inner join library_region lr on bf.region_id = lr.id where bf.region_id = ?1 order by bf.shelf_row asc,toward asc ")
    List<Map<String, Object>> getShelfAllByRegionId(String regionId);

    @Query(value = "from BookShelf where regionId = ?1 and shelfRow = ?2 and toward = ?3")
    BookShelf findFirstByRegionIdAndShelfRowAndToward(String regionId, String shelfRow, Integer toward);

    @Query(value = "from BookShelf where regionId = ?1")
    List<BookShelf> findAllByRegionId(String regionId);

    /**
     * Counts shelves; fonds, floor and region are each optional, so all nulls count every shelf.
     */
    @Query(nativeQuery = true, value = "select count(1) from bookshelf where 1=1 and if(?1 is null,1=1,fonds_id = ?1) and if(?2 is null,1=1,floor_id = ?2) and if(?3 is null,1=1,region_id = ?3) ")
    Integer countBySearch(Integer fondsId, String floorId, String regionId);
}
