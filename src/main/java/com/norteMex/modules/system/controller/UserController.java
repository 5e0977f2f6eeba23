/*
 * REST endpoints under /api/users for listing, editing, deleting and enabling users, and for the
 * current user's password, profile and avatar. Most work goes to UserService. This class hashes
 * passwords with the injected encoder before they reach the service, and after deletions it asks
 * DeptsService to recount department members. Every endpoint here needs a token, because none uses
 * the anonymous mappings.
 */
package com.norteMex.modules.system.controller;

import com.norteMex.modules.system.domain.User;
import com.norteMex.modules.system.domain.vo.UserInfoVo;
import com.norteMex.modules.system.domain.vo.UserPassVo;
import com.norteMex.modules.system.service.DeptsService;
import com.norteMex.modules.system.service.UserService;
import com.norteMex.utils.ApiResponse;
import com.norteMex.utils.SecurityUtils;
import com.norteMex.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 用户controller
 */
@RestController
@Api(tags = "系统：用户管理")
@RequestMapping("/api/users")
public class UserController {

    private final UserService userService;

    private final DeptsService deptsService;

    private final PasswordEncoder passwordEncoder;

    @ApiOperation("用户列表")
    @GetMapping("/initUserList")
    public ApiResponse<Object> initUserList(String blurry, String fondsId, String deptsName, String deptId, Integer enabled,
                                            String startTime, String endTime, Pageable pageable) {
        // Every filter is an optional request parameter, and Spring builds pageable from the page,
        // size and sort parameters.
        return ApiResponse.success(userService.initUserList(blurry, fondsId, deptsName, deptId, enabled, startTime, endTime, pageable));
    }

    @ApiOperation("根据ID查询用户")
    @GetMapping("/findByIds")
    public ApiResponse<Object> findByIds(@RequestParam("userIds") List<Long> userIds) {
        // userIds binds from a repeated or comma-separated parameter, for example userIds=1,2.
        return ApiResponse.success(userService.findByIds(userIds));
    }

    @ApiOperation("编辑用户")
    @PostMapping("/editUser")
    public ApiResponse<Object> editUser(@Validated @RequestBody User resources) {
        // 新用户默认密码 123456
        if (resources.getId() == null) {
            // The encoded hash, not the plain text, is what reaches the service.
            resources.setPassword(passwordEncoder.encode("123456"));
        }
        // Only a null id triggers the password default; for an existing id, the password field is
        // passed on as sent.
        userService.edit(resources);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("删除用户")
    @PostMapping("/delUsers")
    public ApiResponse<Object> delUsers(@RequestBody List<Long> userIds) {
        // delUsers returns values that are each passed to countUserNum, so department member
        // counts are refreshed after the removal.
        userService.delUsers(userIds).forEach(deptsService::countUserNum);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("修改用户启用状态")
    @PostMapping("/editUserState")
    public ApiResponse<Object> editUserState(@RequestBody User resources) {
        // The id is narrowed to int for the service call, and a request without an id throws
        // NullPointerException here.
        userService.editUserState(resources.getId().intValue(), resources.getEnabled());
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("修改密码")
    @PostMapping("/updatePass")
    public ApiResponse<Object> updatePass(@RequestBody UserPassVo passVo) {
        String username = SecurityUtils.getCurrentUsername();
        // The old password is checked against the stored hash of the logged-in user, not against a
        // username from the request.
        if (!passwordEncoder.matches(passVo.getOldPass(), userService.findByName(username).getPassword())) {
            // A wrong old password returns an error body and leaves the stored hash unchanged.
            return ApiResponse.error("修改失败，旧密码错误");
        }
        // Only the new hash is passed on; the plain new password never reaches the service.
        userService.updatePass(username, passwordEncoder.encode(passVo.getNewPass()));
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("修改个人信息")
    @PostMapping("/updateOwn")
    public ApiResponse<Object> updateOwn(@RequestBody UserInfoVo infoVo) {
        return ApiResponse.success(userService.updateOwn(infoVo));
    }

    @ApiOperation("修改头像")
    @PostMapping("/updateAvatar")
    public ApiResponse<Object> updateAvatar(@RequestParam("avatar") MultipartFile avatar) {
        // The multipart part must be named avatar.
        return ApiResponse.success(userService.updateAvatar(avatar));
    }

    /**
     * Constructor injection, through which Spring supplies the three collaborators.
     */
    public UserController(UserService userService, DeptsService deptsService, PasswordEncoder passwordEncoder) {
        this.userService = userService;
        this.deptsService = deptsService;
        this.passwordEncoder = passwordEncoder;
    }
}
