/*
 * Declares the service for a fonds's collection locations. It covers a filtered paged list, the
 * full list for a user, create-or-edit from a DTO, a guarded batch delete, and export of selected
 * rows.
 */
package com.norteMex.modules.bookstore.service;

import com.norteMex.modules.bookstore.domain.CollectionLocation;
import com.norteMex.modules.bookstore.service.dto.CollectionLocationDTO;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * The list methods take the username as an argument and the implementation passes it straight to
 * the repository query, while edit and delete resolve the logged-in user themselves.
 */
public interface CollectionLocationService {

    /**
     * 获取馆藏地设置列表
     * @return
     */
    Page<Map<String, Object>> initCollectionLocationList(String collectionName, String collectionFloor, String username, Pageable page);

    /**
     * 获取登录用户对应全宗的全部馆藏地
     * @param username
     * @return
     */
    List<Map<String, Object>> getCollectionLocationAll(String username);

    /**
     * 新增或编辑图书馆藏地设置
     * @param dto
     * @return
     */
    CollectionLocation editCollectionLocation(CollectionLocationDTO dto);

    /**
     * 删除图书馆藏地设置
     * @param collectionLocationIds
     * @return
     */
    String delCollectionLocation(List<String> collectionLocationIds);

    /**
     * 导出馆藏地设置
     * @param ids
     * @return
     */
    List<Map<String, Object>> exportCollectionLocation(List<String> ids);
}
