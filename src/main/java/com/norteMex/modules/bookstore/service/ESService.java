package com.norteMex.modules.bookstore.service;

import com.norteMex.modules.bookstore.domain.BookBasics;

/**
 * Contract for keeping the search index in step with book records; every method returns a result
 * string or count rather than throwing for a missing document.
 */
public interface ESService {
    /**
     * 通过id从索引中获取书籍信息
     * @param bookRecNo
     * @return
     */
    String findBookById(String bookRecNo);

    /**
     * 将数据添加到索引库
     * @param bookBasic
     * @return
     */
    String addBook(BookBasics bookBasic);

    /**
     * 将索引库数据删除
     * @param bookRecNo
     * @return
     */
    String delBook(String bookRecNo);

    /**
     * 同步索引库，返回同步书籍数量
     * @return
     */
    Integer syncBatchBookBasice();
}
