package com.norteMex.modules.system.service;

import com.norteMex.modules.system.domain.User;
import com.norteMex.modules.system.domain.vo.UserInfoVo;
import com.norteMex.modules.system.dto.UserDTO;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.web.multipart.MultipartFile;

/**
 * User service. initUserList passes its filters straight through, with null meaning no filter. The
 * result maps use the aliases from the repository query. editUserState takes an Integer user id,
 * while delUsers and findByIds take Long ids, so callers must convert between them. updateOwn
 * reports success as a boolean. updateAvatar returns a map whose key holds the avatar address.
 */
public interface UserService {

    /**
     * 用户新增修改
     *
     * @param user 用户实体
     */
    void edit(User user);

    /**
     * 用户列表查询
     *
     * @return -
     */
    Page<Map<String, Object>> initUserList(String blurry, String fondsId, String deptsName, String deptId, Integer enabled, String startTime, String endTime, Pageable pageable);

    /**
     * 删除用户（批量删除）
     *
     * @param userIds userIds
     * @return Ids
     */
    Set<Integer> delUsers(List<Long> userIds);

    /**
     * 根据ID查找对应的用户信息
     *
     * @param userId 用户ID
     * @return 用户信息
     */
    List<Map<String, Object>> findByIds(List<Long> userId);

    /**
     * 根据用户名查询对应的信息
     *
     * @param username 用户
     * @return 用户DTO信息
     */
    UserDTO findByName(String username);

    /**
     * 修改用户密码
     *
     * @param username 用户名
     * @param newPass  新密码
     */
    void updatePass(String username, String newPass);

    /**
     * 修改用户启用状态
     *
     * @param userId  用户ID
     * @param enabled 启用状态
     */
    void editUserState(Integer userId, Boolean enabled);

    /**
     * 修改操作用户的信息
     *
     * @param resources 用户信息
     */
    boolean updateOwn(UserInfoVo resources);

    /**
     * 修改用户头像记录
     *
     * @param multipartFile 用户头像
     * @return 头像地址
     */
    Map<String, String> updateAvatar(MultipartFile multipartFile);
}
