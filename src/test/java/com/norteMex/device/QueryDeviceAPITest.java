/*
 * Reads the fixture layout and test books through the kiosk endpoints under Q, calling them
 * without a token via anon. Setup steps such as sortmark edits and grid clearing go through the
 * authorized post. Covers floor, region, shelf and grid lookups, book search and holdings, shelf
 * stock figures, hot books and shelves, and the camera status and ping probes. Books and devices
 * created here are removed before each test ends.
 */
package com.norteMex.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** 查询机接口，均不带令牌 */
class QueryDeviceAPITest extends DeviceTestBase {

    static final String Q = "/api/queryDeviceAPI/";

    @Test
    void layoutLookups() {
        // findValuesAsText gathers every "id" in the floor list, so the check passes wherever the
        // fixture floor appears.
        assertTrue(anon(Q + "getLibraryFloorListByFondsNo?fondsCode=F001").path("data").findValuesAsText("id").contains(floorId));
        assertEquals(regionCode, anon(Q + "getRegionListByFloorId?floorId=" + floorId).at("/data/0/regionCode").asText());
        assertEquals(shelfId, anon(Q + "getShelfListByRegionId?regionId=" + regionId).at("/data/0/shelfId").asText());
        assertEquals("01", anon(Q + "getBookShelfDetails?shelfId=" + shelfId).at("/data/shelfRow").asText());
        // With toward=2, only face 2 is returned: its two sections of two levels make four grids.
        assertEquals(4, anon(Q + "getShelfGridAllByShelfIdText?shelfId=" + shelfId + "&toward=2").path("data").size());
        JsonNode sec = anon(Q + "getShelfGridByShelfIdAndGridShelf?shelfId=" + shelfId + "&toward=1&gridShelf=03&floorType=2").path("data");
        // floorType 2 lists the levels of face 1, section 03 in descending order, so the first
        // grid is level 2.
        assertEquals(List.of("2", "1"), sec.findValuesAsText("gridFloor"));
        String g = sec.at("/0/id").asText();
        // Giving that grid a sortmark makes it the first one returned by getShelfGridAllByShelfId.
        post("/api/bookShelf/editSortmarkByGrid", Map.of("id", g, "startSortmark", "A1", "endSortmark", "B2"));
        assertEquals(g, anon(Q + "getShelfGridAllByShelfId?shelfId=" + shelfId).at("/data/0/id").asText());
    }

    @Test
    void booksSearchHoldingsAndStock() {
        JsonNode grids = grids(shelfId, 1);
        String g1 = grids.at("/0/id").asText(), g2 = grids.at("/1/id").asText(), code = grids.at("/0/gridCode").asText();
        // One holding is put on the first grid of face 1.
        String[] b = book("Q" + tag, code);
        // The searches use a fonds code unique to this run, so the hot-search list for that code
        // starts with the title just searched.
        String fonds = "K" + tag;
        assertEquals(b[1], anon(Q + "findBooksByQuery?fondsCode=" + fonds + "&search=Q" + tag + "&page=0&size=5").at("/data/content/0/bookRecNo").asText());
        assertEquals("Q" + tag, anon(Q + "findHotSearch?fondsCode=" + fonds + "&size=5").at("/data/0").asText());
        assertEquals(code, anon(Q + "initBookDetailsSearchInto?id=" + b[0]).at("/data/gridCode").asText());
        JsonNode rec = anon(Q + "getBookDetaisByBookRecNo?bookRecNo=" + b[1]).path("data");
        assertEquals("Q" + tag, rec.at("/bookBasics/title").asText());
        assertEquals(b[0], rec.at("/bookDetailsList/0/id").asText());
        // The result is an object keyed by grid id, and each value lists that grid's holdings: one
        // on g1, none on g2.
        JsonNode byGrid = anon(Q + "initBookDetailsByGrids?grids=" + g1 + "," + g2).path("data");
        assertEquals(1, byGrid.path(g1).size());
        assertEquals(0, byGrid.path(g2).size());
        JsonNode stock = anon(Q + "initStockInfo?fondsCode=F001&shelfId=" + shelfId).path("data");
        // With no books counted on the shelf, the error rate is formatted as "0.00%".
        assertEquals(0, stock.path("onShelfNum").asInt());
        assertEquals("0.00%", stock.path("errorShelfProbo").asText());
        // Clearing g1 must happen before the hot-book query, which then shows one take-down for
        // the book.
        post("/api/bookShelf/fastDownShelf", List.of(g1));
        JsonNode hot = anon(Q + "initHotBookList?fondsCode=F001&shelfId=" + shelfId + "&size=5").path("data");
        assertEquals(b[1], hot.at("/0/bookRecNo").asText());
        assertEquals(1, hot.at("/0/downNum").asInt());
        // The hot-shelf list reports grid codes under the snake_case key actual_location.
        assertEquals(code, anon(Q + "initHotShelfList?fondsCode=F001&regionId=" + regionId + "&size=5").at("/data/0/actual_location").asText());
        dropBook(b);
    }

    @Test
    void cameraProbeAndPing() {
        String cam = Q + "hikvisionCameraStatus?ip=127.0.0.1&port=8866&account=admin&password=";
        // Before the device below exists, the probe reports false for this address and password.
        assertFalse(anon(cam + "admin12345").path("data").asBoolean());
        String d = post("/api/device/editDeviceInfo", Map.of("fondsId", 1, "floorId", floorId, "regionId", regionId, "deviceType", 1,
                "deviceName", "摄" + tag, "deviveCode", "C" + tag, "ipv4", "127.0.0.1")).at("/data/id").asText();
        assertTrue(anon(cam + "admin12345").path("data").asBoolean());
        assertFalse(anon(cam + "wrong").path("data").asBoolean());
        assertTrue(anon(Q + "pingIP?ip=127.0.0.1").path("data").asBoolean());
        // The same address written as localhost is refused by both the probe and the ping.
        assertFalse(anon(Q + "hikvisionCameraStatus?ip=localhost&port=8866&account=admin&password=admin12345").path("data").asBoolean());
        assertFalse(anon(Q + "pingIP?ip=localhost").path("data").asBoolean());
        post("/api/device/delDeviceInfo", List.of(d));
    }
}
