/*
 * Tests the role API. The main test creates three roles and assigns menus and fonds to one by PUT,
 * then reads it back. It also checks that nested users hide passwords, exports two roles and
 * deletes a selection that includes a seed role. A second test checks that editing and exporting
 * both need a token. Role names carry the run suffix u, and JdbcTemplate seeds the menu rows the
 * assignment needs.
 */
package com.norteMex.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

class RoleApiTest extends SystemTestBase {

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void rolesMenusFondsExportDelete() throws Exception {
        // Menus 1 and 2 must exist before they can be assigned to a role; insert ignore leaves
        // rows that are already present untouched.
        jdbc.update("insert ignore into sys_menu (menu_id) values (1), (2)");
        post("/api/role/editRole", Map.of("name", "编目员" + u, "description", "编目"));
        post("/api/role/editRole", Map.of("name", "流通员" + u, "description", "流通"));
        post("/api/role/editRole", Map.of("name", "保留" + u));
        // initRoleList returns a plain array under data, unlike the paged lists read through
        // content.
        JsonNode list = get("/api/role/initRoleList?blurry=" + u).path("data");
        assertEquals(3, list.size());
        long id = find(list, "name", "编目员" + u).path("id").asLong();
        long other = find(list, "name", "流通员" + u).path("id").asLong();

        post("/api/role/editRole", Map.of("id", id, "name", "编目组长" + u, "description", "改"));
        // Menu and fonds assignment use PUT with lists of id objects, so exchange is used and the
        // code is read from the raw response map.
        assertEquals(200, exchange(HttpMethod.PUT, "/api/role/menu", Map.of("id", id, "menus", List.of(Map.of("id", 1), Map.of("id", 2))), Map.class).getBody().get("code"));
        assertEquals(200, exchange(HttpMethod.PUT, "/api/role/fonds", Map.of("id", id, "fonds", List.of(Map.of("id", 1))), Map.class).getBody().get("code"));
        JsonNode role = get("/api/role/" + id).path("data");
        assertEquals("编目组长" + u, role.path("name").asText());
        assertEquals(2, role.path("menus").size());
        assertEquals("1", role.path("fonds").get(0).path("id").asText());
        // Users nested under seed role 1 must not expose a password field.
        assertFalse(get("/api/role/1").path("data").path("users").get(0).has("password"));
        assertTrue(excel("/api/role/exportRole?roleIds=" + id + "," + other).contains("编目组长" + u));

        // 有用户的角色（种子角色 1）不删，未选中的角色也不删
        assertEquals(2, post("/api/role/delRole", List.of(id, other, 1L)).path("data").asInt());
        // The remaining role with this suffix is the one that was never selected for deletion.
        assertEquals("保留" + u, get("/api/role/initRoleList?blurry=" + u).path("data").get(0).path("name").asText());
        assertEquals(1, get("/api/role/initRoleList?blurry=" + u).path("data").size());
    }

    @Test
    void editAndExportNeedToken() {
        // The bare client gets 401 both for editing and for the export download.
        assertEquals(HttpStatus.UNAUTHORIZED, rest.postForEntity("/api/role/editRole", Map.of("name", "匿名" + u), String.class).getStatusCode());
        assertEquals(HttpStatus.UNAUTHORIZED, rest.getForEntity("/api/role/exportRole?roleIds=1", String.class).getStatusCode());
        assertEquals(200, post("/api/role/editRole", Map.of("name", "登录" + u)).path("code").asInt());
        // With the helpers' token, the export returns status 200 with a byte body.
        assertEquals(HttpStatus.OK, exchange(HttpMethod.GET, "/api/role/exportRole?roleIds=1", null, byte[].class).getStatusCode());
    }
}
