/*
 * Reads and counts rows of book_basics, one row per bibliographic record keyed by a String id,
 * through inherited Spring Data methods plus native MySQL queries. Filters of the form if(?n is
 * null,1=1,condition) switch off when their argument is null. String filters go to LIKE unchanged,
 * so any % or _ wildcards must already be in the argument. Paged queries pair a select with a
 * count query on the same filters so page totals match the rows. The es_state queries let a caller
 * count or fetch records by their sync flag.
 */
package com.norteMex.modules.bookstore.repository;

import com.norteMex.modules.bookstore.domain.BookBasics;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

/**
 * Ids are Strings; the Specification executor adds criteria queries beside the native ones below.
 */
public interface BookBasicsRepository extends JpaRepository<BookBasics, String>, JpaSpecificationExecutor<BookBasics> {

    /**
     * 物理总书量
     *
     * @return
     */
    @Query(value = "select count(1) from book_basics", nativeQuery = true)
    Integer countByAll();

    // 大型联机书目
    @Query(value = "select bb.book_rec_no as bookRecNo,bb.isbn,bb.class_no as classNo,bb.title as title,bb.author as author,bb.publisher,bb.book_cover as bookCover,(select count(1) from book_details bd where bd.book_rec_no = bb.book_rec_no and bd.fonds_id = ?5) as detailsCount from book_basics bb where 1=1 and if(?1 is null,1=1,CONCAT(COALESCE(bb.title,''),COALESCE(bb.author,''),COALESCE(bb.publisher,'')) like ?1) and if(?2 is null,1=1,bb.isbn like ?2) and if(?3 is null,1=1,bb.class_no like ?3) and if(?4 != 1,1=1,(select count(1) from book_details bd where bd.book_rec_no = bb.book_rec_no and bd.fonds_id = ?5) > 0) order by bb.class_no asc",
            nativeQuery = true,
            countQuery = "select count(1) from book_basics bb where 1=1 and if(?1 is null,1=1,CONCAT(COALESCE(bb.title,''),COALESCE(bb.author,''),COALESCE(bb.publisher,'')) like ?1) and if(?2 is null,1=1,bb.isbn like ?2) and if(?3 is null,1=1,bb.class_no like ?3) and if(?4 != 1,1=1,(select count(1) from book_details bd where bd.book_rec_no = bb.book_rec_no and bd.fonds_id = ?5) > 0) ")
    Page<Map<String, Object>> initBookBasicsList(String search,
                                                 String isbn,
                                                 String classNo,
                                                 Integer status,
                                                 Integer fondsId,
                                                 Pageable pageable);


    /**
     * 根据isbn查询第一条
     * @param isbn
     * @return
     */
    BookBasics findFirstByIsbn(String isbn);

    /**
     * Counts rows whose es_state equals the argument: true counts synced rows and false counts
     * unsynced ones.
     */
    @Query(value = "select count(1) from book_basics where es_state = ?1",nativeQuery = true)
    Integer countByEsState(boolean esState);

    /**
     * Loads every record whose es_state is false with no paging. Rows with a null es_state are
     * left out, because null = false is not true in SQL.
     */
    @Query(value = "select * from book_basics where es_state = false",nativeQuery = true)
    List<BookBasics> findAllByNotSync();

    /**
     * Paged search ordered by class_no. CONCAT_WS joins title, author, publisher and isbn with
     * commas and skips null fields. For example, title X and isbn 123 with a null author and
     * publisher give X,123, so the pattern %X,123% matches that row.
     */
    @Query(value = "select * from book_basics where if(?1 is null,1=1,CONCAT_WS(',',title,author,publisher,isbn) like ?1) order by class_no asc ",nativeQuery = true)
    Page<BookBasics> findBooksByQuery(String key,Pageable pageable);
}
