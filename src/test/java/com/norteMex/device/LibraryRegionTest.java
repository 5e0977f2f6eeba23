/*
 * Tests region create, edit, detail, list, code validation, sorting, sign points and delete inside
 * the fixture floor, which already holds the fixture region and its shelf. Any extra region made
 * here is deleted before its test ends, so the per-floor counts of two or one stay predictable.
 */
package com.norteMex.device;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LibraryRegionTest extends DeviceTestBase {

    /**
     * Creates or updates a region, depending on whether dto holds an id.
     */
    JsonNode edit(Map<String, Object> dto) {
        return post("/api/libraryRegion/editLibraryRegion", dto);
    }

    @Test
    void addEditListAndDelete() {
        // A one-character random code shows how short codes are stored.
        String c = code(1);
        JsonNode r = edit(Map.of("floorId", floorId, "regionName", "R" + tag, "regionCode", c)).path("data");
        // A one-character code is stored left-padded with "0", so c becomes "0" + c.
        assertEquals("0" + c, r.path("regionCode").asText());
        String id = r.path("id").asText();
        // The update must resend the padded code; only the name changes, to R2.
        assertEquals("R2", edit(Map.of("id", id, "floorId", floorId, "regionName", "R2", "regionCode", "0" + c)).at("/data/regionName").asText());
        assertEquals("R2", get("/api/libraryRegion/getLibraryRegionDetails?id=" + id).at("/data/regionName").asText());
        // The floor now has the fixture region and this one.
        assertEquals(2, get("/api/libraryRegion/getRegionAllByFloor?floorId=" + floorId).path("data").size());
        JsonNode page = get("/api/libraryRegion/initLibraryRegionList?floorId=" + floorId + "&page=0&size=10").path("data");
        assertEquals(2, page.path("totalElements").asInt());
        // Only the fixture region has a shelf, so its booksheflCount is 1 and the new region's is
        // 0.
        for (JsonNode x : page.path("content")) assertEquals(x.path("id").asText().equals(regionId) ? 1 : 0, x.path("booksheflCount").asInt());
        assertEquals("成功删除1个区域数据", post("/api/libraryRegion/delLibraryRegion", List.of(id)).path("data").asText());
    }

    @Test
    void regionCodeIsChecked() {
        // An empty code fails the emptiness check; "ABC" has three characters and fails the length
        // check.
        assertEquals("区域编码不可为空", edit(Map.of("floorId", floorId, "regionName", "x", "regionCode", "")).path("msg").asText());
        assertEquals("区域编码长度错误", edit(Map.of("floorId", floorId, "regionName", "x", "regionCode", "ABC")).path("msg").asText());
        // Reusing the fixture region's code is refused with code 500.
        JsonNode dup = edit(Map.of("floorId", floorId, "regionName", "x", "regionCode", regionCode));
        assertEquals(500, dup.path("code").asInt());
        assertEquals("区域编码已存在，请重新输入区域编码", dup.path("msg").asText());
        // None of the three failed requests created a region.
        assertEquals(1, get("/api/libraryRegion/getRegionAllByFloor?floorId=" + floorId).path("data").size());
    }

    @Test
    void sortAndSignPoint() {
        // The sort call takes a list of id/isSequence pairs, and the value is read back as
        // "seqencing".
        post("/api/libraryRegion/libraryRegionSort", List.of(Map.of("id", regionId, "isSequence", 5)));
        assertEquals("10,20", post("/api/libraryRegion/saveLibraryRegionSignPoint", Map.of("id", regionId, "signPoint", "10,20")).at("/data/signPoint").asText());
        JsonNode r = get("/api/libraryRegion/getLibraryRegionDetails?id=" + regionId).path("data");
        assertEquals(5, r.path("seqencing").asInt());
        assertEquals("10,20", r.path("signPoint").asText());
    }

    @Test
    void regionWithShelvesIsNotDeleted() {
        // The fixture region keeps its shelf, so it is reported as not deleted.
        assertEquals("成功删除0个区域数据，其中1条数据下存在书架信息无法删除",
                post("/api/libraryRegion/delLibraryRegion", List.of(regionId)).path("data").asText());
    }
}
