package com.norteMex.modules.system.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 消息类
 */
@Getter
@Setter
public class NewsDTO {
    //id
    private String noticeId;
    /**
     * 消息类型
     */
    private Integer newsType;

}
