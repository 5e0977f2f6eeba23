/*
 * The floor, region and shelf are created through the same HTTP endpoints the tests exercise, and
 * their ids are kept in instance fields shared by every test of the subclass. The per-class
 * lifecycle is what lets the non-static BeforeAll and AfterAll hooks run once per class. The
 * helper methods wrap the create calls the tests repeat, and the tag keeps names from different
 * runs apart.
 */
package com.norteMex.device;

import com.fasterxml.jackson.databind.JsonNode;
import com.norteMex.ApiTestBase;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInstance;

/**
 * 设备模块测试基类：每个测试类建一个楼层、区域和双面书架（03、04两架，每架2层，共8个层架位），结束时删除
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class DeviceTestBase extends ApiTestBase {

    static final Random RND = new Random();
    /**
     * tag is a random 24-bit value in lowercase hex without padding, so it has one to six digits
     * (0x3fa2c gives "3fa2c"). Appending it to names makes tag searches hit only this run's data.
     */
    protected String tag = Integer.toHexString(RND.nextInt(1 << 24)), floorId, regionId, regionCode, shelfId;

    @BeforeAll
    void fixture() {
        floorId = floor("楼层" + tag);
        // The code is kept because grid codes and grid searches in the tests begin with it.
        regionCode = code(2);
        regionId = post("/api/libraryRegion/editLibraryRegion", Map.of("floorId", floorId, "regionName", "区域" + tag, "regionCode", regionCode)).at("/data/id").asText();
        // Row 01, rowType 2 (faces 1 and 2 in the tests), toward 1, sections starting at 03, with
        // two sections of two levels each.
        shelfId = shelf("01", 2, 1, 3, 2, 2).at("/data/id").asText();
    }

    @AfterAll
    void clean() {
        // Deletes run child first, because the API refuses to delete a region that still has
        // shelves or a floor that still has regions.
        post("/api/bookShelf/delBookShelf", List.of(shelfId));
        post("/api/libraryRegion/delLibraryRegion", List.of(regionId));
        post("/api/libraryFloor/delLibraryFloor", List.of(floorId));
    }

    /** 随机汉字区域编码，避免与库中已有编码重复 */
    static String code(int len) {
        StringBuilder sb = new StringBuilder();
        // Each character is drawn from U+4E00 to U+9DFF, inside the CJK Unified Ideographs block.
        for (int i = 0; i < len; i++) sb.append((char) (0x4E00 + RND.nextInt(0x5000)));
        return sb.toString();
    }

    String floor(String name) {
        return post("/api/libraryFloor/editLibraryFloor", Map.of("floorName", name, "floorDescription", "d")).at("/data/id").asText();
    }

    JsonNode shelf(String row, int rowType, int toward, int startShelf, int shelfShelf, int shelfFloor) {
        // Map.ofEntries is needed because Map.of takes at most ten pairs. floorId and regionId
        // must already be set, since Map entries reject null. The four type fields are fixed at 1.
        return post("/api/bookShelf/editBookShelf", Map.ofEntries(Map.entry("floorId", floorId), Map.entry("regionId", regionId),
                Map.entry("rowType", rowType), Map.entry("toward", toward), Map.entry("shelfRow", row), Map.entry("shelfName", row + "排"),
                Map.entry("shelfShelf", shelfShelf), Map.entry("shelfFloor", shelfFloor), Map.entry("startShelf", startShelf),
                Map.entry("shelfType", 1), Map.entry("floorType", 1), Map.entry("shelfRule", 1), Map.entry("shelfErrorJudge", 1)));
    }

    /** 书架某一面的层架位 */
    JsonNode grids(String shelf, int toward) {
        return get("/api/bookShelf/initShelfGridByShelfId?shelfId=" + shelf + "&toward=" + toward).path("data");
    }

    /** 新建一本图书及其一条馆藏，放在层架位 gridCode；返回 {馆藏id, bookRecNo} */
    String[] book(String title, String gridCode) {
        // The ISBN is "978" plus a ten-digit number from 1000000000 to 1999999998, thirteen
        // characters in all; for nextInt 5 it is "9781000000005".
        String isbn = "978" + (1000000000L + RND.nextInt(999999999));
        String recNo = post("/api/bookBasice/editBookBasice", Map.of("isbn", isbn, "title", title, "author", "作者", "publisher", "出版社", "classNo", "TP312"))
                .at("/data/bookRecNo").asText();
        // The holding is placed by its grid code in actualLocation and always on the fixture
        // shelf.
        String id = post("/api/bookBasice/editBookDetails", Map.of("isbn", isbn, "barcode", "B" + isbn, "sortmark", "TP312/1",
                "actualLocation", gridCode, "actualShelfId", shelfId)).at("/data/id").asText();
        return new String[]{id, recNo};
    }

    void dropBook(String[] b) {
        // The holding is removed before its bibliographic record.
        post("/api/bookBasice/delBookDetails", List.of(b[0]));
        post("/api/bookBasice/delBookBasice", List.of(b[1]));
    }

    /** 不带令牌的 GET */
    JsonNode anon(String url) {
        // The body is read as a Map and turned into a JsonNode, so anonymous calls can be
        // inspected like get results.
        return JSON.valueToTree(rest.getForObject(url, Map.class));
    }
}
