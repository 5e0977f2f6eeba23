/*
 * Lists and exports the named collection locations of a library from collection_location, using
 * native MySQL queries that return Maps keyed by the column aliases. Queries that take a username
 * limit rows, through a subquery, to the fonds_id stored on that sys_user row, and a null username
 * lifts the limit. createTime is returned as formatted text rather than a timestamp.
 */
package com.norteMex.modules.bookstore.repository;

import com.norteMex.modules.bookstore.domain.CollectionLocation;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface CollectionLocationRepository extends JpaRepository<CollectionLocation, String>, JpaSpecificationExecutor<CollectionLocation> {

    /**
     * Paged list filtered by LIKE on name and floor, oldest first. For an unknown username the
     * subquery yields null, fonds_id = null matches nothing, and the page is empty.
     */
    @Query(value = "select id,fonds_id as fondsId,cl.collection_name as collectionName,cl.collection_floor as collectionFloor,cl.collection_code as collectionCode,cl.collection_explain as collectionExplain,DATE_FORMAT(create_time,'%Y-%m-%d %H:%i:%s') as createTime from collection_location cl where 1=1 and if(?1 is null,1=1,cl.collection_name like ?1) and if(?2 is null,1=1,cl.collection_floor like ?2) and if(?3 is null,1=1,cl.fonds_id = (select fonds_id from sys_user where username = ?3)) order by create_time asc", nativeQuery = true)
    Page<Map<String, Object>> initCollectionLocationList(String collectionName,
                                                         String collectionFloor,
                                                         String username,
                                                         Pageable pageable);

    /**
     * Unpaged list of the locations the user can see, sorted by floor and then by name.
     */
    @Query(value = "select id,fonds_id as fondsId,cl.collection_name as collectionName,cl.collection_floor as collectionFloor,cl.collection_code as collectionCode,cl.collection_explain as collectionExplain,DATE_FORMAT(create_time,'%Y-%m-%d %H:%i:%s') as createTime from collection_location cl where 1=1 and if(?1 is null,1=1,cl.fonds_id = (select fonds_id from sys_user where username = ?1)) order by cl.collection_floor asc,cl.collection_name asc", nativeQuery = true)
    List<Map<String, Object>> getCollectionLocationAll(String username);

    /**
     * Yields null when no sys_user row has this username.
     */
    @Query(value = "select fonds_id from sys_user where username = ?1", nativeQuery = true)
    Integer findFondsIdByUsername(String username);

    /**
     * Exports the chosen ids, still limited to the user's library. The rows leave out id, fondsId
     * and collectionCode.
     */
    @Query(value = "select cl.collection_name as collectionName,cl.collection_floor as collectionFloor,cl.collection_explain as collectionExplain,DATE_FORMAT(create_time,'%Y-%m-%d %H:%i:%s') as createTime from collection_location cl where 1=1 and if(?1 is null,1=1,cl.fonds_id = (select fonds_id from sys_user where username = ?1)) and id in ?2", nativeQuery = true)
    List<Map<String, Object>> exportCollectionLocation(String username, List<String> ids);
}
