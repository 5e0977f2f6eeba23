package com.norteMex.modules.system.service;

import com.norteMex.modules.system.domain.Menu;
import com.norteMex.modules.system.dto.MenuDto;
import com.norteMex.modules.system.dto.MenuQueryCriteria;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

/**
 * 菜单service类
 *
 */
public interface MenuService {

    /**
     * 查询所有数据
     *
     * @param criteria 条件
     * @param isQuery  是否查询
     * @return /
     * @throws Exception -/
     */
    List<MenuDto> queryAll(MenuQueryCriteria criteria, Boolean isQuery) throws Exception;


    /**
     * 根据ID查询
     *
     * @param id ID
     * @return /
     */
    MenuDto findById(long id);


    /**
     * 创建
     *
     * @param resources /
     */
    void create(Menu resources);


    /**
     * 编辑
     *
     * @param resources /
     */
    void update(Menu resources);

    /**
     * 获取待删除的菜单
     *
     * @param menuList 菜单
     * @param menuSet  菜单列表
     * @return /
     */
    Set<Menu> getChildMenus(List<Menu> menuList, Set<Menu> menuSet);

    /**
     * 构建前端路由
     *
     * @param menuDtoList 原始数据
     * @return /
     */
    List<MenuDto> buildTree(List<MenuDto> menuDtoList);

    /**
     * 构建前端菜单
     *
     * @param menuDtoList 原始数据
     * @return /
     */
    Object buildMenus(List<MenuDto> menuDtoList);

    /**
     * 根据ID查询
     *
     * @param id /
     * @return /
     */
    Menu findOne(Long id);

    /**
     * 删除菜单
     *
     * @param menuSet /
     */
    void delete(Set<Menu> menuSet);

    /**
     * 导出菜单
     *
     * @param menuDtoList 待导出的数据
     * @param response    /
     * @throws IOException -/
     */
    void download(List<MenuDto> menuDtoList, HttpServletResponse response) throws IOException;

    /**
     * 根据ID获取同级与上级数据
     *
     * @param menuDto 待删除的菜单
     * @return /
     */
    List<MenuDto> getSuperior(MenuDto menuDto, List<Menu> menuDtoList);

    /**
     * 根据用户id查询菜单列表
     *
     * @param currentUserId 用户id
     * @return -
     */
    List<MenuDto> findByUser(Long currentUserId);

    /**
     * Menu lookup by id, separate from findByUser, which works from a user id. Returning a list of
     * MenuDto lets the result go into buildTree or buildMenus. getChildMenus takes the set to fill
     * as an argument, so repeated or recursive calls collect into one set. getSuperior needs the
     * full menu list passed in, and does no lookup of its own.
     */
    List<MenuDto> getMenus(Long id);
}
