/*
 * Manages the floors of a library layout: a searchable paged list, a full list, create or update,
 * reordering, fetching one floor, and deleting only floors that hold no regions. Each method works
 * through LibraryFloorRepository. The list methods and the edit method read the signed-in username
 * from SecurityUtils. The edit method uses that username to find the fonds id that a new floor is
 * stamped with. Methods that write run in a transaction and flush at once.
 */
package com.norteMex.modules.device.service.impl;

import com.norteMex.dto.SortDTO;
import com.norteMex.modules.device.domain.LibraryFloor;
import com.norteMex.modules.device.repository.LibraryFloorRepository;
import com.norteMex.modules.device.service.LibraryFloorService;
import com.norteMex.modules.device.service.dto.LibraryFloorDTO;
import com.norteMex.utils.SecurityUtils;
import com.norteMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class LibraryFloorServiceImpl implements LibraryFloorService {

    private final LibraryFloorRepository libraryFloorRepository;

    @Override
    public Page<Map<String, Object>> initLibraryFloorList(String search, Pageable page) {
        // A null or empty term becomes null; any other term is wrapped as %term%, so 'A' is sent
        // as '%A%'. The current username is passed along with it.
        search = StringUtils.isEmpty(search)?null:"%"+search+"%";
        String username = SecurityUtils.getCurrentUsername();
        return libraryFloorRepository.initLibraryFloorList(search,username,page);
    }

    @Override
    public List<Map<String, Object>> getLibraryFloorListAll(String search) {
        search = StringUtils.isEmpty(search)?null:"%"+search+"%";
        String username = SecurityUtils.getCurrentUsername();
        return libraryFloorRepository.getLibraryFloorListAll(search,username);
    }

    @Transactional
    @Override
    public LibraryFloor editLibraryFloor(LibraryFloorDTO dto) {
        LibraryFloor libraryFloor = new LibraryFloor();
        String username = SecurityUtils.getCurrentUsername();
        // This lookup runs on every call, but only the create branch below uses the fonds id.
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);
        // A non-empty id means update: the stored floor is loaded, or a blank one is used if no
        // floor has that id. Otherwise the floor is new and takes its sequence from
        // findMaxSeqencing for the user's fonds.
        if(!StringUtils.isEmpty(dto.getId())) {
            libraryFloor = libraryFloorRepository.findById(dto.getId()).orElseGet(LibraryFloor::new);
        }else{
            libraryFloor.setSeqencing(libraryFloorRepository.findMaxSeqencing(fondsId));
            libraryFloor.setFondsId(fondsId);
        }
        // Name, description and map are copied from the DTO on both paths, so a null DTO field
        // overwrites the stored value.
        libraryFloor.setFloorName(dto.getFloorName());
        libraryFloor.setFloorDescription(dto.getFloorDescription());
        libraryFloor.setFloorMap(dto.getFloorMap());
        return libraryFloorRepository.saveAndFlush(libraryFloor);
    }

    @Override
    public LibraryFloor getLibraryFloorDetails(String id) {
        return libraryFloorRepository.findById(id).orElseGet(LibraryFloor::new);
    }

    /**
     * Each SortDTO's isSequence value becomes that floor's seqencing. Ids with no matching floor
     * are skipped, and all changed floors are written in one batch; an empty list writes nothing.
     */
    @Transactional
    @Override
    public void libraryFloorSort(List<SortDTO> dtos) {
        List<LibraryFloor> list = new ArrayList<>();
        for (SortDTO dto:dtos
        ) {
            LibraryFloor libraryFloor = libraryFloorRepository.findById(dto.getId()).orElse(null);
            if (libraryFloor == null) continue;
            libraryFloor.setSeqencing(dto.getIsSequence());
            list.add(libraryFloor);
        }
        libraryFloorRepository.saveAllAndFlush(list);
    }

    @Transactional
    @Override
    public String delLibraryFloor(List<String> ids) {
        String result = "";
        Integer delcount = 0;
        // A floor is deleted only when getRegionCountByFloorId returns zero. For example, three
        // ids where one floor still has regions gives 成功删除2个楼层数据，其中1条数据下存在区域信息无法删除, meaning 2
        // deleted and 1 kept because it has regions.
        for (String id:ids){
            //1.楼层内是否存在区域信息
            Integer regionCount = libraryFloorRepository.getRegionCountByFloorId(id);
            if(regionCount==0){
                libraryFloorRepository.deleteById(id);
                delcount++;
            }
        }
        result = "成功删除"+delcount+"个楼层数据";
        if(delcount<ids.size()){
            result+="，其中"+(ids.size()-delcount)+"条数据下存在区域信息无法删除";
        }
        return result;
    }

    /**
     * The fonds code is passed straight through; no username or search term is applied here.
     */
    @Override
    public List<Map<String, Object>> getLibraryFloorListByFondsNo(String fondsCode) {
        return libraryFloorRepository.getLibraryFloorListByFondsNo(fondsCode);
    }

    public LibraryFloorServiceImpl(final LibraryFloorRepository libraryFloorRepository) {
        this.libraryFloorRepository = libraryFloorRepository;
    }
}
