package com.norteMex.modules.bookstore.service.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 图书基本信息编辑参数
 */
@Setter
@Getter
public class BookBasicsDTO {
    // 图书记录号
    private String bookRecNo;
    // ISBN
    private String isbn;
    // 图书名称
    private String title;
    // 图书作者
    private String author;
    // 图书出版社
    private String publisher;
    // 分类号
    private String classNo;
    // 图书封面
    private String bookCover;
}
