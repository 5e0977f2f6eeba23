/*
 * Maintains a department hierarchy: creating and editing departments, filtered paging, building a
 * nested tree and deleting subtrees. Trees and deletion sets are built by recursive helpers that
 * issue one repository query per node. Each department keeps a direct user count and a total.
 * Recounting one department then walks up through every ancestor via countSuperiorUserNum, so
 * totals are refreshed along the path to the root.
 */
package com.norteMex.modules.system.service.impl;

import com.norteMex.modules.system.domain.Depts;
import com.norteMex.modules.system.domain.Fonds;
import com.norteMex.modules.system.dto.DeptsDTO;
import com.norteMex.modules.system.mapstruct.DeptsMapper;
import com.norteMex.modules.system.repository.DeptsRepository;
import com.norteMex.modules.system.repository.UserRepository;
import com.norteMex.modules.system.service.DeptsService;
import com.norteMex.utils.ChinesePinyinUtil;
import com.norteMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DeptsServiceImpl implements DeptsService {

    private final DeptsRepository deptsRepository;

    private final UserRepository userRepository;

    private final DeptsMapper deptsMapper;

    public DeptsServiceImpl(DeptsRepository deptsRepository, UserRepository userRepository, DeptsMapper deptsMapper) {
        this.deptsRepository = deptsRepository;
        this.userRepository = userRepository;
        this.deptsMapper = deptsMapper;
    }

    @Override
    @Transactional
    public void edit(DeptsDTO dto) {
        Depts depts;
        // A null id means a new department: the fonds is linked by id alone through a bare Fonds,
        // and both head counts start at zero. An existing one is loaded with Optional.get, which
        // throws if the id is unknown, and only the listed fields are copied, leaving fonds and
        // counts untouched.
        if (null == dto.getId()) {
            depts = deptsMapper.toEntity(dto);
            Fonds fonds = new Fonds();
            fonds.setId(dto.getFondsId());
            depts.setFonds(fonds);
            depts.setDeptsPeoNum(0);
            depts.setDeptsTotalPeoNum(0);
        } else {
            depts = deptsRepository.findById(dto.getId()).get();
            depts.setDeptsParentsId(dto.getDeptsParentsId());
            depts.setDeptsCode(dto.getDeptsCode());
            depts.setDeptsName(dto.getDeptsName());
            depts.setDeptsAbbr(dto.getDeptsAbbr());
            depts.setDeptsRemarks(dto.getDeptsRemarks());
            depts.setDeptsOrders(dto.getDeptsOrders());
        }
        // On both paths the pinyin initials are recomputed from the final name and abbreviation,
        // and the status is always taken from the DTO.
        depts.setDeptsNamePy(ChinesePinyinUtil.getPinYinHeadChar(depts.getDeptsName()));
        depts.setDeptsAbbrPy(ChinesePinyinUtil.getPinYinHeadChar(depts.getDeptsAbbr()));
        depts.setDeptsStatus(dto.getDeptsStatus());
        deptsRepository.saveAndFlush(depts);
    }

    @Override
    public Object initDeptsList(String search, Integer deptsStatus, String fondsId, String fondsName, String startTime, String endTime, Pageable page) {
        // Blank filters become null; search and fonds name are wrapped for LIKE, fonds id is
        // matched exactly.
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        fondsId = StringUtils.isEmpty(fondsId) ? null : fondsId;
        fondsName = StringUtils.isEmpty(fondsName) ? null : "%" + fondsName + "%";
        startTime = StringUtils.isEmpty(startTime) ? null : startTime;
        endTime = StringUtils.isEmpty(endTime) ? null : endTime;
        // After wrapping, search is null exactly when it was blank, so this picks the query
        // without a search term.
        if (StringUtils.isEmpty(search)) {
            return deptsRepository.initDeptsNotSearchList(deptsStatus, fondsId, fondsName , startTime, endTime, page);
        } else {
            return deptsRepository.initDeptsList(search, deptsStatus, fondsId, fondsName, startTime, endTime, page);
        }
    }

    @Override
    public Object getSonDepts(Integer parentId) {
        return deptsRepository.getSonDepts(parentId);
    }

    @Override
    @Transactional
    public Object delDepts(List<Integer> deptIds) {
        // The flag tells the repository whether the id list is null or empty; only the ids it
        // returns are deleted, together with their qualifying descendants.
        boolean isok = deptIds == null || deptIds.size() == 0;
        List<Integer> delIds = deptsRepository.findNotConDeptsIds(deptIds, isok);
        List<Integer> delAllIds = new ArrayList<>();
        delAllIds = getRecurrenceDeptsIds(delIds, delAllIds);
        if(delAllIds.size()> 0){
            deptsRepository.deleteByIds(delAllIds);
        }
        // Returns the count of all removed ids, descendants included; e.g. requesting [5] where 5
        // and its child 7 both qualify returns 2.
        return delAllIds.size();
    }

    @Override
    public List<Map<String, Object>> findByIds(List<Integer> deptIds) {
        return deptsRepository.findByIds(deptIds);
    }

    @Override
    @Transactional
    public void updateDeptsStatus(Integer id, Integer status) {
        deptsRepository.updateDeptsStatus(id, status);
    }

    // Collects the given department ids together with all deletable descendants
    private List<Integer> getRecurrenceDeptsIds (List<Integer> queryIds, List<Integer> returnIds) {
        for (Integer id : queryIds) {
            // Each id is added before its children are looked up, so the result is in depth-first
            // order. Children are filtered through findNotConDeptsIds, and a child that is
            // filtered out is not descended into.
            returnIds.add(id);
            List<Integer> sonIds = deptsRepository.findDeptsIdByParentsId(id);
            if(sonIds.size() == 0){
                continue;
            }
            boolean isok =  sonIds == null || sonIds.size() == 0;
            List<Integer> delIds = deptsRepository.findNotConDeptsIds(sonIds, isok);
            if(null != delIds && delIds.size() != 0){
                returnIds = getRecurrenceDeptsIds(delIds, returnIds);
            }
        }
        return returnIds;
    }

    @Override
    public Object getDeptsTree() {
        // Roots are loaded first, then each level's children are attached by getRecurrenceDepts; a
        // node without children has childDepts left unset.
        List<DeptsDTO> dtos = deptsMapper.toDto(deptsRepository.findAllByRoot());
        for (DeptsDTO dto : dtos) {
            List<DeptsDTO> deptSonDTO =deptsMapper.toDto(deptsRepository.findAllByPid(dto.getId()));
            if(deptSonDTO.size() > 0){
                dto.setChildDepts(deptSonDTO);
                getRecurrenceDepts(deptSonDTO);
            }
        }
        return dtos;
    }

    private void getRecurrenceDepts(List<DeptsDTO> queryDTOs) {
        for (DeptsDTO dto : queryDTOs) {
            List<DeptsDTO> deptSonDTO =deptsMapper.toDto(deptsRepository.findAllByPid(dto.getId()));
            if(deptSonDTO.size() > 0){
                dto.setChildDepts(deptSonDTO);
                getRecurrenceDepts(deptSonDTO);
            }
        }
    }

    @Override
    @Transactional
    public void countUserNum(Integer id) {
        // The direct count is the number of users in this department, and the total adds
        // getSonDeptsPeoNum; e.g. 2 own users and 5 below give 2 and 7.
        Integer deptUserNum = 0;
        Depts depts = deptsRepository.findById(id).get();
        deptUserNum = userRepository.countByDeptId(id);
        depts.setDeptsPeoNum(deptUserNum);
        Integer sonDeptUserNum =  deptsRepository.getSonDeptsPeoNum(id);
        depts.setDeptsTotalPeoNum(deptUserNum+sonDeptUserNum);
        // Flushing before moving to the parent means the parent's count queries run against this
        // updated row in the same transaction.
        depts =  deptsRepository.saveAndFlush(depts);
        if(null != depts.getDeptsParentsId()){
            countSuperiorUserNum(depts.getDeptsParentsId());
        }
    }

    /**
     * Repeats the recount for one ancestor and recurses upward until it reaches a department with
     * no parent id. It is called from countUserNum and runs in that call's transaction.
     */
    public void countSuperiorUserNum(Integer id) {
        Integer deptUserNum = 0;
        Depts depts = deptsRepository.findById(id).get();
        deptUserNum = userRepository.countByDeptId(id);
        depts.setDeptsPeoNum(deptUserNum);
        Integer sonDeptUserNum =  deptsRepository.getSonDeptsPeoNum(id);
        depts.setDeptsTotalPeoNum(deptUserNum+sonDeptUserNum);
        depts =  deptsRepository.saveAndFlush(depts);
        if(null != depts.getDeptsParentsId()){
            countSuperiorUserNum(depts.getDeptsParentsId());
        }
    }
}
