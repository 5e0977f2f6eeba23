/*
 * Maintains a hierarchical dictionary: saving entries whose code must be unique under one parent,
 * paged listing, subtree deletion and nested trees. Trees are built by attaching children level by
 * level through getRecurrenceDics, with one query per node. The category tree is returned together
 * with the fonds range of the current user.
 */
package com.norteMex.modules.system.service.impl;

import cn.hutool.json.JSONObject;

import com.norteMex.modules.system.domain.Dictionary;
import com.norteMex.modules.system.dto.DictionaryDTO;
import com.norteMex.modules.system.mapstruct.DictionaryMapper;
import com.norteMex.modules.system.mapstruct.FondsMapper;
import com.norteMex.modules.system.repository.DictionaryRepository;
import com.norteMex.modules.system.repository.FondsRepository;
import com.norteMex.modules.system.service.DictionaryService;
import com.norteMex.utils.ApiResponse;
import com.norteMex.utils.SecurityUtils;
import com.norteMex.utils.StringUtils;
import com.norteMex.utils.enums.ResponseStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DictionaryServiceImpl implements DictionaryService {

    private final DictionaryRepository dictionaryRepository;
    private final DictionaryMapper dictionaryMapper;
    private final FondsRepository fondsRepository;
    private final FondsMapper fondsMapper;

    public DictionaryServiceImpl(DictionaryRepository dictionaryRepository, DictionaryMapper dictionaryMapper, FondsRepository fondsRepository, FondsMapper fondsMapper) {
        this.dictionaryRepository = dictionaryRepository;
        this.dictionaryMapper = dictionaryMapper;
        this.fondsRepository = fondsRepository;
        this.fondsMapper = fondsMapper;
    }

    @Override
    @Transactional
    public ApiResponse<Object> edit(DictionaryDTO dto) {
        Dictionary dictionary = dictionaryMapper.toEntity(dto);
        // Looks up an entry with the same parent and code. A new entry (empty id) is rejected if
        // any match exists, and an existing one only if the match has a different id, so re-saving
        // an entry with its own code passes.
        String did = dictionaryRepository.findIdByPidAndDictionaryCode(dictionary.getDictionaryParents(), dictionary.getDictionaryCode());
        if (StringUtils.isEmpty(dictionary.getId())) {
            if(!StringUtils.isEmpty(did)){
                return ApiResponse.error(500, "字典代码不可重复！");
            }
        } else {
            if (!StringUtils.isEmpty(did) && !dictionary.getId().equals(did)) {
                return ApiResponse.error(500, "字典代码不可重复！");
            }
        }
        dictionaryRepository.saveAndFlush(dictionary);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @Override
    public Object initDictionaryList(String search, Pageable page) {
        // A blank search becomes null, which selects the unfiltered query; otherwise it is wrapped
        // for a LIKE match, e.g. "abc" becomes "%abc%".
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        if (StringUtils.isEmpty(search)) {
            return dictionaryRepository.initDictionaryNotSearchList(page);
        } else {
            return dictionaryRepository.initDictionaryList(search, page);
        }
    }

    @Override
    public Object getSonDictionaryList(String id) {
        return dictionaryRepository.initDictionaryByPid(id);
    }

    @Override
    public List<Dictionary> findAllByIds(List<String> dictionaryIds) {
        List<Dictionary> returnList = new ArrayList<>();
        // Unknown ids yield empty Dictionary objects, so the result has one element per input id,
        // in the same order.
        for (String dictionaryId : dictionaryIds) {
            Dictionary dictionary = dictionaryRepository.findById(dictionaryId).orElseGet(Dictionary::new);
            returnList.add(dictionary);
        }
        return returnList;
    }

    @Override
    @Transactional
    public Integer delDictionary(List<String> ids) {
        List<String> delAllIds = new ArrayList<>();
        // Deleting an entry also deletes its whole subtree; children are gathered recursively
        // before one bulk delete, each id once.
        delAllIds = getRecurrenceDictionaryIds(ids, delAllIds);
        // The set drops ids reached more than once before the bulk delete.
        dictionaryRepository.deleteAllById(new HashSet<>(delAllIds));
        // Returns the number of requested ids, not counting descendants removed with them.
        return ids.size();
    }

    private List<String> getRecurrenceDictionaryIds(List<String> queryIds, List<String> returnIds) {
        for (String dictionaryId : queryIds) {
            // Every descendant is collected without filtering, depth first; e.g. [A] with child B
            // whose child is C gives [A, B, C].
            returnIds.add(dictionaryId);
            List<String> sonIds = dictionaryRepository.findDictionaryIdByParentsId(dictionaryId);
            if (null != sonIds && sonIds.size() != 0) {
                returnIds = getRecurrenceDictionaryIds(sonIds, returnIds);
            }
        }
        return returnIds;
    }

    @Override
    public Object initDictionaryTree() {
        // Roots are loaded first; entries without children are left with childDictionarys not set.
        List<DictionaryDTO> dtos = dictionaryMapper.toDto(dictionaryRepository.findAllByRoot());
        for (DictionaryDTO dto : dtos) {
            List<DictionaryDTO> dicSonDTO =dictionaryMapper.toDto(dictionaryRepository.findAllByPid(dto.getId()));
            if(dicSonDTO.size() > 0){
                dto.setChildDictionarys(dicSonDTO);
                getRecurrenceDics(dicSonDTO);
            }
        }
        return dtos;
    }

    @Override
    public Object getDictionaryTreeByCategoryId(String categoryId) {
        // Same level-by-level build, starting from the entries the repository returns for this
        // category.
        List<DictionaryDTO> dtos = dictionaryMapper.toDto(dictionaryRepository.getDictionaryTreeByCategoryId(categoryId));
        for (DictionaryDTO dto : dtos) {
            List<DictionaryDTO> dicSonDTO =dictionaryMapper.toDto(dictionaryRepository.findAllByPid(dto.getId()));
            if(dicSonDTO.size() > 0){
                dto.setChildDictionarys(dicSonDTO);
                getRecurrenceDics(dicSonDTO);
            }
        }
        // The fonds range is looked up for the currently authenticated user name and returned
        // beside the tree under the keys "fonds" and "dictionarys".
        List<Map<String, Object>> fonds = fondsRepository.initFondsRange(SecurityUtils.getCurrentUsername());
        JSONObject json = new JSONObject();
        json.put("fonds",fonds);
        json.put("dictionarys",dtos);
        return json;
    }

    /**
     * Fills childDictionarys for each entry in place, descending until an entry has no children.
     */
    private void getRecurrenceDics(List<DictionaryDTO> queryDTOs) {
        for (DictionaryDTO dto : queryDTOs) {
            List<DictionaryDTO> dicSonDTO =dictionaryMapper.toDto(dictionaryRepository.findAllByPid(dto.getId()));
            if(dicSonDTO.size() > 0){
                dto.setChildDictionarys(dicSonDTO);
                getRecurrenceDics(dicSonDTO);
            }
        }
    }
}
