/*
 * Changes one user's notice receipt rows directly with native update and delete statements, either
 * marking them read or removing them. Being @Modifying bulk statements, they bypass the
 * persistence context. Receipt entities already loaded in the same session therefore do not
 * reflect the change.
 */
package com.norteMex.modules.system.repository;

import com.norteMex.modules.system.domain.NoticeUsers;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 通知接收人
 */
public interface NoticeUsersRepository extends JpaRepository<NoticeUsers, String> {

    @Modifying
    @Query(nativeQuery = true, value = "update sys_notice_users set is_read = 1 where user_id = ?1 and notice_id = ?2")
    void readNotice(Long userId, String noticeId);

    @Modifying
    @Query(nativeQuery = true, value = "delete from sys_notice_users where user_id = ?1 and notice_id = ?2")
    void deleteMySystemNotice(Long userId, String noticeId);

    /**
     * Marks every receipt of the user read, whatever its notice type.
     */
    @Modifying
    @Query(nativeQuery = true, value = "update sys_notice_users set is_read = 1 where user_id = ?1")
    void readedSystemAll(Long userId);

    /**
     * This overload narrows the update to one notice type by joining to the notice table, using
     * MySQL's multi-table update form.
     */
    @Modifying
    @Query(nativeQuery = true, value = "update sys_notice_users nu inner join sys_notice n on nu.notice_id = n.id set nu.is_read = 1 " +
            "where nu.user_id = ?1 and n.notice_type = ?2")
    void readedSystemAll(Long userId, Integer noticeType);

    /**
     * Removes only receipts already read, so unread notices stay in the user's inbox.
     */
    @Modifying
    @Query(nativeQuery = true, value = "delete from sys_notice_users where user_id = ?1 and is_read = 1")
    void deleteAllReaded(Long userId);
}
