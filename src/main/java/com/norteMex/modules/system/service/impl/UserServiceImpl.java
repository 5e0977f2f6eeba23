/*
 * Manages user accounts: create and edit, paged listing, deletion, password and status changes,
 * the current user's own profile, and the avatar upload. Any change that can make cached user data
 * stale calls flushCache with the username. delCaches also deletes a Redis key built from the user
 * id. Department user counts are kept in step: edit recounts the new department and, after a move,
 * the old one; delUsers returns the affected department ids so the caller can recount them.
 */
package com.norteMex.modules.system.service.impl;

import com.norteMex.config.FileProperties;
import com.norteMex.exception.BaseException;
import com.norteMex.modules.security.service.UserCacheClean;
import com.norteMex.modules.system.domain.User;
import com.norteMex.modules.system.domain.vo.UserInfoVo;
import com.norteMex.modules.system.dto.UserDTO;
import com.norteMex.modules.system.mapstruct.UserMapper;
import com.norteMex.modules.system.repository.UserRepository;
import com.norteMex.modules.system.service.DeptsService;
import com.norteMex.modules.system.service.UserService;
import com.norteMex.utils.FileUtil;
import com.norteMex.utils.RedisUtils;
import com.norteMex.utils.SecurityUtils;
import com.norteMex.utils.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 用户服务实现类
 */
@Service
public class UserServiceImpl implements UserService {

    private final UserRepository userRepository;

    /**
     * Clears a user's cache entry by username; flushCache delegates to it.
     */
    private final UserCacheClean userCacheClean;

    /**
     * Redis access, used only by delCaches for the per-id key.
     */
    private final RedisUtils redisUtils;

    /**
     * Supplies the avatar size limit and the avatar storage directory.
     */
    private final FileProperties properties;

    /**
     * Recounts the users in a department after an edit.
     */
    private final DeptsService deptsService;

    private final UserMapper userMapper;

    @Override
    @Transactional
    public void edit(User resources) {
        // Stays null for a new user, so only the saved department is recounted.
        Integer oldDeptId = null;
        if (resources.getId() != null) {
            //修改，获取原来密码重新保存
            User user = userRepository.getById(resources.getId());
            // The stored password replaces whatever the incoming object holds, so an edit cannot
            // change it; updatePass is the path for that.
            resources.setPassword(user.getPassword());
            oldDeptId = user.getDept().getId();
        } else {
            //判断用户名是否存在
            if (userRepository.findByUsername(resources.getUsername()) != null) {
                // A new user whose username already exists is rejected before anything is saved.
                throw new BaseException("username is not null");
            }
        }
        // 保存新增修改后的用户资料信息
        resources = userRepository.saveAndFlush(resources);
        //更新部门员工数量
        deptsService.countUserNum(resources.getDept().getId());
        // After a move both departments are recounted, for example moving from dept 3 to dept 5
        // recounts 5 and then 3.
        if (oldDeptId != null && !oldDeptId.equals(resources.getDept().getId())) {
            deptsService.countUserNum(oldDeptId);
        }
    }

    @Override
    public Page<Map<String, Object>> initUserList(String search, String fondsId, String deptsName, String deptsId, Integer userStatus,String startTime,String endTime, Pageable page) {
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        deptsName = StringUtils.isEmpty(deptsName) ? null : "%" + deptsName + "%";
        startTime = StringUtils.isEmpty(startTime) ? null : startTime;
        endTime = StringUtils.isEmpty(endTime) ? null : endTime;
        return userRepository.initUserList(search, fondsId, deptsName, deptsId, userStatus, startTime,  endTime,page);
    }

    @Transactional
    @Override
    public Set<Integer> delUsers(List<Long> userIds) {
        // Usernames are resolved and caches cleared before the delete, while the rows can still be
        // found by id.
        userRepository.findUserNameByUserIds(userIds).forEach(this::flushCache);
        // 收集受影响的部门，供更新部门用户数量
        List<User> users = userRepository.findAllById(userIds);
        // The HashSet removes duplicates: three deleted users in dept 4 give {4}.
        Set<Integer> deptsId = new HashSet<>();
        for (User item : users) {
            deptsId.add(item.getDept().getId());
        }
        userRepository.deleteAllById(userIds);
        // The caller gets the affected department ids; this method does not recount them.
        return deptsId;
    }

    @Override
    public List<Map<String, Object>> findByIds(List<Long> userIds) {
        return userRepository.findByIds(userIds);
    }

    @Override
    public UserDTO findByName(String userName) {
        User user = userRepository.findByUsername(userName);
        if (user == null) {
            // An unknown name raises BaseException carrying the name instead of returning null.
            throw new BaseException("name is not null",userName);
        } else {
            return userMapper.toDto(user);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updatePass(String username, String pass) {
        // The password is stored as given, with the current time passed as the change time; the
        // cache is then cleared.
        userRepository.updatePass(username, pass, new Date());
        flushCache(username);
    }

    @Override
    @Transactional
    public void editUserState(Integer id, Boolean enabled) {
        userRepository.editUserState(id, enabled);
        // The username is looked up after the update, with the int id widened to Long, and its
        // cache is cleared.
        userRepository.findUserNameByUserIds(List.of(id.longValue())).forEach(this::flushCache);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateOwn(UserInfoVo vo) {
        Long currentUserId = SecurityUtils.getCurrentUserId();
        User ownUser = userRepository.findById(currentUserId).orElseGet(User::new);
        //判断手机号码是否已被其他用户使用
        final User user = userRepository.findByPhone(vo.getPhone());
        // A phone number that belongs to another user makes the method return false with nothing
        // changed; the user's own number is accepted.
        if (null != user) {
            if (!ownUser.getId().equals(user.getId())) return false;
        }
        ownUser.setNickName(vo.getNickName());
        ownUser.setPhone(vo.getPhone());
        ownUser.setEmail(vo.getEmail());
        ownUser.setGender(vo.getGender());
        userRepository.saveAndFlush(ownUser);
        //清理缓存
        delCaches(ownUser.getId(), ownUser.getUsername());
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, String> updateAvatar(MultipartFile multipartFile) {
        // 验证文件大小
        FileUtil.checkSize(properties.getAvatarMaxSize(), multipartFile.getSize());
        //验证文件类型
        String image = "gif jpg png jpeg";
        String fileType = FileUtil.getExtensionName(multipartFile.getOriginalFilename());
        // The extension is matched with String.contains on the space-separated list, so "png"
        // passes; a null extension skips the check.
        if (fileType != null && !image.contains(fileType)) {
            throw new BaseException("文件格式错误！, 仅支持 " + image + " 格式");
        }
        User user = userRepository.findByUsername(SecurityUtils.getCurrentUsername());
        // The old path is read before it is overwritten, so that file can be removed once the new
        // one is saved.
        String oldPath = user.getAvatarPath();
        // 保存新上传的头像，并删除旧头像
        File file = FileUtil.upload(multipartFile, properties.getPath().getAvatar());
        user.setAvatarPath(Objects.requireNonNull(file).getPath());
        user.setAvatarName(file.getName());
        userRepository.save(user);
        // The old file is deleted only after the new avatar is saved, and only when a non-blank
        // path was stored.
        if (StringUtils.isNotBlank(oldPath)) {
            FileUtil.del(oldPath);
        }
        flushCache(user.getUsername());
        // Returns a one-entry map {"avatar": stored file name}, built as an anonymous HashMap
        // subclass with initial capacity 1.
        return new HashMap<String, String>(1) {{
            put("avatar", file.getName());
        }};
    }


    /**
     * 更新缓存
     *
     * @param username 用户名
     */
    private void flushCache(String username) {
        // Shared cache clear for every username-based invalidation in this class.
        userCacheClean.cleanUserCache(username);
    }

    /**
     * 清理缓存
     *
     * @param id 用户ID
     * @param username 用户名
     */
    public void delCaches(Long id, String username) {
        // The key has the form "user::id:" + id, for example "user::id:7" for id 7.
        redisUtils.del("user::id:" + id);
        flushCache(username);
    }

    public UserServiceImpl(final UserRepository userRepository, final UserCacheClean userCacheClean, final RedisUtils redisUtils, final FileProperties properties, final DeptsService deptsService, final UserMapper userMapper) {
        this.userRepository = userRepository;
        this.userCacheClean = userCacheClean;
        this.redisUtils = redisUtils;
        this.properties = properties;
        this.deptsService = deptsService;
        this.userMapper = userMapper;
    }
}
