/*
 * Exercises the bookstore endpoints end to end: book records, the search index, holdings with
 * shelving and take-down, the stocktake search, and collection locations. Each test instance gets
 * a base-36 nanoTime tag, which is put into ISBNs, titles, barcodes and names. Searches by that
 * tag then see only that test's rows, even in a shared database. Tests create what they need
 * through the API, check replies with ok, and delete their rows at the end. When grid was used,
 * the AfterEach hook removes the shelf, region and floor.
 */
package com.norteMex.bookstore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.norteMex.ApiTestBase;
import com.norteMex.modules.bookstore.domain.CollectionLocation;
import com.norteMex.modules.bookstore.repository.CollectionLocationRepository;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/**
 * 书库管理：图书、索引、馆藏、图书检索、馆藏地
 */
class BookstoreApiTest extends ApiTestBase {

    /**
     * Base path shared by the book, holding and location endpoints below.
     */
    private static final String BB = "/api/bookBasice/";
    /**
     * JUnit creates a fresh instance for each test by default, so each test method gets its own
     * tag, and grid fields start null.
     */
    private final String tag = Long.toString(System.nanoTime(), 36);
    private String floorId, regionId, shelfId;
    @Autowired
    private CollectionLocationRepository locations;

    /**
     * Fails with the whole reply as the message unless the code is 200, then returns the data node
     * for further checks.
     */
    private JsonNode ok(JsonNode r) {
        assertEquals(200, r.path("code").asInt(), r.toString());
        return r.path("data");
    }

    private String isbn(int n) {
        // With tag "k3x9" and n of 1, the ISBN is "97k3x91". The same n always gives the same ISBN
        // within one test.
        return "97" + tag + n;
    }

    private String addBook(int n) {
        // Creates a book whose title, author and class number are derived from n, and returns the
        // bookRecNo the service assigned.
        return ok(post(BB + "editBookBasice", Map.of("isbn", isbn(n), "title", tag + "书" + n, "author", "作者" + n,
                "publisher", "人民出版社", "classNo", "TP" + n))).path("bookRecNo").asText();
    }

    private JsonNode holding(String id, int book, String barcode, String location) {
        // A HashMap is used because Map.of rejects null values, and the id, location and shelf may
        // be null. A null id creates a holding; a non-null id edits it.
        Map<String, Object> dto = new HashMap<>(Map.of("isbn", isbn(book), "barcode", barcode, "collectionName", tag + "馆"));
        dto.put("id", id);
        dto.put("actualLocation", location);
        // The shelf id is sent only together with a location, so a holding without a location
        // carries no shelf.
        dto.put("actualShelfId", location == null ? null : shelfId);
        return ok(post(BB + "editBookDetails", dto));
    }

    /** 建楼层、区域和一个单面单层书架，返回层位编码 */
    private String grid() {
        floorId = ok(post("/api/libraryFloor/editLibraryFloor", Map.of("floorName", tag))).path("id").asText();
        Random r = new Random();
        JsonNode region;
        do {
            // Picks two random capital letters and retries with a fresh code until the reply code
            // is 200.
            String code = "" + (char) ('A' + r.nextInt(26)) + (char) ('A' + r.nextInt(26));
            region = post("/api/libraryRegion/editLibraryRegion", Map.of("floorId", floorId, "regionName", tag, "regionCode", code));
        } while (region.path("code").asInt() != 200);
        regionId = region.path("data").path("id").asText();
        shelfId = ok(post("/api/bookShelf/editBookShelf", Map.of("floorId", floorId, "regionId", regionId, "rowType", 1,
                "toward", 1, "shelfRow", "01", "shelfShelf", 1, "shelfFloor", 1, "startShelf", 1, "shelfRule", 1))).path("id").asText();
        return gridRow().path("gridCode").asText();
    }

    private JsonNode gridRow() {
        // Returns the first grid on face 1 of the current shelf. Its onShelfNum later shows how
        // many holdings sit there.
        return ok(get("/api/bookShelf/initShelfGridByShelfId?shelfId=" + shelfId + "&toward=1")).get(0);
    }

    private Sheet excel(String url) throws Exception {
        // Downloads the export as bytes and opens its first sheet. Row counts then include the
        // header row plus one row per exported item.
        return new XSSFWorkbook(new ByteArrayInputStream(exchange(HttpMethod.GET, url, null, byte[].class).getBody())).getSheetAt(0);
    }

    @AfterEach
    void dropShelf() {
        // Deletes the shelf, then the region, then the floor, so children go before their parents.
        if (shelfId != null) {
            post("/api/bookShelf/delBookShelf", List.of(shelfId));
            post("/api/libraryRegion/delLibraryRegion", List.of(regionId));
            post("/api/libraryFloor/delLibraryFloor", List.of(floorId));
        }
    }

    @Test
    void bookRecordsListEditFindCountAndRefuseDeleteWithHoldings() {
        // The book count is global, so the test compares it with the value before adding rather
        // than with a fixed number.
        int before = (Integer) rest.getForObject(BB + "initBookBasiceCount", Map.class).get("data");
        String a = addBook(1), b = addBook(2);
        assertEquals(before + 2, rest.getForObject(BB + "initBookBasiceCount", Map.class).get("data"));
        // Only book 1 gets a holding, which the status filters and the delete check below depend
        // on.
        String h = holding(null, 1, tag + "a", null).path("id").asText();

        // status 0 matches both tagged books, while status 1 keeps only the one with a holding,
        // whose detailsCount is 1.
        assertEquals(2, ok(get(BB + "initBookBasiceList?status=0&search=" + tag)).path("totalElements").asInt());
        JsonNode withHoldings = ok(get(BB + "initBookBasiceList?status=1&search=" + tag)).path("content");
        assertEquals(1, withHoldings.size());
        assertEquals(1, withHoldings.get(0).path("detailsCount").asInt());
        // An exact ISBN finds book 2, and adding classNo TP2 narrows the two tagged books to one.
        assertEquals(b, ok(get(BB + "initBookBasiceList?status=0&isbn=" + isbn(2))).path("content").get(0).path("bookRecNo").asText());
        assertEquals(1, ok(get(BB + "initBookBasiceList?status=0&search=" + tag + "&classNo=TP2")).path("totalElements").asInt());

        // Editing by bookRecNo keeps the ISBN and changes the title, which the ISBN lookup then
        // returns.
        ok(post(BB + "editBookBasice", Map.of("bookRecNo", b, "isbn", isbn(2), "title", tag + "新名", "classNo", "TP2")));
        assertEquals(tag + "新名", ok(get(BB + "getBookBasiceByISBN?isbn=" + isbn(2))).path("title").asText());

        // Deleting both books removes only b. Book a stays because it has a holding, and the reply
        // names it by title.
        assertEquals("成功删除1条数据,其中" + tag + "书1有馆藏信息，无法删除", ok(post(BB + "delBookBasice", List.of(a, b))).asText());
        assertEquals(a, ok(get(BB + "getBookBasiceByISBN?isbn=" + isbn(1))).path("bookRecNo").asText());
        // The ISBN of a deleted book yields a null data node.
        assertTrue(ok(get(BB + "getBookBasiceByISBN?isbn=" + isbn(2))).isNull());
        post(BB + "delBookDetails", List.of(h));
        // Once its holding is deleted, book a can be removed.
        assertEquals("成功删除1条数据", ok(post(BB + "delBookBasice", List.of(a))).asText());
    }

    @Test
    void searchIndexCountsSyncsReadsAndDeletes() throws Exception {
        // Book 2 has no author, publisher or class number, so its index document shows how empty
        // fields are stored.
        String a = addBook(1), b = ok(post(BB + "editBookBasice", Map.of("isbn", isbn(2), "title", tag + "书2"))).path("bookRecNo").asText();
        // The index lookup returns the document as a JSON string inside data, which is why it is
        // parsed a second time.
        JsonNode doc = JSON.readTree(ok(post("/api/es/findEsBookBasiceById?id=" + a, null)).asText());
        assertEquals(isbn(1), doc.path("isbn").asText());
        // The expected info joins the title, the author and the first two characters of the
        // publisher, with no separators.
        assertEquals(tag + "书1作者1人民", doc.path("info").asText());

        // The unindexed count may include older rows, hence the at-least check. After the batch
        // sync it must be zero.
        assertTrue(ok(get(BB + "countByNotESBookBasice")).asInt() >= 2);
        assertTrue(ok(post("/api/es/syncBatchBookBasice", null)).asInt() >= 2);
        assertEquals(0, ok(get(BB + "countByNotESBookBasice")).asInt());
        // Book 2 had no class number, so its callno is empty.
        assertEquals("", JSON.readTree(ok(post("/api/es/findEsBookBasiceById?id=" + b, null)).asText()).path("callno").asText());

        // Deleting from the index echoes the id, and a later lookup of that id returns an empty
        // string.
        assertEquals(a, ok(post("/api/es/delEsBookBasice?id=" + a, null)).asText());
        assertEquals("", ok(post("/api/es/findEsBookBasiceById?id=" + a, null)).asText());
        // Deleting the book records also removes b's index document, as the final lookup shows.
        post(BB + "delBookBasice", List.of(a, b));
        assertEquals("", ok(post("/api/es/findEsBookBasiceById?id=" + b, null)).asText());
    }

    @Test
    void holdingsEditListExportTakeDownAndDelete() throws Exception {
        String gridCode = grid();
        String book = addBook(1);
        String h1 = holding(null, 1, tag + "a", null).path("id").asText();
        // Giving the unplaced holding a location through an edit returns checkType 1.
        JsonNode moved = holding(h1, 1, tag + "a", gridCode);
        assertEquals(1, moved.path("checkType").asInt());
        String h2 = holding(null, 1, tag + "b", gridCode).path("id").asText();

        // isShelf=1 lists both holdings placed on the grid.
        assertEquals(2, ok(get(BB + "initBookDetailsList?isShelf=1&isbn=" + isbn(1))).path("totalElements").asInt());
        assertEquals(h2, ok(get(BB + "initBookDetailsList?barcode=" + tag + "b")).path("content").get(0).path("id").asText());
        assertTrue(ok(get(BB + "createBarcode")).asLong() > 0);

        Sheet sheet = excel(BB + "exportBookDetailsByIds?ids=" + h1 + "," + h2);
        // Three rows means the header plus the two exported holdings. Column 5 of the first data
        // row holds the grid code.
        assertEquals(3, sheet.getPhysicalNumberOfRows());
        assertEquals(gridCode, sheet.getRow(1).getCell(5).getStringCellValue());

        // fastDownShelf returns how many holdings it took down. After one take-down, one holding
        // stays shelved and the grid's onShelfNum drops to 1.
        assertEquals(1, ok(post(BB + "fastDownShelf", List.of(h1))).asInt());
        assertEquals(1, ok(get(BB + "initBookDetailsList?isShelf=1&isbn=" + isbn(1))).path("totalElements").asInt());
        assertEquals(1, gridRow().path("onShelfNum").asInt());
        // The take-down is logged with udType 2 and the grid it left, and is found by barcode
        // tag+"a".
        JsonNode log = ok(get("/api/stocktask-task/initUpDownShelfLog?search=" + tag + "a")).path("content").get(0);
        assertEquals(2, log.path("udType").asInt());
        assertEquals(gridCode, log.path("gridCode").asText());
        // Passing h1 again together with h2 still returns 2, so the count includes an id that was
        // already taken down.
        assertEquals(2, ok(post(BB + "fastDownShelf", List.of(h1, h2))).asInt());
        assertEquals(0, gridRow().path("onShelfNum").asInt());

        // The reply text reports how many holdings were deleted.
        assertEquals("成功删除2条图书馆藏数据", ok(post(BB + "delBookDetails", List.of(h1, h2))).asText());
        assertEquals(0, ok(get(BB + "initBookDetailsList?isbn=" + isbn(1))).path("totalElements").asInt());
        post(BB + "delBookBasice", List.of(book));
    }

    @Test
    void stocktakeBookSearchFiltersByStatusAndShowsDetail() {
        String gridCode = grid();
        String book = addBook(1);
        // h1 is placed on the grid, while h2 has no location.
        String h1 = holding(null, 1, tag + "a", gridCode).path("id").asText();
        String h2 = holding(null, 1, tag + "b", null).path("id").asText();

        assertEquals(2, ok(get(BB + "initBookDetailsSearch?search=" + tag)).path("totalElements").asInt());
        // status 2 returns only the shelved holding, labelled 错架. status 1 returns nothing, and
        // status 0 returns the unplaced holding.
        JsonNode wrongShelf = ok(get(BB + "initBookDetailsSearch?status=2&search=" + tag)).path("content");
        assertEquals(1, wrongShelf.size());
        assertEquals("错架", wrongShelf.get(0).path("bookStatus").asText());
        assertEquals(0, ok(get(BB + "initBookDetailsSearch?status=1&search=" + tag)).path("totalElements").asInt());
        assertEquals(h2, ok(get(BB + "initBookDetailsSearch?status=0&search=" + tag)).path("content").get(0).path("id").asText());

        // The detail view of the shelved holding carries its grid code and the book title.
        JsonNode detail = ok(get(BB + "initBookDetailsSearchInto?id=" + h1));
        assertEquals(gridCode, detail.path("gridCode").asText());
        assertEquals(tag + "书1", detail.path("bookName").asText());
        post(BB + "delBookDetails", List.of(h1, h2));
        post(BB + "delBookBasice", List.of(book));
    }

    @Test
    void collectionLocationsListEditExportAndRefuseDeleteInUse() throws Exception {
        String l1 = ok(post(BB + "editCollectionLocation", Map.of("collectionName", tag + "馆", "collectionFloor", "2F"))).path("id").asText();
        String l2 = ok(post(BB + "editCollectionLocation", Map.of("collectionName", tag + "乙", "collectionFloor", "3F"))).path("id").asText();
        // Renames the second location to tag+"丙" and adds the explanation text that the export
        // check reads.
        ok(post(BB + "editCollectionLocation", Map.of("id", l2, "collectionName", tag + "丙", "collectionFloor", "3F", "collectionExplain", "改")));

        JsonNode list = ok(get(BB + "initCollectionLocationList?collectionName=" + tag)).path("content");
        assertEquals(2, list.size());
        // The renamed l2 is the second entry of the list.
        assertEquals(tag + "丙", list.get(1).path("collectionName").asText());
        assertTrue(ok(get(BB + "getCollectionLocationAll")).toString().contains(tag + "丙"));

        Sheet sheet = excel(BB + "exportCollectionLocation?ids=" + l2);
        // Two rows means the header plus one exported location. Column 3 holds the explanation.
        assertEquals(2, sheet.getPhysicalNumberOfRows());
        assertEquals("改", sheet.getRow(1).getCell(3).getStringCellValue());

        String book = addBook(1);
        // This holding's collectionName, tag+"馆", matches l1, which is why the delete below
        // refuses l1.
        String h = holding(null, 1, tag + "a", null).path("id").asText();
        // This location is saved directly through the repository with fonds id -1. The API delete
        // leaves it in place, as existsById shows, and the reply counts only l2.
        CollectionLocation other = new CollectionLocation();
        other.setFondsId(-1);
        other.setCollectionName(tag + "外");
        other = locations.saveAndFlush(other);
        assertEquals("成功删除1条数据,其中" + tag + "馆有馆藏图书信息，无法删除", ok(post(BB + "delCollectionLocation", List.of(l1, l2, other.getId()))).asText());
        assertTrue(locations.existsById(other.getId()));
        // Removed through the repository because the API delete kept it.
        locations.delete(other);
        // Only l1 remains under the tag.
        assertEquals(1, ok(get(BB + "initCollectionLocationList?collectionName=" + tag)).path("totalElements").asInt());
        post(BB + "delBookDetails", List.of(h));
        post(BB + "delBookBasice", List.of(book));
        // Once its holding and book are gone, l1 can be deleted.
        post(BB + "delCollectionLocation", List.of(l1));
    }
}
