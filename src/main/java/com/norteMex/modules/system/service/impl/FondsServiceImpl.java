/*
 * Maintains fonds records: saving with pinyin initials, filtered paging, deletion, status updates
 * and detail lookup. Listing all fonds attaches each one's departments, using one department query
 * per fonds. Entity and DTO conversion uses the injected mappers, except in the detail view, which
 * uses a local ModelMapper.
 */
package com.norteMex.modules.system.service.impl;

import com.norteMex.modules.system.domain.Fonds;
import com.norteMex.modules.system.dto.FondsDTO;
import com.norteMex.modules.system.mapstruct.DeptsMapper;
import com.norteMex.modules.system.mapstruct.FondsMapper;
import com.norteMex.modules.system.repository.DeptsRepository;
import com.norteMex.modules.system.repository.FondsRepository;
import com.norteMex.modules.system.service.FondsService;
import com.norteMex.utils.ChinesePinyinUtil;
import com.norteMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.modelmapper.ModelMapper;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FondsServiceImpl implements FondsService {

    private final FondsRepository fondsRepository;
    private final DeptsRepository deptsRepository;
    private final FondsMapper fondsMapper;
    private final DeptsMapper deptsMapper;

    public FondsServiceImpl(FondsRepository fondsRepository, DeptsRepository deptsRepository, FondsMapper fondsMapper, DeptsMapper deptsMapper) {
        this.fondsRepository = fondsRepository;
        this.deptsRepository = deptsRepository;
        this.fondsMapper = fondsMapper;
        this.deptsMapper = deptsMapper;
    }

    /**
     * Created per service instance and used only by getFondsDetail.
     */
    ModelMapper modelMapper = new ModelMapper();

    @Override
    @Transactional
    public void edit(FondsDTO dto) {
        Fonds fonds = fondsMapper.toEntity(dto);
        // The name's pinyin initials are always recomputed. The abbreviation's initials are
        // recomputed only when an abbreviation is present; otherwise whatever the DTO mapped is
        // kept.
        fonds.setFondsNamePy(ChinesePinyinUtil.getPinYinHeadChar(fonds.getFondsName()));
        if(!StringUtils.isEmpty(fonds.getFondsNameAbbr())){
            fonds.setFondsNameAbbrPy((ChinesePinyinUtil.getPinYinHeadChar(fonds.getFondsNameAbbr())));
        }
        fondsRepository.saveAndFlush(fonds);
    }

    @Override
    public Object initFondsList(String search, Integer fondsStatus, String startTime, String endTime, Pageable page) {
        // Blank filters become null and a present search is wrapped for LIKE, so a null search
        // selects the query without a search term.
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        startTime = StringUtils.isEmpty(startTime) ? null : startTime;
        endTime = StringUtils.isEmpty(endTime) ? null : endTime;
        if (StringUtils.isEmpty(search)) {
            return fondsRepository.initFondsNotSearchList(fondsStatus, startTime, endTime, page);
        } else {
            return fondsRepository.initFondsList(search, fondsStatus, startTime, endTime, page);
        }
    }

    @Override
    @Transactional
    public Object delFonds(List<Integer> ids) {
        // Only the ids the repository returns from the request are deleted. Their role-range rows
        // are removed first, then the fonds themselves, and the count of those ids is returned.
        List<Integer> delFonds =  fondsRepository.findByDelFondsId(ids);
        if(delFonds.size() > 0){
            fondsRepository.deleteRoleRange(delFonds);
            fondsRepository.delAllByIds(delFonds);
        }
        return delFonds.size();
    }

    @Override
    public List<FondsDTO> findAll() {
        List<Fonds> fonds = fondsRepository.findAll();
        List<FondsDTO> fondDtos = new ArrayList<>();
        for (Fonds fond : fonds) {
            FondsDTO dto = fondsMapper.toDto(fond);
            // Each DTO gets the departments that belong to its fonds.
            dto.setDepts(deptsMapper.toDto(deptsRepository.findDeptByFonds(dto.getId())));
            fondDtos.add(dto);
        }
        return fondDtos;
    }

    @Override
    @Transactional
    public void updateFondsStatus(Integer id, Integer status) {
        fondsRepository.updateFondsStatus(id, status);
    }

    @Override
    public List<Fonds> findAllByIds(List<Integer> fondsIds) {
        return fondsRepository.findAllById(fondsIds);
    }

    @Override
    public FondsDTO getFondsDetail(Integer fondsId) {
        // An unknown id maps an empty Fonds, so callers get a DTO with unset fields rather than
        // null.
        Fonds fonds = fondsRepository.findById(fondsId).orElseGet(Fonds::new);
        return modelMapper.map(fonds, FondsDTO.class);
    }

}
