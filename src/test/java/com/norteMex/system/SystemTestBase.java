/*
 * Provides shared helpers for the system API tests, built on the inherited request methods. They
 * unwrap paged results, find a node in a JSON array by a field, and flatten an exported workbook
 * to text. The suffix u is the nanosecond clock in base 36, fixed for each test instance.
 */
package com.norteMex.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.norteMex.ApiTestBase;

import java.io.ByteArrayInputStream;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * 系统管理测试的公共方法
 */
abstract class SystemTestBase extends ApiTestBase {

    /** 本次运行唯一的后缀，避免与库中已有数据相撞 */
    protected final String u = Long.toString(System.nanoTime(), 36);

    /**
     * Paged endpoints wrap rows in data.content; if either level is absent, path yields a missing
     * node whose size is zero.
     */
    protected JsonNode content(String url) {
        return get(url).path("data").path("content");
    }

    protected JsonNode find(JsonNode array, String key, String value) {
        // Compares as text, so a numeric id matches a string such as "1". Returns the first match,
        // or MissingNode instead of null, so callers can chain path calls or test isMissingNode.
        for (JsonNode node : array) {
            if (value.equals(node.path(key).asText())) {
                return node;
            }
        }
        return MissingNode.getInstance();
    }

    /** 导出的 Excel 第一张表的全部单元格文本 */
    protected String excel(String url) throws Exception {
        ResponseEntity<byte[]> res = exchange(HttpMethod.GET, url, null, byte[].class);
        // A non-200 answer fails here, before the body is parsed as a workbook.
        assertEquals(200, res.getStatusCodeValue());
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(res.getBody()))) {
            StringBuilder sb = new StringBuilder();
            // Every cell of every row of the first sheet is appended with a pipe after it, so
            // callers can search the text with contains.
            wb.getSheetAt(0).forEach(row -> row.forEach(cell -> sb.append(cell).append('|')));
            return sb.toString();
        }
    }
}
