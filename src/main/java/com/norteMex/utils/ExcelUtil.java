/*
 * Builds XLSX workbooks with Apache POI from a header array and a grid of string rows. A workbook
 * can hold one table per sheet, two tables stacked on one sheet, or two sheets. Each builder
 * creates a new workbook when given null; otherwise it adds sheets to the one passed in. All
 * builders write through writeTable, which returns the next free row so that tables can be
 * stacked. A separate method sets the response headers for downloading the file.
 */
package com.norteMex.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel导出工具
 */
public class ExcelUtil {

    /**
     * 单表格工作簿
     */
    public static XSSFWorkbook getXSSFWorkbook(String sheetName, String[] title, String[][] values, XSSFWorkbook wb) {
        if (wb == null) {
            wb = new XSSFWorkbook();
        }
        writeTable(wb.createSheet(sheetName), 0, title, values);
        return wb;
    }

    /**
     * 同一工作表上下两个表格，中间空一行
     */
    public static XSSFWorkbook getXSSFWorkbook(String sheetName, String[] title, String[][] values,
                                               String[] title1, String[][] values1, XSSFWorkbook wb) {
        if (wb == null) {
            wb = new XSSFWorkbook();
        }
        XSSFSheet sheet = wb.createSheet(sheetName);
        // With a header and 3 rows, the first table fills rows 0 to 3 and next is 4. The second
        // table starts at 5, leaving row 4 blank.
        int next = writeTable(sheet, 0, title, values);
        writeTable(sheet, next + 1, title1, values1);
        return wb;
    }

    /**
     * 两个工作表的工作簿
     */
    public static XSSFWorkbook getTwoSheetXSSFWorkbook(String sheetName1, String sheetName2, String[] title1, String[] title2,
                                                       String[][] values1, String[][] values2, XSSFWorkbook wb) {
        if (wb == null) {
            wb = new XSSFWorkbook();
        }
        writeTable(wb.createSheet(sheetName1), 0, title1, values1);
        writeTable(wb.createSheet(sheetName2), 0, title2, values2);
        return wb;
    }

    /**
     * 设置下载响应头
     */
    public static void setResponseHeader(HttpServletRequest request, HttpServletResponse response, String fileName) throws Exception {
        // URLEncoder turns spaces into +, so they are rewritten as %20 to show correctly in the
        // file name. The plain filename and the UTF-8 filename* form both carry the encoded name.
        String name = URLEncoder.encode(fileName + ".xlsx", StandardCharsets.UTF_8.name()).replace("+", "%20");
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet;charset=UTF-8");
        response.setHeader("Content-Disposition", "attachment;filename=" + name + ";filename*=UTF-8''" + name);
    }

    /** 写表头和内容，返回下一空行号 */
    private static int writeTable(XSSFSheet sheet, int rowNum, String[] title, String[][] values) {
        // The header fills the starting row, and each value row follows directly below. A value
        // row shorter than the header simply has fewer cells. POI's createSheet throws if the
        // workbook already has a sheet with that name.
        XSSFRow row = sheet.createRow(rowNum++);
        for (int i = 0; i < title.length; i++) {
            row.createCell(i).setCellValue(title[i]);
        }
        for (String[] value : values) {
            row = sheet.createRow(rowNum++);
            for (int j = 0; j < value.length; j++) {
                row.createCell(j).setCellValue(value[j]);
            }
        }
        return rowNum;
    }
}
