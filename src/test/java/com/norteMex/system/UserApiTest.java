/*
 * Tests user management. The main test creates a department and two users in it, then checks
 * paging, the department head count, enable state, password change, self-update with Redis cache
 * eviction, avatar upload and deletion. Calls as a newly created user go through postAs with that
 * user's login token, while admin calls use the inherited helpers. A second test checks that
 * disabling or deleting a user blocks both new logins and the token already issued.
 */
package com.norteMex.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;

class UserApiTest extends SystemTestBase {

    @Autowired
    private StringRedisTemplate redis;

    /**
     * Sends the body with the given token as the Authorization header, for calls made as a freshly
     * logged-in user instead of through the inherited post helper.
     */
    private JsonNode postAs(String token, String url, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", token);
        return JSON.valueToTree(rest.postForObject(url, new HttpEntity<>(body, headers), Map.class));
    }

    /**
     * Builds a multipart form with a three-byte avatar part. The anonymous resource overrides
     * getFilename, since a plain ByteArrayResource reports no filename and the server's answer
     * depends on the extension.
     */
    private JsonNode upload(String token, String filename) {
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("avatar", new ByteArrayResource(new byte[]{1, 2, 3}) {
            @Override
            public String getFilename() {
                return filename;
            }
        });
        return postAs(token, "/api/users/updateAvatar", form);
    }

    /**
     * Builds the payload for a new user in the given department, fonds 1 and role 1. The phone is
     * p followed by the username, so users with different names never share a phone.
     */
    private Map<String, Object> user(String name, int dept) {
        return Map.of("username", name, "nickName", "张三", "phone", "p" + name, "enabled", true,
                "dept", Map.of("id", dept), "fonds", Map.of("id", 1), "roles", List.of(Map.of("id", 1)));
    }

    @Test
    void usersListEditStatePasswordOwnAvatarDelete() {
        post("/api/depts/editDepts", Map.of("fondsId", 1, "deptsName", "用户部" + u, "deptsStatus", 1));
        int dept = content("/api/depts/initDeptsList?blurry=用户部" + u).get(0).path("id").asInt();
        post("/api/users/editUser", user("zs" + u, dept));
        post("/api/users/editUser", user("ls" + u, dept));
        // Creating ls a second time must fail on the duplicate username.
        assertNotEquals(200, post("/api/users/editUser", user("ls" + u, dept)).path("code").asInt());

        // size=1 limits the page to one row, while totalElements still counts both users.
        JsonNode page = get("/api/users/initUserList?size=1&blurry=" + u).path("data");
        assertEquals(2, page.path("totalElements").asInt());
        assertEquals(1, page.path("content").size());
        JsonNode list = content("/api/users/initUserList?deptId=" + dept);
        long zs = find(list, "username", "zs" + u).path("userId").asLong();
        long ls = find(list, "username", "ls" + u).path("userId").asLong();
        // deptsPeoNum counts the department's users: two here and zero after the deletion at the
        // end.
        assertEquals(2, content("/api/depts/initDeptsList?blurry=用户部" + u).get(0).path("deptsPeoNum").asInt());

        post("/api/users/editUserState", Map.of("id", ls, "enabled", false));
        assertFalse(get("/api/users/findByIds?userIds=" + ls).path("data").get(0).path("enabled").asBoolean());
        assertEquals(2, get("/api/users/findByIds?userIds=" + zs + "," + ls).path("data").size());

        // user() sets no password, so the test expects new users to log in with 123456.
        String token = login("zs" + u, "123456").path("data").path("token").asText();
        assertEquals(400, postAs(token, "/api/users/updatePass", Map.of("oldPass", "wrong", "newPass", "654321")).path("code").asInt());
        postAs(token, "/api/users/updatePass", Map.of("oldPass", "123456", "newPass", "654321"));
        assertEquals(200, login("zs" + u, "654321").path("code").asInt());

        // 手机号被他人占用时不修改；修改成功后清除 Redis 中的用户缓存
        redis.opsForValue().set("user::id:" + zs, "cached");
        // pls plus u is the phone that user() gave ls, so the update is refused with data false.
        assertFalse(postAs(token, "/api/users/updateOwn", Map.of("nickName", "小张", "phone", "pls" + u)).path("data").asBoolean());
        assertTrue(postAs(token, "/api/users/updateOwn", Map.of("nickName", "小张", "phone", "new" + u, "email", "z@x.cn")).path("data").asBoolean());
        // The cache key set just above must be gone after the successful update.
        assertFalse(redis.hasKey("user::id:" + zs));
        assertEquals("小张", get("/api/users/findByIds?userIds=" + zs).path("data").get(0).path("nickName").asText());

        assertTrue(upload(token, "me.png").path("data").path("avatar").asText().endsWith(".png"));
        // The same bytes under a .txt name must be refused.
        assertNotEquals(200, upload(token, "me.txt").path("code").asInt());

        post("/api/users/delUsers", List.of(zs, ls));
        assertEquals(0, get("/api/users/findByIds?userIds=" + zs + "," + ls).path("data").size());
        assertEquals(0, content("/api/depts/initDeptsList?blurry=用户部" + u).get(0).path("deptsPeoNum").asInt());
    }

    @Test
    void disabledOrDeletedUserIsRefused() {
        // Runs one flow for a user that is disabled and one that is deleted; both must then fail a
        // fresh login with 401 and be refused with the token issued earlier.
        for (String name : List.of("off" + u, "del" + u)) {
            post("/api/users/editUser", user(name, 1));
            String token = login(name, "123456").path("data").path("token").asText();
            // The token is accepted before the change, so the later 401 comes from the disable or
            // delete itself.
            assertEquals(HttpStatus.OK, rest.exchange("/api/users/findByIds?userIds=1", HttpMethod.GET, new HttpEntity<>(headers(token)), String.class).getStatusCode());
            long id = content("/api/users/initUserList?blurry=" + name).get(0).path("userId").asLong();
            if (name.startsWith("off")) {
                post("/api/users/editUserState", Map.of("id", id, "enabled", false));
            } else {
                post("/api/users/delUsers", List.of(id));
            }
            assertEquals(401, login(name, "123456").path("code").asInt());
            assertEquals(HttpStatus.UNAUTHORIZED, rest.exchange("/api/users/findByIds?userIds=1", HttpMethod.GET, new HttpEntity<>(headers(token)), String.class).getStatusCode());
        }
    }
}
