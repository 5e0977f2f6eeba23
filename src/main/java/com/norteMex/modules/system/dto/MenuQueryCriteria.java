package com.norteMex.modules.system.dto;

/**
 * 菜单查询条件
 */
public class MenuQueryCriteria {
}
