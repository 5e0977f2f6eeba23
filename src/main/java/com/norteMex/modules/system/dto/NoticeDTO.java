package com.norteMex.modules.system.dto;

import lombok.Getter;
import lombok.Setter;

import java.util.Set;

/**
 * 通知Dto
 */
@Getter
@Setter
public class NoticeDTO {
    //id
    private String id;
    /**
     * 通知类型
     */
    private Integer noticeType;
    /**
     * 通知标题
     */
    private String noticeTitle;
    /**
     * 通知内容
     */
    private String noticeContext;

    /**
     * 通知人ids
     */
    private Set<Long> userId;

}
