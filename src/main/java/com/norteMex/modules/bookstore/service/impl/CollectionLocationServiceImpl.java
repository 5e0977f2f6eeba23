/*
 * Handles collection locations for a fonds. Lists and exports delegate to repository queries keyed
 * by username. Edits fill in the logged-in user's fonds whenever the entity has none. Deletes are
 * limited to the caller's fonds and refused for any location whose name still has holdings,
 * counted by fonds id and collection name.
 */
package com.norteMex.modules.bookstore.service.impl;

import com.norteMex.modules.bookstore.domain.CollectionLocation;
import com.norteMex.modules.bookstore.repository.BookDetailsRepository;
import com.norteMex.modules.bookstore.repository.CollectionLocationRepository;
import com.norteMex.modules.bookstore.service.CollectionLocationService;
import com.norteMex.modules.bookstore.service.dto.CollectionLocationDTO;
import com.norteMex.utils.SecurityUtils;
import com.norteMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
public class CollectionLocationServiceImpl implements CollectionLocationService {
    private final CollectionLocationRepository collectionLocationRepository;
    private final BookDetailsRepository bookDetailsRepository;

    /**
     * 获取馆藏地设置列表
     *
     * @return
     */
    @Override
    public Page<Map<String, Object>> initCollectionLocationList(String collectionName, String collectionFloor, String username, Pageable page) {
        // Blank filters become null and others get %...% wrapping, e.g. floor "2" becomes "%2%".
        // The username is passed through unchanged.
        collectionName = StringUtils.isEmpty(collectionName) ? null : "%" + collectionName + "%";
        collectionFloor = StringUtils.isEmpty(collectionFloor) ? null : "%" + collectionFloor + "%";
        return collectionLocationRepository.initCollectionLocationList(collectionName, collectionFloor, username, page);
    }

    /**
     * 获取登录用户对应全宗的全部馆藏地
     *
     * @param username
     * @return
     */
    @Override
    public List<Map<String, Object>> getCollectionLocationAll(String username) {
        return collectionLocationRepository.getCollectionLocationAll(username);
    }

    /**
     * 新增或编辑图书馆藏地设置
     *
     * @param dto
     * @return
     */
    @Transactional
    @Override
    public CollectionLocation editCollectionLocation(CollectionLocationDTO dto) {
        CollectionLocation collectionLocation = new CollectionLocation();
        // An unknown id falls back to a fresh entity, which takes the user's fonds like a new one.
        if(dto.getId() != null){
            collectionLocation = collectionLocationRepository.findById(dto.getId()).orElseGet(CollectionLocation::new);
        }
        // The fonds is set only when missing, so editing an existing location keeps its stored
        // fonds whoever saves it.
        if(collectionLocation.getFondsId() == null){
            String username = SecurityUtils.getCurrentUser().getUsername();
            collectionLocation.setFondsId(collectionLocationRepository.findFondsIdByUsername(username));
        }

        // All four descriptive fields are overwritten from the DTO, so null DTO fields clear the
        // stored values.
        collectionLocation.setCollectionCode(dto.getCollectionCode());
        collectionLocation.setCollectionFloor(dto.getCollectionFloor());
        collectionLocation.setCollectionExplain(dto.getCollectionExplain());
        collectionLocation.setCollectionName(dto.getCollectionName());

        return collectionLocationRepository.saveAndFlush(collectionLocation);
    }

    /**
     * 删除图书馆藏地设置
     *
     * @param ids
     * @return
     */
    @Transactional
    @Override
    public String delCollectionLocation(List<String> ids) {
        Integer ok = 0;
        List<String> error = new ArrayList<>();
        // Resolved once before the loop and compared with each location's fonds. Objects.equals
        // also matches when both sides are null.
        Integer fondsId = collectionLocationRepository.findFondsIdByUsername(SecurityUtils.getCurrentUser().getUsername());

        // Ids that are missing or belong to another fonds are skipped, counted neither as deleted
        // nor as refused.
        for(String id : ids){
            // 判断删除的馆藏地下是否有馆藏图书，
            //      如果有，则无法删除
            //      如果没有，则可以删除
            Optional<CollectionLocation> optional = collectionLocationRepository.findById(id);
            // 只删除本机构的馆藏地
            if(optional.isPresent() && Objects.equals(optional.get().getFondsId(), fondsId)){
                CollectionLocation collectionLocation = optional.get();
                // Holdings are matched by fonds and collection name, so only holdings carrying
                // this exact name block the delete.
                Integer count = bookDetailsRepository.findCountByFondsIdAndCollectionName(collectionLocation.getFondsId(), collectionLocation.getCollectionName());
                if(count == 0){
                    collectionLocationRepository.delete(collectionLocation);
                    ok++;
                }else{
                    error.add(collectionLocation.getCollectionName());
                }
            }
        }

        // Example: two locations checked, one free and one named X with holdings, gives
        // "成功删除1条数据,其中X有馆藏图书信息，无法删除".
        String add = error.size() == 0 ? "" : ",其中"+error.stream().collect(Collectors.joining(","))+"有馆藏图书信息，无法删除";
        return "成功删除"+ok+"条数据" + add;
    }

    /**
     * 导出馆藏地设置
     *
     * @param ids
     * @return
     */
    @Override
    public List<Map<String, Object>> exportCollectionLocation(List<String> ids) {
        String username = SecurityUtils.getCurrentUser().getUsername();
        // The export is scoped by the caller's username as well as the ids, and the filtering is
        // left to the repository query.
        return collectionLocationRepository.exportCollectionLocation(username, ids);
    }
}
