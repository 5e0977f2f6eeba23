/*
 * Stores system notices and the per-user records that link each notice to its recipients, and
 * serves paged notice queries. Both write methods build a Notice from a NoticeDTO and reuse the
 * DTO id, or generate a NanoId and write it back into the DTO when the id is empty. createNotice
 * also saves one NoticeUsers row per recipient before it flushes the notice. The per-user actions
 * (read, delete, bulk read, bulk delete) take the user id from SecurityUtils and act only on that
 * user's NoticeUsers rows. The query methods turn empty filters into null and wrap search text in
 * '%' before calling the repository.
 */
package com.norteMex.modules.system.service.impl;

import com.norteMex.modules.system.domain.Notice;
import com.norteMex.modules.system.domain.NoticeUsers;
import com.norteMex.modules.system.dto.NewsDTO;
import com.norteMex.modules.system.dto.NoticeDTO;
import com.norteMex.modules.system.repository.NoticeRepository;
import com.norteMex.modules.system.repository.NoticeUsersRepository;
import com.norteMex.modules.system.service.NoticeService;
import com.norteMex.utils.NanoIdUtils;
import com.norteMex.utils.SecurityUtils;
import com.norteMex.utils.StringUtils;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 *  系统通知服务实现类
 */
@Service
public class NoticeServiceImpl implements NoticeService {

    /**
     * Notice rows; both write methods end with saveAndFlush here, and the detail lookup reads from
     * it.
     */
    private final NoticeRepository noticeRepository;

    /**
     * Per-user notice rows holding the recipient, the read flag and the pushing user's name; every
     * per-user action goes through it.
     */
    private final NoticeUsersRepository noticeUsersRepository;

    /**
     * rollbackFor = Exception.class makes checked exceptions roll back as well; only the notice
     * row is written, with no recipient rows.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createDeviceNotice(NoticeDTO noticeDto) {
        Notice noticeEntity = new Notice();
        /**
         * 如果有通知记录id、表示修改、没有就插入
         */
        if(StringUtils.isEmpty(noticeDto.getId())){
            // The generated id is also written back into the DTO, so the caller can read it after
            // the call.
            noticeDto.setId(NanoIdUtils.randomNanoId());
            noticeEntity.setId(noticeDto.getId());
        } else {
            noticeEntity.setId(noticeDto.getId());
        }
        noticeEntity.setNoticeType(noticeDto.getNoticeType());
        noticeEntity.setNoticeTitle(noticeDto.getNoticeTitle());
        noticeEntity.setNoticeContext(noticeDto.getNoticeContext());
        // Flushing sends the write to the database inside the transaction, so constraint errors
        // surface here rather than at commit.
        noticeRepository.saveAndFlush(noticeEntity);
    }

    @Transactional
    @Override
    public void createNotice(NoticeDTO noticeDto) {
        Notice noticeEntity = new Notice();
        /**
         * 如果有通知记录id、表示修改、没有就插入
         */
        if(StringUtils.isEmpty(noticeDto.getId())){
            // The id written back into the DTO is also the notice id that each recipient row below
            // points to.
            noticeDto.setId(NanoIdUtils.randomNanoId());
            noticeEntity.setId(noticeDto.getId());
        } else {
            noticeEntity.setId(noticeDto.getId());
        }
        noticeEntity.setNoticeType(noticeDto.getNoticeType());
        noticeEntity.setNoticeTitle(noticeDto.getNoticeTitle());
        noticeEntity.setNoticeContext(noticeDto.getNoticeContext());
        // The set is iterated without a null check; an empty set saves the notice with no
        // recipient rows.
        Set<Long> userIds = noticeDto.getUserId();
        String pushUser= SecurityUtils.getCurrentUsername();  //当前登录用户
        //消息盛放集合
        Set<NoticeUsers> noticeUsersList = new LinkedHashSet<>();
        for (Long userid : userIds) {
            //创建用户通知记录
            NoticeUsers noticeUsers = new NoticeUsers();
            // Each recipient row gets its own NanoId; since userIds is a Set, a user gets at most
            // one row per call.
            noticeUsers.setId(NanoIdUtils.randomNanoId());//生成id
            noticeUsers.setIsRead(false);
            noticeUsers.setUserId(userid);
            noticeUsers.setNoticeId(noticeDto.getId());
            //判断是否有当前登录用户
            if(!StringUtils.isEmpty(pushUser)){
                //用户推送
               noticeUsers.setPushUserName(pushUser);
            } else {
                // 没有当前登录用户说明是系统消息
                noticeUsers.setPushUserName("admin");
            }
            // The instance returned by save is the one collected and attached to the notice.
            noticeUsers = noticeUsersRepository.save(noticeUsers);
            noticeUsersList.add(noticeUsers);
        }
        // LinkedHashSet keeps the rows in the order the recipient ids were iterated.
        noticeEntity.setNoticeUsers(noticeUsersList);
        noticeRepository.saveAndFlush(noticeEntity);
    }

    @Override
    public Object initNotice(String  search, String startTime, String endTime, Integer noticeType,Pageable pageable) {
        // For example "alarm" becomes "%alarm%"; noticeType and pageable pass through unchanged.
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        startTime = StringUtils.isEmpty(startTime) ? null : startTime;
        endTime = StringUtils.isEmpty(endTime) ? null : endTime;
        return noticeRepository.initNotice(search,startTime,endTime, noticeType,pageable);
    }

    @Override
    public Object mySystemNotice(Long userId,String search,String startTime, String endTime, Integer unread, Integer noticeType, Pageable pageable) {
        // Same filter handling as initNotice, limited to userId; unread is passed through
        // unchanged.
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        startTime = StringUtils.isEmpty(startTime) ? null : startTime;
        endTime = StringUtils.isEmpty(endTime) ? null : endTime;
        return noticeRepository.mySystemNotice(userId, search, startTime, endTime,unread, noticeType, pageable);
    }

    @Transactional
    @Override
    public Notice initNoticeDetails(String id) {
        // The read update runs before the lookup, and for an unknown id an empty Notice is
        // returned rather than an exception.
        Long userId = SecurityUtils.getCurrentUserId();
        //1. 消息已读
        noticeUsersRepository.readNotice(userId,id);
        //2.返回消息详情
        return noticeRepository.findById(id).orElseGet(Notice::new);
    }

    @Transactional
    @Override
    public void deleteMySystemNotice(String id) {
        Long userId = SecurityUtils.getCurrentUserId();
        // Only the current user's row for this notice is removed; the notice row itself is left in
        // place.
        noticeUsersRepository.deleteMySystemNotice(userId,id);
    }

    @Transactional
    @Override
    public void readedAll(NewsDTO dto) {
        Long userId = SecurityUtils.getCurrentUserId();

        // A null type marks every unread notice of the user as read; any other value restricts the
        // update to that type.
        if(dto.getNewsType()==null){
            //1.1 全部未读改成已读
            noticeUsersRepository.readedSystemAll(userId);
        }else {
            //1.2 指定类型未读改成已读
            noticeUsersRepository.readedSystemAll(userId,dto.getNewsType());
        }
    }

    @Transactional
    @Override
    public void deleteAllReaded(NewsDTO dto) {
        Long userId = SecurityUtils.getCurrentUserId();
        // A null type or type 1 deletes every read notice of the user; any other value does nothing.
        if(dto.getNewsType()==null || dto.getNewsType()==1){
            //1.1 全部已读删除
            noticeUsersRepository.deleteAllReaded(userId);
        }
    }

    public NoticeServiceImpl(final NoticeRepository noticeRepository, final NoticeUsersRepository noticeUsersRepository) {
        this.noticeRepository = noticeRepository;
        this.noticeUsersRepository = noticeUsersRepository;
    }
}
