/*
 * Covers system notices: creating them for lists of user ids, listing all notices and the current
 * user's own, and opening one, which marks it read. It also covers marking all read, deleting read
 * ones and deleting a single notice. Each notice goes to user 1 and is read back through the
 * helpers, filtered by the run suffix u.
 */
package com.norteMex.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class NoticeApiTest extends SystemTestBase {

    /**
     * Counts the current user's notices whose search matches this run's suffix. filter is appended
     * to the query as is, so it must be empty or start with an ampersand.
     */
    private int mine(String filter) {
        return content("/api/notice/mySystemNotice?search=" + u + filter).size();
    }

    @Test
    void noticesCreateReadDelete() {
        // An empty recipient list is rejected with code 400.
        assertEquals(400, post("/api/notice/create", Map.of("noticeTitle", "无人", "userId", List.of())).path("code").asInt());
        post("/api/notice/create", Map.of("noticeType", 1, "noticeTitle", "闭馆" + u, "noticeContext", "周一", "userId", List.of(1, 99999)));
        post("/api/notice/create", Map.of("noticeType", 2, "noticeTitle", "升级" + u, "noticeContext", "今晚", "userId", List.of(1)));
        assertEquals(2, content("/api/notice/initNotice?search=" + u).size());
        // userNum counts both ids passed for the type 1 notice, 1 and 99999.
        assertEquals(2, content("/api/notice/initNotice?noticeType=1&search=" + u).get(0).path("userNum").asInt());
        // Both notices start unread for the current user, and only one of them has type 2.
        assertEquals(2, mine("&unread=1"));
        assertEquals(1, mine("&noticeType=2"));

        String closed = content("/api/notice/mySystemNotice?noticeType=1&search=" + u).get(0).path("noticeId").asText();
        // Opening the detail marks the notice read, which drops the unread count from two to one.
        assertEquals("闭馆" + u, post("/api/notice/initNoticeDetails", Map.of("noticeId", closed)).path("data").path("noticeTitle").asText());
        assertEquals(1, mine("&unread=1"));
        // Notices created through the helpers report admin as the pushing user.
        assertEquals("admin", content("/api/notice/mySystemNotice?search=" + u).get(0).path("pushUserName").asText());

        // newsType 1 deletes only read notices of type 1. The opened closure notice goes, and the
        // unread upgrade notice stays, leaving one.
        post("/api/notice/deleteAllReaded", Map.of("newsType", 1));
        assertEquals(1, mine(""));
        post("/api/notice/readedAll", Map.of("newsType", 2));
        assertEquals(0, mine("&unread=1"));
        String upgrade = content("/api/notice/mySystemNotice?search=" + u).get(0).path("noticeId").asText();
        post("/api/notice/deleteMySystemNotice", Map.of("noticeId", upgrade));
        assertEquals(0, mine(""));
    }

    @Test
    void deleteAllReadWithoutType() {
        post("/api/notice/create", Map.of("noticeType", 2, "noticeTitle", "无类型" + u, "noticeContext", "删", "userId", List.of(1)));
        // Both calls send an empty body, so no type limit applies; the delete must still return
        // 200 and remove the notice just marked read.
        post("/api/notice/readedAll", Map.of());
        assertEquals(200, post("/api/notice/deleteAllReaded", Map.of()).path("code").asInt());
        assertEquals(0, mine(""));
    }

    @Test
    void blankTimeRangeListsNotices() {
        post("/api/notice/create", Map.of("noticeType", 1, "noticeTitle", "空时间" + u, "noticeContext", "无", "userId", List.of(1)));
        // Empty startTime and endTime must not filter anything out, in the admin list or in the
        // user's own list.
        assertEquals(1, content("/api/notice/initNotice?startTime=&endTime=&search=" + u).size());
        assertEquals(1, mine("&startTime=&endTime="));
    }
}
