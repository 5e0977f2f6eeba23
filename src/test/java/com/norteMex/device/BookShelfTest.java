/*
 * Exercises the shelf endpoints end to end against the fixture shelf from DeviceTestBase: grid
 * generation and naming, duplicate refusal, listing and search, edits, sign points, grid sortmark
 * parsing, check and order flags, label export, grid search and clearing books from a grid.
 * Responses are read as JsonNode through the inherited get and post helpers. Any extra shelf or
 * book a test creates is removed again before it ends, so the fixture still holds one shelf with
 * eight grids for the class-level cleanup.
 */
package com.norteMex.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

class BookShelfTest extends DeviceTestBase {

    /**
     * Collects one field from each element of a JSON array as text, keeping array order; an
     * element without the field contributes an empty string.
     */
    List<String> texts(JsonNode list, String key) {
        List<String> out = new ArrayList<>();
        list.forEach(n -> out.add(n.path(key).asText()));
        return out;
    }

    @Test
    void addBuildsGridsPerFaceSectionAndLevel() {
        // Grid codes are the region code, row "01", the face, a two-digit section and the level.
        // Face 1 of the fixture (sections 03 and 04, two levels each) therefore yields ...1031,
        // ...1032, ...1041 and ...1042, listed section by section.
        JsonNode a = grids(shelfId, 1), b = grids(shelfId, 2);
        String p = regionCode + "01";
        assertEquals(List.of(p + "1031", p + "1032", p + "1041", p + "1042"), texts(a, "gridCode"));
        assertEquals(List.of(p + "2031", p + "2032", p + "2041", p + "2042"), texts(b, "gridCode"));
        // The fourth grid of face 2 is section 04, level 2. Its name spells out the region, row
        // 01, face B, section 04 and level 2.
        assertEquals(regionCode + "区01排B面04架2层", b.at("/3/gridName").asText());
    }

    @Test
    void duplicateShelfIsRefused() {
        // Same row and layout as the fixture shelf, in the same region.
        JsonNode dup = shelf("01", 2, 1, 3, 2, 2);
        assertEquals(500, dup.path("code").asInt());
        assertEquals("该区域已存在该书架", dup.path("msg").asText());
        // The refused request must leave the region with only the fixture shelf.
        assertEquals(1, get("/api/bookShelf/getShelfAllByRegionId?regionId=" + regionId).path("data").size());
    }

    @Test
    void listSearchEditSignPointAndDelete() {
        // A second shelf in row 02, starting at section 01, with twelve sections of one level
        // each.
        String id = shelf("02", 1, 1, 1, 12, 1).at("/data/id").asText();
        String base = "/api/bookShelf/initBookShelfList?floorId=" + floorId + "&regionId=" + regionId + "&page=0&size=10";
        // The count covers both the fixture shelf and the new one.
        assertEquals(2, get(base).at("/data/totalElements").asInt());
        JsonNode found = get(base + "&search=12").path("data");
        assertEquals(1, found.path("totalElements").asInt());
        assertEquals(id, found.at("/content/0/shelfId").asText());
        assertEquals(2, get("/api/bookShelf/getShelfAllByRegionId?regionId=" + regionId).path("data").size());
        // Sending an id makes this an update; the request carries only the id and the four type
        // fields, and afterwards the first grid reports isOrder false.
        post("/api/bookShelf/editBookShelf", Map.of("id", id, "shelfType", 2, "floorType", 2, "shelfRule", 2, "shelfErrorJudge", 2));
        assertFalse(grids(id, 1).at("/0/isOrder").asBoolean());
        // signPoint is stored as the given string and read back unchanged from the details call.
        post("/api/bookShelf/saveBookShelfSignPoint", Map.of("id", id, "signPoint", "3,4"));
        JsonNode d = get("/api/bookShelf/getBookShelfDetails?shelfId=" + id).path("data");
        assertEquals("3,4", d.path("signPoint").asText());
        assertEquals(2, d.path("floorType").asInt());
        // Deleting the shelf also removes its grids, so the grid list for face 1 comes back empty.
        assertEquals("成功删除1个书架数据", post("/api/bookShelf/delBookShelf", List.of(id)).path("data").asText());
        assertEquals(0, grids(id, 1).size());
    }

    @Test
    void gridSortmarkChecksAndLookups() {
        String g = grids(shelfId, 1).at("/0/id").asText();
        // Sortmark parsing: "TP3/12" gives class "TP" and abbreviation "312", and "TP3.5/8" gives
        // "3.58". In both, the class letters are split off and the slash is dropped.
        JsonNode e = post("/api/bookShelf/editSortmarkByGrid", Map.of("id", g, "startSortmark", "TP3/12", "endSortmark", "TP3.5/8")).path("data");
        assertEquals("TP", e.path("bookClass").asText());
        assertEquals("312", e.path("startSortmarkAbbr").asText());
        assertEquals("3.58", e.path("endSortmarkAbbr").asText());
        // Only the grid that was given a sortmark above is returned for the shelf.
        assertEquals(List.of(g), texts(get("/api/bookShelf/getShelfGridAllByShelfId?shelfId=" + shelfId).path("data"), "id"));
        assertFalse(post("/api/bookShelf/changeCheckByGrid", Map.of("id", g, "check", false)).at("/data/isCheck").asBoolean());
        assertFalse(post("/api/bookShelf/changeOrderByGrid", Map.of("id", g, "order", false)).at("/data/isOrder").asBoolean());
        JsonNode byId = get("/api/bookShelf/getShelfGridByGridId?gridId=" + g).path("data");
        assertFalse(byId.path("isCheck").asBoolean() || byId.path("isOrder").asBoolean());
        // Check is switched back on, but order stays off for the rest of the class.
        post("/api/bookShelf/changeCheckByGrid", Map.of("id", g, "check", true));
        String q = "/api/bookShelf/getShelfGridByShelfIdAndGridShelf?shelfId=" + shelfId + "&toward=2&gridShelf=04&floorType=";
        // With floorType 1, the levels of face 2, section 04 come back in ascending order (1, 2);
        // floorType 2 reverses them (2, 1).
        assertEquals(List.of("1", "2"), texts(get(q + 1).path("data"), "gridFloor"));
        assertEquals(List.of("2", "1"), texts(get(q + 2).path("data"), "gridFloor"));
    }

    @Test
    void exportLabelsAndGridSearch() {
        // exchange is used so the raw bytes and headers of the label download can both be read.
        ResponseEntity<byte[]> r = exchange(HttpMethod.GET, "/api/bookShelf/exportShelfGridLabel?shelfId=" + shelfId + "&toward=1", null, byte[].class);
        assertTrue(r.getHeaders().getFirst("Content-Disposition").contains(".xlsx"));
        // An .xlsx file is a ZIP container, so its body starts with the ZIP signature "PK".
        assertEquals("PK", new String(r.getBody(), 0, 2));
        // The search text is a grid-code prefix (region code, row 01, face 2, section 03), which
        // matches the two levels of that section.
        JsonNode s = get("/api/bookShelf/initShelfGridSearch?floorId=" + floorId + "&search=" + regionCode + "01203&page=0&size=10").path("data");
        assertEquals(2, s.path("totalElements").asInt());
        assertEquals("区域" + tag, s.at("/content/0/regionName").asText());
    }

    @Test
    void fastDownShelfFreesShelfForDelete() {
        JsonNode g = grids(shelfId, 1).get(1);
        // Two holdings with the same title go on the second grid of face 1; book builds a fresh
        // random ISBN for each one.
        String[] b1 = book("书" + tag, g.path("gridCode").asText()), b2 = book("书" + tag, g.path("gridCode").asText());
        // The shelf delete is refused while books sit on it: zero shelves are deleted and one is
        // held back by book data.
        assertEquals("成功删除0个书架数据，其中1条数据下存在图书信息无法删除", post("/api/bookShelf/delBookShelf", List.of(shelfId)).path("data").asText());
        // fastDownShelf takes grid ids and returns the number of holdings cleared, here both.
        assertEquals(2, post("/api/bookShelf/fastDownShelf", List.of(g.path("id").asText())).path("data").asInt());
        // A cleared holding still exists but no longer has a gridCode.
        assertTrue(get("/api/bookBasice/initBookDetailsSearchInto?id=" + b1[0]).at("/data/gridCode").isNull());
        // Once its books are dropped, the fixture shelf can be deleted in the class cleanup.
        dropBook(b1);
        dropBook(b2);
    }
}
