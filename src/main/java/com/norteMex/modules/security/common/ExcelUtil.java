/*
 * Builds XSSF workbooks for system-management exports by pairing a fixed header row with the map
 * key read for each column. Bean lists are first turned into maps with Hutool. createExcel then
 * flattens the rows into a string grid, which the general utils ExcelUtil turns into a workbook.
 * setResponseHeader also delegates to that utility.
 */
package com.norteMex.modules.security.common;

import cn.hutool.core.bean.BeanUtil;

import com.norteMex.modules.system.domain.Dictionary;
import com.norteMex.modules.system.domain.Fonds;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 系统管理的Excel导出
 */
public class ExcelUtil {

    /**
     * Headers and keys are parallel arrays: column j takes header titles[j] and the value under
     * keys[j], so both arrays must change together.
     */
    public static XSSFWorkbook createDeptsExcel(String sheetName, List<Map<String, Object>> list) {
        return createExcel(sheetName, new String[]{"全宗名称", "部门编码", "部门名称", "部门简称", "部门状态", "备注"},
                new String[]{"fondsName", "deptsCode", "deptsName", "deptsAbbr", "deptsStatus", "deptsRemarks"}, list);
    }

    /**
     * Entity lists are converted to property maps first, so the keys here must match bean property
     * names.
     */
    public static XSSFWorkbook createDictionaryExcel(String sheetName, List<Dictionary> list) {
        return createExcel(sheetName, new String[]{"字典名称", "字典编码", "排序", "备注"},
                new String[]{"dictionaryName", "dictionaryCode", "dictionaryOrder", "dictionaryRemarks"}, toMaps(list));
    }

    public static XSSFWorkbook createFondsExcel(String sheetName, List<Fonds> list) {
        return createExcel(sheetName, new String[]{"全宗号", "全宗名称", "全宗简称", "全宗状态", "备注"},
                new String[]{"fondsNo", "fondsName", "fondsNameAbbr", "fondsStatus", "fondsRemarks"}, toMaps(list));
    }

    public static XSSFWorkbook createRoleExcel(String sheetName, List<Map<String, Object>> list) {
        return createExcel(sheetName, new String[]{"角色名称", "描述", "人数", "创建时间"},
                new String[]{"name", "description", "peopleNum", "createTime"}, list);
    }

    public static XSSFWorkbook createLoginLogExcel(String sheetName, List<Map<String, Object>> list) {
        return createExcel(sheetName, new String[]{"账号", "用户名", "全宗", "IP", "登录状态", "登录时间"},
                new String[]{"username", "nickName", "fondsName", "ip", "status", "createTime"}, list);
    }

    public static XSSFWorkbook createLogExcel(String sheetName, List<Map<String, Object>> list) {
        return createExcel(sheetName, new String[]{"账号", "用户名", "全宗", "操作描述", "IP", "耗时(ms)", "操作时间"},
                new String[]{"username", "nickName", "fondsName", "description", "requestIp", "time", "createTime"}, list);
    }

    public static XSSFWorkbook createErrorLogExcel(String sheetName, List<Map<String, Object>> list) {
        return createExcel(sheetName, new String[]{"账号", "用户名", "全宗", "操作描述", "请求方法", "请求参数", "IP", "发生时间"},
                new String[]{"username", "nickName", "fondsName", "description", "method", "params", "requestIp", "createTime"}, list);
    }

    /**
     * Passes null as the first argument to the shared utility's header setter.
     */
    public static void setResponseHeader(HttpServletResponse response, String fileName) throws Exception {
        com.norteMex.utils.ExcelUtil.setResponseHeader(null, response, fileName);
    }

    /**
     * Each bean becomes a map from its property names to their values through Hutool's BeanUtil.
     */
    private static List<Map<String, Object>> toMaps(List<?> beans) {
        return beans.stream().map(BeanUtil::beanToMap).collect(Collectors.toList());
    }

    private static XSSFWorkbook createExcel(String sheetName, String[] titles, String[] keys, List<Map<String, Object>> list) {
        // Rows follow list entries and columns follow keys; an empty list gives a grid with zero
        // rows.
        String[][] content = new String[list.size()][keys.length];
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < keys.length; j++) {
                Object value = list.get(i).get(keys[j]);
                // Missing keys and null values both become empty strings; other values use
                // toString, so 3 becomes "3".
                content[i][j] = value == null ? "" : value.toString();
            }
        }
        // The grid and titles go to the shared builder with a trailing null argument.
        return com.norteMex.utils.ExcelUtil.getXSSFWorkbook(sheetName, titles, content, null);
    }
}
