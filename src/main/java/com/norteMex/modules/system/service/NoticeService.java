package com.norteMex.modules.system.service;

import com.norteMex.modules.system.domain.Notice;
import com.norteMex.modules.system.dto.NewsDTO;
import com.norteMex.modules.system.dto.NoticeDTO;

import org.springframework.data.domain.Pageable;

/**
 * Notice service. createDeviceNotice and createNotice are separate entry points for device alerts
 * and system notices. In mySystemNotice, unread and noticeType are nullable Integer filters. readedAll
 * and deleteAllReaded take their ids wrapped in a NewsDTO. Notice ids are strings here, while user
 * ids are Long.
 */
public interface NoticeService {

    /**
     * 创建设备实时预警
     *
     * @param noticeDTO 始通告
     */
    void createDeviceNotice(NoticeDTO noticeDTO);

    /**
     * 系统通告新增
     *
     * @param noticeDTO 始通告
     */
    void createNotice(NoticeDTO noticeDTO);

    /**
     * 系统通告列表查询
     *
     * @param blurry    模糊查询
     * @param startTime 起始时间
     * @param stopTime  结束时间
     * @param type      公告类型
     * @param pageable  分页参数
     * @return
     */
    Object initNotice(String blurry, String startTime, String stopTime, Integer type, Pageable pageable);

    /**
     * 我的系统通告列表查询
     *
     * @param userId    用户ID
     * @param search     模糊查询
     * @param startTime  起始时间
     * @param endTime    结束时间
     * @param unread     为1时只查未读
     * @param noticeType 通告类型
     * @param pageable   分页参数
     * @return
     */
    Object mySystemNotice(Long userId, String search, String startTime, String endTime, Integer unread, Integer noticeType, Pageable pageable);

    /**
     * 公告通告详情
     *
     * @param noticeId 消息ID
     * @return 消息详情
     */
    Notice initNoticeDetails(String noticeId);

    /**
     * 删除我的消息
     *
     * @param id 消息ID
     */
    void deleteMySystemNotice(String id);

    /**
     * 设置全部为已读
     *
     * @param newsDTO ids
     */
    void readedAll(NewsDTO newsDTO);

    /**
     * 删除对应的已读消息
     *
     * @param newsDTO ids
     */
    void deleteAllReaded(NewsDTO newsDTO);
}
