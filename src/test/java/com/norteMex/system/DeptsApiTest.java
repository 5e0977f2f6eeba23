/*
 * Manages depts through the API: a parent with two children, searches, the tree, status changes,
 * export, headcounts that follow user changes, and cascading deletion. Names end in u, and lookups
 * take the first search hit, so each test finds the depts it created. The counts check that a user
 * adds 1 to its own dept and 1 to every ancestor's total, and that moving or deleting the user
 * takes those numbers back.
 */
package com.norteMex.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

class DeptsApiTest extends SystemTestBase {

    /**
     * Returns the first hit of a blurry search on the name, so a name shared by several depts
     * gives whichever the listing puts first.
     */
    private int deptId(String name) {
        return content("/api/depts/initDeptsList?blurry=" + name).get(0).path("id").asInt();
    }

    /**
     * Picks the dept with this id from fonds 1's listing filtered by u.
     */
    private JsonNode dept(int id) {
        return find(content("/api/depts/initDeptsList?fondsId=1&blurry=" + u), "id", String.valueOf(id));
    }

    @Test
    void deptsTreeCountsDelete() throws Exception {
        post("/api/depts/editDepts", Map.of("fondsId", 1, "deptsCode", "P" + u, "deptsName", "采编部" + u, "deptsStatus", 1));
        int parent = deptId("采编部" + u);
        // Two children are created under the parent, with orders 1 and 2.
        post("/api/depts/editDepts", Map.of("fondsId", 1, "deptsParentsId", parent, "deptsName", "编目组" + u, "deptsStatus", 1, "deptsOrders", 1));
        post("/api/depts/editDepts", Map.of("fondsId", 1, "deptsParentsId", parent, "deptsName", "采访组" + u, "deptsStatus", 1, "deptsOrders", 2));
        int child = deptId("编目组" + u);
        int other = deptId("采访组" + u);

        // All three depts are enabled and belong to fonds 1.
        assertEquals(3, content("/api/depts/initDeptsList?fondsId=1&status=1&blurry=" + u).size());
        // No name created here contains "bmz", yet exactly one dept matches, so this search goes
        // beyond the literal name text.
        assertEquals(1, content("/api/depts/initDeptsList?blurry=bmz" + u).size());
        // Both children appear under the parent, both directly and in the tree.
        assertEquals(2, get("/api/depts/getSonDepts?deptsId=" + parent).path("data").size());
        assertEquals(2, find(get("/api/depts/getDeptsTree").path("data"), "id", String.valueOf(parent)).path("childDepts").size());
        // Renames the second child and keeps its parent. After it is disabled, it shows up in the
        // status 0 listing.
        post("/api/depts/editDepts", Map.of("id", other, "deptsParentsId", parent, "deptsName", "流通组" + u, "deptsStatus", 1));
        post("/api/depts/updateDeptsStatus", Map.of("id", other, "deptsStatus", 0));
        assertEquals("流通组" + u, content("/api/depts/initDeptsList?status=0&blurry=" + u).get(0).path("deptsName").asText());
        assertTrue(excel("/api/depts/download?deptsIds=" + parent + "," + child).contains("编目组" + u));

        // 用户增删时部门人数随之更新，叶子部门的子部门人数之和为 0
        post("/api/users/editUser", Map.of("username", "d" + u, "enabled", true, "dept", Map.of("id", child), "fonds", Map.of("id", 1)));
        // The user counts once in its own dept and once in the parent's total.
        assertEquals(1, dept(child).path("deptsPeoNum").asInt());
        assertEquals(1, dept(parent).path("deptsTotalPeoNum").asInt());
        long user = get("/api/users/initUserList?blurry=d" + u).path("data").path("content").get(0).path("userId").asLong();
        // Deleting dept 1 reports 0 removed.
        assertEquals(0, post("/api/depts/delDepts", List.of(1)).path("data").asInt());
        post("/api/users/delUsers", List.of(user));
        // Removing the user takes the parent's total back to 0.
        assertEquals(0, dept(parent).path("deptsTotalPeoNum").asInt());

        // Deleting the parent also removes its two children, 3 depts in all.
        assertEquals(3, post("/api/depts/delDepts", List.of(parent)).path("data").asInt());
        assertEquals(0, content("/api/depts/initDeptsList?blurry=" + u).size());
    }

    @Test
    void editNeedsToken() {
        Map<String, Object> dept = Map.of("fondsId", 1, "deptsName", "匿名部" + u, "deptsStatus", 1);
        // Without a token the HTTP status is 401, while the post helper's call gets code 200.
        assertEquals(HttpStatus.UNAUTHORIZED, rest.postForEntity("/api/depts/editDepts", dept, String.class).getStatusCode());
        assertEquals(200, post("/api/depts/editDepts", dept).path("code").asInt());
    }

    @Test
    void movingUserRecountsOldAndNewDept() {
        post("/api/depts/editDepts", Map.of("fondsId", 1, "deptsName", "馆办" + u, "deptsStatus", 1));
        int parent = deptId("馆办" + u);
        post("/api/depts/editDepts", Map.of("fondsId", 1, "deptsParentsId", parent, "deptsName", "甲组" + u, "deptsStatus", 1));
        post("/api/depts/editDepts", Map.of("fondsId", 1, "deptsParentsId", parent, "deptsName", "乙组" + u, "deptsStatus", 1));
        int from = deptId("甲组" + u);
        int to = deptId("乙组" + u);
        post("/api/users/editUser", Map.of("username", "m" + u, "enabled", true, "dept", Map.of("id", from), "fonds", Map.of("id", 1)));
        long user = get("/api/users/initUserList?blurry=m" + u).path("data").path("content").get(0).path("userId").asLong();
        // Saves the same user id with the other dept.
        post("/api/users/editUser", Map.of("id", user, "username", "m" + u, "enabled", true, "dept", Map.of("id", to), "fonds", Map.of("id", 1)));
        // The old dept drops to 0 and the new one has 1, while the parent still counts the user
        // only once.
        assertEquals(0, dept(from).path("deptsTotalPeoNum").asInt());
        assertEquals(1, dept(to).path("deptsPeoNum").asInt());
        assertEquals(1, dept(parent).path("deptsTotalPeoNum").asInt());
    }
}
