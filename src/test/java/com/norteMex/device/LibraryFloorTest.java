/*
 * Tests floor create, edit, detail, list, sorting and delete. The tests rely on the fixture floor
 * being the one floor here that holds a region.
 */
package com.norteMex.device;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LibraryFloorTest extends DeviceTestBase {

    @Test
    void addEditListAndDelete() {
        // Both names contain the tag, so together with the fixture floor three floors match the
        // tag search below.
        String a = floor("A" + tag), b = floor("B" + tag);
        // The edit returns the updated floor, and floorMap is stored as sent.
        assertEquals("A2" + tag, post("/api/libraryFloor/editLibraryFloor", Map.of("id", a, "floorName", "A2" + tag, "floorMap", "m")).at("/data/floorName").asText());
        assertEquals("m", get("/api/libraryFloor/getLibraryFloorDetails?floorId=" + a).at("/data/floorMap").asText());
        assertEquals(a, get("/api/libraryFloor/getLibraryFloorListAll?search=A2" + tag).at("/data/0/id").asText());
        JsonNode page = get("/api/libraryFloor/initLibraryFloorList?search=" + tag + "&page=0&size=10").path("data");
        assertEquals(3, page.path("totalElements").asInt());
        // regionCount is 1 for the fixture floor, which owns the fixture region, and 0 for the new
        // floors.
        for (JsonNode f : page.path("content")) assertEquals(f.path("id").asText().equals(floorId) ? 1 : 0, f.path("regionCount").asInt());
        assertEquals("成功删除2个楼层数据", post("/api/libraryFloor/delLibraryFloor", List.of(a, b)).path("data").asText());
    }

    @Test
    void sortSetsSequence() {
        String a = floor("S" + tag);
        // One call sets sequences for several floors; the details endpoint returns the value as
        // "seqencing".
        post("/api/libraryFloor/libraryFloorSort", List.of(Map.of("id", a, "isSequence", 9), Map.of("id", floorId, "isSequence", 8)));
        assertEquals(9, get("/api/libraryFloor/getLibraryFloorDetails?floorId=" + a).at("/data/seqencing").asInt());
        JsonNode all = get("/api/libraryFloor/getLibraryFloorListAll?search=" + tag).path("data");
        // The lower sequence sorts first, so the fixture floor (8) comes before the new one (9).
        assertEquals(floorId, all.at("/0/id").asText());
        post("/api/libraryFloor/delLibraryFloor", List.of(a));
    }

    @Test
    void floorWithRegionsIsNotDeleted() {
        String a = floor("D" + tag);
        // This is a mixed delete: the empty floor is removed, the fixture floor is kept because it
        // still has a region, and the message reports both counts.
        assertEquals("成功删除1个楼层数据，其中1条数据下存在区域信息无法删除",
                post("/api/libraryFloor/delLibraryFloor", List.of(floorId, a)).path("data").asText());
        assertEquals(floorId, get("/api/libraryFloor/getLibraryFloorDetails?floorId=" + floorId).at("/data/id").asText());
    }
}
