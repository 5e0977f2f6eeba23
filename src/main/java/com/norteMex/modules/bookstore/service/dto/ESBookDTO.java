package com.norteMex.modules.bookstore.service.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 索引库图书文档
 */
@Setter
@Getter
public class ESBookDTO {
    // ISBN
    private String isbn;
    // 中图分类号
    private String callno;
    // 图书名称
    private String title;
    // 图书作者
    private String author;
    // 图书出版社
    private String publisher;
    // 检索信息
    private String info;
}
