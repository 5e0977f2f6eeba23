/*
 * Manages library regions, which sit on floors: a paged search within one floor, all regions of a
 * floor, create or update, reordering, saving a sign point, checking that a region code is free,
 * and deleting regions that hold no shelves. Region records go through LibraryRegionRepository.
 * LibraryFloorRepository is used only to map the signed-in username to a fonds id.
 * BookShelfRepository is used only to count the shelves in a region before it is deleted. Writes
 * are transactional and flushed immediately.
 */
package com.norteMex.modules.device.service.impl;

import com.norteMex.dto.SortDTO;
import com.norteMex.modules.device.domain.LibraryRegion;
import com.norteMex.modules.device.repository.BookShelfRepository;
import com.norteMex.modules.device.repository.LibraryFloorRepository;
import com.norteMex.modules.device.repository.LibraryRegionRepository;
import com.norteMex.modules.device.service.LibraryRegionService;
import com.norteMex.modules.device.service.dto.LibraryRegionDTO;
import com.norteMex.utils.SecurityUtils;
import com.norteMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class LibraryRegionServiceImpl implements LibraryRegionService {

    private final LibraryRegionRepository libraryRegionRepository;
    private final LibraryFloorRepository libraryFloorRepository;
    private final BookShelfRepository bookShelfRepository;

    @Override
    public Page<Map<String, Object>> initLibraryRegionList(String search, String floorId, Pageable page) {
        // Same term handling as for floors: an empty term becomes null and any other becomes
        // %term%. The floor id and the current username go to the query unchanged.
        search = StringUtils.isEmpty(search)?null:"%"+search+"%";
        String username = SecurityUtils.getCurrentUsername();
        return libraryRegionRepository.initLibraryRegionList(search,floorId,username,page);
    }

    @Override
    public List<LibraryRegion> getRegionAllByFloor(String floorId) {
        return libraryRegionRepository.getRegionAllByFloor(floorId);
    }

    @Override
    public LibraryRegion getLibraryRegionDetails(String id) {
        return libraryRegionRepository.findById(id).orElseGet(LibraryRegion::new);
    }

    @Transactional
    @Override
    public LibraryRegion editLibraryRegion(LibraryRegionDTO dto) {
        LibraryRegion libraryRegion = new LibraryRegion();
        String username = SecurityUtils.getCurrentUsername();
        // The fonds id comes from the floor repository, keyed by the signed-in username, and only
        // the create branch uses it.
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);
        // Update loads the stored region, or a blank one if no region has that id. A new region
        // takes its sequence from findMaxSeqencing, which is given only the fonds id and not the
        // floor id.
        if(!StringUtils.isEmpty(dto.getId())) {
            libraryRegion = libraryRegionRepository.findById(dto.getId()).orElseGet(LibraryRegion::new);
        }else{
            libraryRegion.setSeqencing(libraryRegionRepository.findMaxSeqencing(fondsId));
            libraryRegion.setFondsId(fondsId);
        }
        // Floor, name, code, description and map are overwritten from the DTO on both paths. The
        // code is not checked for uniqueness here; checkRegionCode does that as a separate call.
        libraryRegion.setFloorId(dto.getFloorId());
        libraryRegion.setRegionName(dto.getRegionName());
        libraryRegion.setRegionCode(dto.getRegionCode());
        libraryRegion.setRegionDescription(dto.getRegionDescription());
        libraryRegion.setRegionMap(dto.getRegionMap());
        return libraryRegionRepository.saveAndFlush(libraryRegion);
    }

    /**
     * Each SortDTO's isSequence value becomes that region's seqencing. Unknown ids are skipped,
     * and all changed regions are saved in one batch.
     */
    @Transactional
    @Override
    public void libraryRegionSort(List<SortDTO> dtos) {
        List<LibraryRegion> list = new ArrayList<>();
        for (SortDTO dto:dtos
        ) {
            LibraryRegion libraryRegion = libraryRegionRepository.findById(dto.getId()).orElse(null);
            if (libraryRegion == null) continue;
            libraryRegion.setSeqencing(dto.getIsSequence());
            list.add(libraryRegion);
        }
        libraryRegionRepository.saveAllAndFlush(list);
    }

    @Transactional
    @Override
    public LibraryRegion saveLibraryRegionSignPoint(String id, String signPoint) {
        // Only signPoint changes; every other field keeps the value loaded from the store.
        Optional<LibraryRegion> optional = libraryRegionRepository.findById(id);
        LibraryRegion libraryRegion = null;
        if(optional.isPresent()){
            libraryRegion = optional.get();
            libraryRegion.setSignPoint(signPoint);
        }
        return libraryRegionRepository.saveAndFlush(libraryRegion);
    }

    @Override
    public boolean checkRegionCode(String id, String regionCode) {
        // Returns true when regionCode may be used. With no id, meaning a new region, any existing
        // region with that code makes the result false. With an id, keeping the region's current
        // code is allowed without a count, and a new code is allowed only if no region holds it.
        // Example: region X holds A01; check(X, A01) is true, and check(X, A02) is false when
        // another region holds A02.
        boolean isok = true;
        if(StringUtils.isEmpty(id)){
            Integer count = libraryRegionRepository.countByRegionCode(regionCode);
            if(count>0){
                isok=false;
            }
        }else{
            LibraryRegion libraryRegion = libraryRegionRepository.findById(id).orElseGet(LibraryRegion::new);
            if(!Objects.equals(libraryRegion.getRegionCode(), regionCode)) {
                Integer count = libraryRegionRepository.countByRegionCode(regionCode);
                if (count > 0) {
                    isok = false;
                }
            }
        }
        return isok;
    }

    @Transactional
    @Override
    public String delLibraryRegion(List<String> ids) {
        String result = "";
        Integer delcount = 0;
        // A region is deleted only if countBySearch, given just the region id as its third
        // argument, returns zero. For example, two ids where one region still has shelves gives
        // 成功删除1个区域数据，其中1条数据下存在书架信息无法删除, meaning 1 deleted and 1 kept because it has shelves.
        for (String id:ids){
            //1.区域内是否存在书架信息
            Integer shelfCount = bookShelfRepository.countBySearch(null,null,id);
            if(shelfCount==0){
                libraryRegionRepository.deleteById(id);
                delcount++;
            }
        }
        result = "成功删除"+delcount+"个区域数据";
        if(delcount<ids.size()){
            result+="，其中"+(ids.size()-delcount)+"条数据下存在书架信息无法删除";
        }
        return result;
    }

    /**
     * Spring supplies all three repositories through this constructor.
     */
    public LibraryRegionServiceImpl(final LibraryRegionRepository libraryRegionRepository,
                                    final LibraryFloorRepository libraryFloorRepository,
                                    final BookShelfRepository bookShelfRepository) {
        this.libraryRegionRepository = libraryRegionRepository;
        this.libraryFloorRepository = libraryFloorRepository;
        this.bookShelfRepository = bookShelfRepository;
    }


}
