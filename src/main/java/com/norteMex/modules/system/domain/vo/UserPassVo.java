package com.norteMex.modules.system.domain.vo;

import lombok.Data;

/**
 * 用户修改密码vo
 */
@Data
public class UserPassVo {
    //旧密码
    private String oldPass;
    //新密码
    private String newPass;
}
