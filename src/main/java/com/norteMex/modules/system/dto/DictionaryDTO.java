package com.norteMex.modules.system.dto;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * 字典dto
 */
@Getter
@Setter
public class DictionaryDTO{

    //字典项id
    private String id;
    //字典项名
    private String dictionaryName;
    //字典项代码
    private String dictionaryCode;
    //字典项父级id
    private String dictionaryParents;
    //序号
    private Integer dictionaryOrder;
    //备注
    private String dictionaryRemarks;

    /**
     * 子字典dto
     */
    List<DictionaryDTO> childDictionarys;

}
