package com.norteMex.modules.bookstore.service;

import com.norteMex.modules.bookstore.domain.BookBasics;
import com.norteMex.modules.bookstore.domain.BookDetails;
import com.norteMex.modules.bookstore.service.dto.BookBasicsDTO;
import com.norteMex.modules.device.service.dto.BookDetailsDTO;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Contract for book records (basics) and their holdings (details); list queries are scoped to the
 * current user's fonds in the implementation, and empty filters mean no filter rather than
 * match-empty.
 */
public interface BookBasicsService {

    /**
     * 获取藏书总数
     * @return
     */
    Integer initBookBasiceCount();

    /**
     * 获取藏书基本信息列表
     * @param search
     * @param isbn
     * @param classNo
     * @param status
     * @param page
     * @return
     */
    Page<Map<String,Object>> initBookBasicsList(String search, String isbn, String classNo, Integer status, Pageable page);

    /**
     * 编辑图书信息
     * @param bookBasicsDTO
     * @return
     */
    BookBasics editBookBasics(BookBasicsDTO bookBasicsDTO);

    /**
     * 删除图书信息
     * @param bookRecNos
     * @return
     */
    String delBookBasice(List<String> bookRecNos);

    /**
     * 统计非索引的图书数
     * @return
     */
    Integer countByNotESBookBasice();

    /**
     * 根据ISBN获取图书基本信息
     * @param isbn
     * @return
     */
    BookBasics getBookBasiceByISBN(String isbn);

    /**
     * 图书列表
     * @param search
     * @param barcode
     * @param isbn
     * @param isShelf
     * @param page
     * @return
     */
    Page<Map<String, Object>> initBookDetailsList(String search, String barcode, String isbn, Integer isShelf, Pageable page);

    /**
     * 编辑藏书数据
     * @param bookDetailsDTO
     * @return
     */
    BookDetails editBookDetails(BookDetailsDTO bookDetailsDTO);

    /**
     * 删除藏书数据
     * @param ids
     * @return
     */
    String delBookDetails(List<String> ids);

    /**
     * 导出藏书数据
     * @param ids
     * @return
     */
    List<Map<String, Object>> exportBookDetailsByIds(List<String> ids);

    /**
     * 检索图书列表
     * @param search
     * @param status
     * @param page
     * @return
     */
    Page<Map<String, Object>> initBookDetailsSearch(String search, Integer status, Pageable page);

    /**
     * 检索在架图书
     * @param id
     * @return
     */
    Map<String, Object> initBookDetailsSearchInto(String id);

    /**
     * 快速下架
     * @param ids
     * @return
     */
    Integer fastDownShelf(List<String> ids);

    /**
     * 管理端 复杂检索框（记录检索日志）
     * @param fondsCode 全宗代码
     * @param search    检索词（可空）
     * @param page      分页
     * @return
     */
    Page<BookBasics> findBooksByQuery(String fondsCode, String search, Pageable page);

    /**
     * 热搜（从检索日志读取，按全宗过滤）
     * @param fondsCode 全宗代码
     * @param limit     条数（为空或为0时默认 5）
     * @return 检索词列表（Top N）
     */
    List<String> findHotSearch(String fondsCode, Integer limit);

    /**
     * 通过图书记录号获取图书基本信息和馆藏列表
     * @param bookRecNo
     * @return
     */
    Object getBookDetaisByBookRecNo(String bookRecNo);
}
