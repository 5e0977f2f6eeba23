/*
 * Drives the fonds API. It creates two fonds, checks the pinyin fields the server derives from the
 * name and abbreviation, then edits, changes status, reads the detail, exports and deletes.
 * Another test checks that editing without a token is refused. Names carry the run suffix u, so
 * searches see only this run's rows.
 */
package com.norteMex.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

class FondsApiTest extends SystemTestBase {

    @Test
    void fondsListEditStatusExportDelete() throws Exception {
        post("/api/fonds/editFonds", Map.of("fondsNo", "N" + u, "fondsName", "北京分馆" + u, "fondsNameAbbr", "北分", "fondsStatus", 1));
        post("/api/fonds/editFonds", Map.of("fondsNo", "M" + u, "fondsName", "上海分馆" + u, "fondsStatus", 1));
        JsonNode list = content("/api/fonds/initFondsList?blurry=" + u);
        assertEquals(2, list.size());
        JsonNode bj = find(list, "fondsNo", "N" + u);
        // The server builds fondsNamePy from the initials of the Chinese characters and keeps the
        // Latin suffix, so 北京分馆 plus u becomes bjfg plus u, and the abbreviation 北分 becomes bf.
        assertEquals("bjfg" + u, bj.path("fondsNamePy").asText());
        assertEquals("bf", bj.path("fondsNameAbbrPy").asText());
        int id = bj.path("id").asInt();
        int other = find(list, "fondsNo", "M" + u).path("id").asInt();
        // The unfiltered total must count at least these two fonds plus seed fonds 1.
        assertTrue(get("/api/fonds/initFondsList").path("data").path("totalElements").asInt() >= 3);

        // Renaming must recompute the pinyin, which is checked as gzfg below.
        post("/api/fonds/editFonds", Map.of("id", id, "fondsNo", "N" + u, "fondsName", "广州分馆" + u, "fondsStatus", 1));
        post("/api/fonds/updateFondsStatus", Map.of("id", id, "fondsStatus", 0));
        JsonNode detail = get("/api/fonds/getFondsDetail?id=" + id).path("data");
        assertEquals("gzfg" + u, detail.path("fondsNamePy").asText());
        assertEquals(0, detail.path("fondsStatus").asInt());
        // status=0 filters on fondsStatus, so only the fonds disabled just above is listed.
        assertEquals(1, content("/api/fonds/initFondsList?status=0&blurry=" + u).size());
        // getFondsAll nests departments under each fonds, and seed fonds 1 must have some.
        assertFalse(find(get("/api/fonds/getFondsAll").path("data"), "id", "1").path("depts").isEmpty());
        assertTrue(excel("/api/fonds/download?fondsIds=" + id + "," + other).contains("广州分馆" + u));

        // 有部门和用户的机构（种子机构 1）不删除
        assertEquals(2, post("/api/fonds/delFonds", List.of(id, other, 1)).path("data").asInt());
        assertEquals(0, content("/api/fonds/initFondsList?blurry=" + u).size());
    }

    @Test
    void editNeedsToken() {
        Map<String, Object> fonds = Map.of("fondsNo", "A" + u, "fondsName", "匿名分馆" + u, "fondsStatus", 1);
        // The bare rest client sends no token and gets 401; the post helper with the same body
        // gets code 200.
        assertEquals(HttpStatus.UNAUTHORIZED, rest.postForEntity("/api/fonds/editFonds", fonds, String.class).getStatusCode());
        assertEquals(200, post("/api/fonds/editFonds", fonds).path("code").asInt());
    }
}
