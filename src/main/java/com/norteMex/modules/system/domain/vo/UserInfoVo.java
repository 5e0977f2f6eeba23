package com.norteMex.modules.system.domain.vo;

import lombok.Data;

/**
 * 用户修改个人信息vo
 */
@Data
public class UserInfoVo {
    //昵称
    private String nickName;
    //性别
    private String gender;
    //手机号码
    private String phone;
    //邮箱
    private String email;
}
