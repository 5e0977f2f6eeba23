/*
 * Holds one user's account and profile fields with Lombok-generated getters and setters, plus
 * links to role, department and fonds summaries. Jackson and fastjson both skip password and
 * isAdmin when writing JSON.
 */
package com.norteMex.modules.system.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.norteMex.modules.security.service.dto.DeptSmallDTO;
import com.norteMex.modules.security.service.dto.FondSmallDTO;
import com.norteMex.modules.security.service.dto.RoleSmallDTO;
import lombok.Getter;
import lombok.Setter;

import java.util.Date;
import java.util.Set;

@Getter
@Setter
public class UserDTO{
    //id

    private Integer id;
    //用户名字
    private String username;
    //全宗id
    private String fondsId;
    //用户密码
    @JsonIgnore
    @JSONField(serialize = false)
    private String password;
    //工作流中用户密码
    private String flowablepwd;
    //用户昵称
    private String nickName;
    //性别
    private String gender;
    //手机号码
    private String phone;
    //用户邮箱
    private String email;
    //头像文件名
    private String avatarName;
    //头像
    private String avatarPath;
    //用户是否可用
    private Boolean enabled;
    /**
     * These annotations still apply to isAdmin; the comment line between them and the field
     * changes nothing.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    //是否管理员
    private Boolean isAdmin;
    //密码重置时间
    private Date pwdResetTime;

    /**
     * The linked objects use the small DTO types rather than RoleDTO or FondsDTO.
     */
    private Set<RoleSmallDTO> roles;
    private DeptSmallDTO dept;
    private FondSmallDTO fonds;
}
