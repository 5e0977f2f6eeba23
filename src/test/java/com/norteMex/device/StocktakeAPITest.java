/*
 * Reads the fixture layout through the stocktake endpoints under S without a token, and checks
 * that a camera bound to a grid is found by that grid's id. The camera it creates is deleted at
 * the end, which also drops its binding.
 */
package com.norteMex.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** 视觉盘点第三方接口，均不带令牌 */
class StocktakeAPITest extends DeviceTestBase {

    static final String S = "/api/stocktakeAPI/";

    @Test
    void layoutAndCamerasOfGrid() {
        assertTrue(anon(S + "getLibraryFloorListByFondsNo?fondsCode=F001").path("data").findValuesAsText("id").contains(floorId));
        assertEquals(regionId, anon(S + "getRegionListByFloorId?floorId=" + floorId).at("/data/0/id").asText());
        assertEquals(shelfId, anon(S + "getShelfListByRegionId?regionId=" + regionId).at("/data/0/shelfId").asText());
        // Without toward, both faces are listed, giving all eight grids.
        assertEquals(8, anon(S + "getShelfGridAllByShelfIdText?shelfId=" + shelfId).path("data").size());
        String g = grids(shelfId, 2).at("/0/id").asText();
        // The sortmark makes g the first grid returned by getShelfGridAllByShelfId.
        post("/api/bookShelf/editSortmarkByGrid", Map.of("id", g, "startSortmark", "A1", "endSortmark", "B2"));
        assertEquals(g, anon(S + "getShelfGridAllByShelfId?shelfId=" + shelfId).at("/data/0/id").asText());
        String cam = post("/api/device/editDeviceInfo", Map.of("fondsId", 1, "floorId", floorId, "regionId", regionId, "deviceType", 1,
                "deviceName", "cam" + tag, "ipv4", "127.0.0.1")).at("/data/id").asText();
        // Binding makes the camera the one listed for g; the lookup's query parameter is spelled
        // GridId.
        post("/api/device/deviceShelfGridBinding", Map.of("deviceId", cam, "shelfGridIds", List.of(g)));
        assertEquals(cam, anon(S + "getCameraAllByGridId?GridId=" + g).at("/data/0/id").asText());
        post("/api/device/delDeviceInfo", List.of(cam));
    }
}
