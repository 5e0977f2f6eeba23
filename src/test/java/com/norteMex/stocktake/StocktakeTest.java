/*
 * Each test creates stocktaking bills or plans through the API, then reads back the statuses,
 * counts and exports that the stub's answers lead to, polling because bills finish later. The
 * fixture runs once per class, and the eleven tests run in @Order sequence on shared state. billNo
 * comes from the first test, the fifth moves a book to the third grid, and the tenth appends three
 * books to books and marks. view() rewrites the camera view file before a count to change what
 * each grid reports. clean() stops the stub, puts the recognition address back and deletes the
 * rows the fixture made.
 */
package com.norteMex.stocktake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.norteMex.ApiTestBase;
import com.norteMex.modules.quartz.config.JobRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;

/**
 * 盘点：一个区域一排书架三层（两层绑定相机），四本书；识别服务器替身由测试启动，按视图文件回传结果
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StocktakeTest extends ApiTestBase {

    /**
     * Prefix shared by every stocktask endpoint called below.
     */
    static final String S = "/api/stocktask-task/";
    static final Random RND = new Random();

    /**
     * The port this server listens on, handed to the stub as its callback address.
     */
    @LocalServerPort
    int port;
    /**
     * Called directly with a null argument to rerun the startup step that registers scheduled
     * plans.
     */
    @Autowired
    JobRunner jobRunner;

    Process recog;
    Path viewFile;
    /**
     * tag is a random number from 10000 to 99999, placed in names and call numbers so this run's
     * rows can be searched apart from others. oldIp keeps the recognition address so clean() can
     * restore it.
     */
    String oldIp, recogIp, floorId, regionId, shelfId, deviceId, billNo, tag = "" + (10000 + RND.nextInt(90000));
    /**
     * grids and codes are parallel, in the order the shelf API lists the grids. marks is parallel
     * to books in creation order: T/5, T/3, U/7, U/8, then T/1, T/2 and U/9 from the tenth test,
     * each with the tag after its letter.
     */
    List<String> grids = new ArrayList<>(), codes = new ArrayList<>(), marks = new ArrayList<>();
    /**
     * Each entry holds the book detail id and then the book record number, the two ids that
     * clean() deletes.
     */
    List<String[]> books = new ArrayList<>();

    @BeforeAll
    void fixture() throws Exception {
        floorId = post("/api/libraryFloor/editLibraryFloor", Map.of("floorName", "盘点楼" + tag)).at("/data/id").asText();
        // Two random characters, each drawn from the 0x5000 code points starting at 0x4E00, so the
        // region code is unlikely to repeat between runs.
        String code = "" + (char) (0x4E00 + RND.nextInt(0x5000)) + (char) (0x4E00 + RND.nextInt(0x5000));
        regionId = post("/api/libraryRegion/editLibraryRegion", Map.of("floorId", floorId, "regionName", "盘点区" + tag, "regionCode", code)).at("/data/id").asText();
        // shelfFloor 3 gives the three grids on side 1 that getTotalGirdNum later reports.
        shelfId = post("/api/bookShelf/editBookShelf", Map.ofEntries(Map.entry("floorId", floorId), Map.entry("regionId", regionId),
                Map.entry("rowType", 1), Map.entry("toward", 1), Map.entry("shelfRow", "01"), Map.entry("shelfName", "01排"), Map.entry("shelfShelf", 1),
                Map.entry("shelfFloor", 3), Map.entry("startShelf", 1), Map.entry("shelfType", 1), Map.entry("floorType", 1), Map.entry("shelfRule", 1),
                Map.entry("shelfErrorJudge", 1))).at("/data/id").asText();
        get("/api/bookShelf/initShelfGridByShelfId?shelfId=" + shelfId + "&toward=1").path("data").forEach(g -> {
            grids.add(g.path("id").asText());
            codes.add(g.path("gridCode").asText());
        });
        deviceId = post("/api/device/editDeviceInfo", Map.of("fondsId", 1, "floorId", floorId, "regionId", regionId, "deviceType", 1,
                "deviceName", "相机" + tag, "ipv4", "127.0.0.1:1", "account", "admin", "password", "admin12345")).at("/data/id").asText();
        // Binding only the first two grids makes 2 the number of grids to check, out of 3.
        post("/api/device/deviceShelfGridBinding", Map.of("deviceId", deviceId, "shelfGridIds", grids.subList(0, 2)));
        // Grid 0 takes T<tag>/1 to T<tag>/99 and grid 1 takes U<tag>/1 to U<tag>/99. With tag
        // 12345, grid 0 runs from T12345/1 to T12345/99, so U12345/7 placed there is wrong-shelf.
        for (int i = 0; i < 2; i++) {
            String cls = (i == 0 ? "T" : "U") + tag + "/";
            post("/api/bookShelf/editSortmarkByGrid", Map.of("id", grids.get(i), "startSortmark", cls + "1", "endSortmark", cls + "99"));
        }
        // 层1依次放 T/5（错序）、T/3、U/7（错架）；层2（单图相机）放 U/8
        List.of("T/5", "T/3", "U/7", "U/8").forEach(this::book);
        viewFile = Files.createTempFile("camera_view", ".json");
        // Grid 0 reports T/5, T/3, U/7 in that order, and grid 1 reports U/8 alone.
        view(marks.subList(0, 3), List.of(marks.get(3)));
        int recogPort;
        // Port 0 makes the OS pick a free port, and closing the socket frees it again before the
        // stub binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            recogPort = s.getLocalPort();
        }
        // The script path is relative, so it resolves against the working directory. The arguments
        // are the stub's port, the callback base URL and the view file.
        ProcessBuilder pb = new ProcessBuilder("python3", "stubs/recog_stub.py", "" + recogPort, "http://127.0.0.1:" + port, viewFile.toString());
        pb.environment().put("RECOG_DELAY", "3");
        // The stub's stdout and stderr go together into one log file under target.
        recog = pb.redirectErrorStream(true).redirectOutput(new File("target/recog-stub-test.log")).start();
        recogIp = "127.0.0.1:" + recogPort;
        oldIp = get(S + "initSetting").at("/data/ip").asText();
        post(S + "editSetting", Map.of("ip", recogIp, "maxNum", "30"));
        // Waits up to 50 × 100 ms, about 5 s, until the status query for the stub address returns
        // data. If it never does, setup carries on regardless.
        for (int i = 0; i < 50 && get(S + "AITerminalStatusQuery?ip=" + recogIp).path("data").isNull(); i++) Thread.sleep(100);
        // 以往运行留下的排队单会让新单一直排队
        get(S + "initStockLogList?stockStatus=1&size=100").at("/data/content").forEach(b -> post(S + "delStockBill", Map.of("id", b.path("billId").asText())));
    }

    @AfterAll
    void clean() {
        // Teardown stops the stub and restores the address first. It then deletes the books before
        // the device, shelf, region and floor that hold them.
        recog.destroy();
        post(S + "editSetting", Map.of("ip", oldIp, "maxNum", "30"));
        books.forEach(b -> {
            post("/api/bookBasice/delBookDetails", List.of(b[0]));
            post("/api/bookBasice/delBookBasice", List.of(b[1]));
        });
        post("/api/device/delDeviceInfo", List.of(deviceId));
        post("/api/bookShelf/delBookShelf", List.of(shelfId));
        post("/api/libraryRegion/delLibraryRegion", List.of(regionId));
        post("/api/libraryFloor/delLibraryFloor", List.of(floorId));
    }

    /**
     * Inserts the tag after the letter, so "T/5" with tag 12345 becomes "T12345/5". The ISBN is
     * "978" followed by a number from 1000000000 to 1999999998, 13 digits in all, and the barcode
     * is "B" plus the ISBN.
     */
    void book(String m) {
        String isbn = "978" + (1000000000L + RND.nextInt(999999999)), mark = m.replace("/", tag + "/");
        String rec = post("/api/bookBasice/editBookBasice", Map.of("isbn", isbn, "title", "书" + mark, "author", "甲", "publisher", "乙", "classNo", "I"))
                .at("/data/bookRecNo").asText();
        books.add(new String[]{post("/api/bookBasice/editBookDetails", Map.of("isbn", isbn, "barcode", "B" + isbn, "sortmark", mark)).at("/data/id").asText(), rec});
        marks.add(mark);
    }

    /** 相机视图：层1依次读到的索书号，层2（单图）读到的索书号 */
    void view(List<String> first, List<String> second) throws Exception {
        // Grid 0's code maps to a list of spine and sortmark entries, while grid 1's code maps to
        // an object flagged single with a books list, so one count covers both shapes.
        JSON.writeValue(viewFile.toFile(), Map.of(codes.get(0), first.stream().map(m -> Map.of("spine", "", "sortmark", m)).toList(),
                codes.get(1), Map.of("single", true, "books", second.stream().map(m -> Map.of("sortmark", m)).toList())));
    }

    /** 应答中的时间，为 "yyyy-MM-dd HH:mm:ss" 或 ISO 格式 */
    static long millis(JsonNode time) {
        String t = time.asText();
        // A "T" marks the ISO form, which is parsed with its offset. Otherwise Timestamp.valueOf
        // reads the plain seconds-only form in the JVM's default time zone.
        return t.contains("T") ? OffsetDateTime.parse(t).toInstant().toEpochMilli() : Timestamp.valueOf(t).getTime();
    }

    JsonNode createBill() {
        // Asks for a full count of the region, 2 grids to check out of 3, matching what
        // getStockGirdNum and getTotalGirdNum report.
        return post(S + "createBill", Map.of("stockType", 1, "stockRegion", "盘点区" + tag, "stockGridNum", 2, "totalGridNum", 3, "regionId", regionId)).path("data");
    }

    /** 等盘点单到达某状态 */
    JsonNode await(String billId, int state) throws InterruptedException {
        JsonNode b = null;
        // Polls up to 100 times with 200 ms between tries, about 20 s. The sleep sits in the
        // update clause, so the first fetch happens at once.
        for (int i = 0; i < 100 && (b == null || b.path("state").asInt() != state); i++, Thread.sleep(200)) {
            b = get(S + "initStockLogDetails?billId=" + billId).path("data");
        }
        // On timeout this fails showing the last state seen, instead of returning an unfinished
        // bill.
        assertEquals(state, b.path("state").asInt());
        return b;
    }

    /** 导出的 Excel 全部文字 */
    String excel(String url) throws Exception {
        // Every defined cell of every sheet is formatted as displayed text and followed by '|', so
        // a check such as "|3|1|1|" matches three neighbouring cells.
        byte[] x = exchange(HttpMethod.GET, url, null, byte[].class).getBody();
        StringBuilder sb = new StringBuilder();
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(x))) {
            wb.forEach(sheet -> sheet.forEach(row -> row.forEach(c -> sb.append(new DataFormatter().formatCellValue(c)).append('|'))));
        }
        return sb.toString();
    }

    Map<String, String> statusBySortmark(String gridId) {
        Map<String, String> m = new HashMap<>();
        get(S + "initBookDetailsByGrids?grids=" + gridId).at("/data/" + gridId).forEach(b -> m.put(b.path("sortmark").asText(), b.path("bookStatus").asText()));
        return m;
    }

    @Test
    @Order(1)
    void manualBillIsSentAndCompletesFromBothResultKinds() throws Exception {
        // The number previewed before creation must be the one the new bill receives.
        String no = get(S + "getNewBillNo").path("data").asText();
        assertEquals(2, get(S + "getStockGirdNum?regionId=" + regionId).path("data").asInt());
        assertEquals(3, get(S + "getTotalGirdNum?regionId=" + regionId).path("data").asInt());
        JsonNode bill = createBill();
        assertEquals(no, bill.path("stockBill").asText());
        // With no other bill running, a new one starts in state 2, and state 3 is awaited as
        // finished.
        assertEquals(2, bill.path("state").asInt());
        bill = await(bill.path("id").asText(), 3);
        // billNo is recorded only after the count finishes, and the second test reads it.
        billNo = no;
        // All four books read count as on shelf. U/7 is the single wrong-shelf book and T/5 the
        // single out-of-order one.
        assertEquals(List.of(4, 1, 1), List.of(bill.path("onShelfNum").asInt(), bill.path("errorShelfNum").asInt(), bill.path("errorOrderNum").asInt()));
        assertEquals(Map.of(marks.get(0), "错序", marks.get(1), "在架", marks.get(2), "错架"), statusBySortmark(grids.get(0)));
        assertEquals(Map.of(marks.get(3), "在架"), statusBySortmark(grids.get(1)));
        // There is one detail row per bound grid, and each is finished.
        JsonNode details = get(S + "initStockTaskDetails?billId=" + bill.path("id").asText()).at("/data/content");
        assertEquals(2, details.size());
        details.forEach(d -> assertEquals(3, d.path("state").asInt()));
        // Searching for the tag plus "/" matches all four call numbers, giving four udType 1
        // entries.
        assertEquals(4, get(S + "initUpDownShelfLog?udType=1&search=" + tag + "/").at("/data/totalElements").asInt());
    }

    @Test
    @Order(2)
    void overviewAndReports() throws Exception {
        String region = "floorId=" + floorId + "&regionId=" + regionId;
        JsonNode home = get(S + "initHomeInfo?" + region).path("data");
        // One shelf, three grids, two of them checked, and one camera.
        assertEquals(List.of(1, 3, 2, 1), List.of(home.path("shelfCount").asInt(), home.path("gridCount").asInt(), home.path("stockGridCount").asInt(), home.path("deviceCount").asInt()));
        JsonNode stock = get(S + "initStockInfo?regionId=" + regionId).path("data");
        // 1 wrong-shelf book among 4 on shelf gives 25.00%.
        assertEquals("4 1 25.00%", stock.path("onShelfNum") + " " + stock.path("errorShelfNum") + " " + stock.path("errorShelfProbo").asText());
        assertEquals(billNo, get(S + "getBillByShelfIdAndGridShelf?ShelfId=" + shelfId + "&gridShelf=01").at("/data/0/stockBill").asText());
        assertEquals(billNo, get(S + "getNewBillByGridId?gridId=" + grids.get(0)).at("/data/stockBill").asText());
        assertTrue(get(S + "getIsGoodcutByBillNoAndGridId?billNo=" + billNo + "&gridId=" + grids.get(0)).path("data").asBoolean());
        // Here the billId parameter is given the bill number.
        JsonNode view = get(S + "showByBillIdAndShelfIdAndGridShelf?billId=" + billNo + "&ShelfId=" + shelfId + "&gridShelf=01&toward=1").path("data");
        assertEquals(2, view.path("shelfDetails").size());
        assertEquals(3, view.at("/gridShelfList/" + grids.get(0)).size());
        JsonNode errors = get(S + "initErrorProbaDesc?" + region).at("/data/content");
        // Grid 0 is ranked first, with 1 wrong-shelf book among its 3, which gives 33.33.
        assertEquals(grids.get(0), errors.at("/0/gridId").asText());
        assertEquals(1, errors.at("/0/onErrorShelfNum").asInt());
        assertEquals("33.33", errors.at("/0/prop").asText());
        assertEquals(3, get(S + "initSuggestTilting?" + region + "&orderType=2").path("data").size());
        assertTrue(excel(S + "exportErrorProbaDesc?" + region).contains("在架：3/册 错架：1/册 【33.33%】"));
        assertTrue(excel(S + "exportSuggestTilting?" + region).contains("|30|"));
        assertTrue(excel(S + "exportStockCheck?" + region).contains("|3|1|1|"));
        assertTrue(excel(S + "exportStockDetailsCheck?shelfId=" + shelfId).contains(marks.get(1) + "|"));
    }

    @Test
    @Order(3)
    void queueStopAndDeleteWithTheirRefusals() throws Exception {
        // Three bills are created back to back. The first starts in state 2, and the other two
        // queue with lineup 1 and 2.
        JsonNode a = createBill(), b = createBill(), c = createBill();
        String aId = a.path("id").asText(), bId = b.path("id").asText(), cId = c.path("id").asText();
        assertEquals("2 1 1 1 2", a.path("state") + " " + b.path("state") + " " + b.path("lineup") + " " + c.path("state") + " " + c.path("lineup"));
        // Only a running bill can be stopped and only a queued one deleted; each refusal comes
        // back in msg.
        assertEquals("终止失败，盘点任务不在盘点中", post(S + "stopStockBill", Map.of("id", cId)).path("msg").asText());
        assertEquals("删除失败，盘点任务不在排队中", post(S + "delStockBill", Map.of("id", aId)).path("msg").asText());
        assertEquals("删除成功", post(S + "delStockBill", Map.of("id", bId)).path("data").asText());
        // Deleting b moves c up to lineup 1.
        assertEquals(1, get(S + "initStockLogDetails?billId=" + cId).at("/data/lineup").asInt());
        assertEquals("Processing", get(S + "getProgressByStockBillAndGridCode?stockBill=" + a.path("stockBill").asText() + "&gridCode=" + codes.get(0)).path("data").asText());
        // The export of a bill that is still running shows "-" in at least one cell.
        assertTrue(excel(S + "exportStockBill?billId=" + aId).contains("|-|"));
        // Stopping sets state 0 and frees the way for c to run to completion.
        assertEquals("终止盘点成功", post(S + "stopStockBill", Map.of("id", aId)).path("data").asText());
        assertEquals(0, get(S + "initStockLogDetails?billId=" + aId).at("/data/state").asInt());
        await(cId, 3);
        assertEquals(2, get(S + "initStockLogList?stockStatus=3&search=" + c.path("stockBill").asText()).at("/data/content/0/stockGridNum").asInt());
        String x = excel(S + "exportStockBill?billId=" + cId);
        // The export names the full-count type and shows the same 25.00% wrong-shelf share.
        assertTrue(x.contains(c.path("stockBill").asText() + "|全量盘点|") && x.contains("|25.00%|"), x);
    }

    @Test
    @Order(4)
    void mobileBillUploadsPhotosAndTakesACorrection() throws Exception {
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("stockRegion", "盘点区" + tag);
        form.add("gridId", grids.get(0));
        // getFilename is overridden because a plain ByteArrayResource has no file name, and
        // without one Spring's form writer does not send the part as a file upload.
        form.add("files", new ByteArrayResource(new byte[]{1, 2, 3}) {
            @Override
            public String getFilename() {
                return "a.jpg";
            }
        });
        HttpHeaders h = auth();
        h.setContentType(MediaType.MULTIPART_FORM_DATA);
        // The response names grid 0's code as bookshelf and gives the bill, inventory and library
        // ids that the correction reuses.
        JsonNode r = JSON.valueToTree(rest.postForObject(S + "moveBill", new HttpEntity<>(form, h), Map.class)).path("data");
        assertEquals(codes.get(0), r.path("bookshelf").asText());
        JsonNode bill = await(r.path("billId").asText(), 3);
        // A mobile bill has stockType 7 and reports grid 0's three books as on shelf.
        assertEquals("7 3", bill.path("stockType") + " " + bill.path("onShelfNum"));
        // points is a JSON string holding two points. After the correction the bill stays in state
        // 3.
        JsonNode c = post(S + "setCorrection", Map.of("billId", r.path("billId").asText(), "inventoryId", r.path("inventoryId").asText(),
                "library", r.path("library").asText(), "bookshelf", codes.get(0), "points", "[[1,2],[3,4]]")).path("data");
        assertEquals(3, c.path("state").asInt());
    }

    @Test
    @Order(5)
    void manualShelvingWritesLogsAndRecountsTheOldGrid() throws Exception {
        // Moves T/3's detail by hand to grid 2, which the camera is not bound to.
        post(S + "manualShelving", Map.of("ids", List.of(books.get(1)[0]), "gridId", grids.get(2)));
        assertEquals(Map.of(marks.get(1), "在架"), statusBySortmark(grids.get(2)));
        JsonNode logs = get(S + "initUpDownShelfLog?udWay=2&search=" + marks.get(1)).at("/data/content");
        // Two udWay 2 rows whose udType values sum to 3, so one has type 1 and the other type 2.
        assertEquals("2 3", logs.size() + " " + (logs.at("/0/udType").asInt() + logs.at("/1/udType").asInt()));
        // The first error row now counts 2 on shelf, one fewer than before the move.
        assertEquals(2, get(S + "initErrorProbaDesc?regionId=" + regionId).at("/data/content/0/onShelfNum").asInt());
        // The export shows the moved book's title on a row marked 下架 and 手动.
        assertTrue(excel(S + "exportUpDownShelfLog?udWay=2&search=" + marks.get(1)).contains("|下架|手动|书" + marks.get(1)));
        assertTrue(get(S + "initHotBookList?regionId=" + regionId).path("data").toString().contains("书" + marks.get(1)));
        assertEquals(codes.get(0), get(S + "initHotShelfList?regionId=" + regionId).at("/data/0/actual_location").asText());
    }

    @Test
    @Order(6)
    void settingsAndServerStatus() {
        JsonNode all = get(S + "initStockSetting").path("data");
        assertTrue(all.toString().contains(recogIp));
        // Saving the combined setting unchanged must echo it back.
        assertEquals(all, post(S + "editStockSetting", all).path("data"));
        // maxNum changes to 40 here, and clean() sets it back to 30.
        post(S + "editSetting", Map.of("ip", recogIp, "maxNum", "40"));
        assertEquals("40", get(S + "initSetting").at("/data/maxNum").asText());
        assertTrue(get(S + "AITerminalStatusQuery?ip=" + recogIp).path("data").asText().contains("\"status\":\"running\""));
        // The camera's address yields a null data field, so textValue is null.
        assertNull(get(S + "AITerminalStatusQuery?ip=127.0.0.1:1").path("data").textValue());
    }

    @Test
    @Order(7)
    void weeklyPlanEndingBeforeItsFirstRunHasNoNextRun() throws Exception {
        // 每周计划，下次的星期几在结束时间之后：保存时无下次执行时间，启动时也不注入
        long start = System.currentTimeMillis() / 1000 * 1000 + 3600_000;
        JsonNode saved = post(S + "editStockTask", Map.of("taskName", "周计划" + tag, "taskType", "1", "regionId", regionId, "timerType", 1,
                "timeInterval", "" + LocalDate.now().plusDays(2).getDayOfWeek().getValue(), "startTime", start, "endTime", start + 3600_000)).path("data");
        assertTrue(saved.path("nextExecute").isNull());
        // Re-registers plans as at startup. The plan must still show status 1 with no next run.
        jobRunner.run(null);
        JsonNode row = get(S + "initStockTaskList?taskName=周计划" + tag).at("/data/content/0");
        assertEquals("1 null", row.path("status") + " " + row.path("nextExecute"));
        post(S + "delStockTask", List.of(saved.path("id").asText()));
    }

    @Test
    @Order(8)
    void weeklyPlanOffItsDaysTakesTheNextListedDay() {
        // 今天不在所列星期几中：取今天之后的下一个所列日（明天），不是所列的第一个
        int today = LocalDate.now().getDayOfWeek().getValue();
        // Lists two days that leave out today and include tomorrow. On Monday that is 2 and 7, on
        // Sunday 1 and 6, and otherwise yesterday and tomorrow, so "2,4" on a Wednesday.
        String days = today == 1 ? "2,7" : today == 7 ? "1,6" : (today - 1) + "," + (today + 1);
        JsonNode saved = post(S + "editStockTask", Map.of("taskName", "隔日" + tag, "taskType", "1", "regionId", regionId, "timerType", 1,
                "timeInterval", days, "startTime", System.currentTimeMillis() - 86400_000)).path("data");
        // The next run must fall tomorrow, not on the first listed day. The date is read in the
        // default time zone.
        assertEquals(LocalDate.now().plusDays(1), new Timestamp(millis(saved.path("nextExecute"))).toLocalDateTime().toLocalDate());
        post(S + "delStockTask", List.of(saved.path("id").asText()));
    }

    @Test
    @Order(9)
    void planRenamedStoppedAndStartedFiresOnceAtItsEditedTime() throws Exception {
        // Rounded to whole seconds so the server's time, which may come back as seconds-only text,
        // compares equal.
        long at = System.currentTimeMillis() / 1000 * 1000 + 6_000;
        // A mutable copy, because Map.of cannot take the id and the later changes.
        Map<String, Object> plan = new HashMap<>(Map.of("taskName", "定时" + tag, "taskType", "1", "regionId", regionId, "timerType", 2, "timeInterval", "1", "startTime", at));
        String id = post(S + "editStockTask", plan).at("/data/id").asText();
        // The second edit moves the start 6 s later and the third only renames. nextExecute must
        // follow the edited start.
        plan.putAll(Map.of("id", id, "startTime", at + 6_000));
        post(S + "editStockTask", plan);
        plan.put("taskName", "定时" + tag + "改");
        assertEquals(at + 6_000, millis(post(S + "editStockTask", plan).at("/data/nextExecute")));
        // 停止清空下次执行时间；再启动、项目启动注入后仍只有一个定时器
        post(S + "updateStockTaskStatus", Map.of("id", id, "status", 2));
        JsonNode row = get(S + "initStockTaskList?taskName=定时" + tag).at("/data/content/0");
        assertEquals("2 null", row.path("status") + " " + row.path("nextExecute"));
        // Restarting and rerunning the startup step must leave the same next run.
        post(S + "updateStockTaskStatus", Map.of("id", id, "status", 1));
        jobRunner.run(null);
        assertEquals(at + 6_000, millis(get(S + "initStockTaskList?taskName=定时" + tag).at("/data/content/0/nextExecute")));
        assertTrue(excel(S + "exportStockTask?taskIds=" + id).contains("定时" + tag + "改|1|盘点区" + tag));
        JsonNode bills = null;
        // Polls up to 60 × 500 ms, about 30 s, until the plan's first bill is finished.
        for (int i = 0; i < 60 && (bills == null || bills.path("totalElements").asInt() == 0 || bills.at("/content/0/state").asInt() != 3); i++, Thread.sleep(500)) {
            bills = get(S + "initStockLogList?taskId=" + id).path("data");
        }
        // Exactly one bill over 2 grids, started no earlier than the edited time, shows the plan
        // fired once and at its new time.
        assertEquals("1 3 2", bills.path("totalElements") + " " + bills.at("/content/0/state") + " " + bills.at("/content/0/stockGridNum"));
        assertTrue(millis(bills.at("/content/0/startTime")) >= at + 6_000);
        post(S + "delStockTask", List.of(id));
        assertEquals(0, get(S + "initStockTaskList?taskName=定时" + tag).at("/data/totalElements").asInt());
    }

    @Test
    @Order(10)
    void outOfOrderBookIsTheOneOutsideTheOrderedRun() throws Exception {
        // 层1读到 T/5、T/1、T/2、T/3，层2（单图）读到 U/9、U/8：错序的是 T/5 和 U/9
        List.of("T/1", "T/2", "U/9").forEach(this::book);
        view(List.of(marks.get(0), marks.get(4), marks.get(5), marks.get(1)), List.of(marks.get(6), marks.get(3)));
        JsonNode bill = await(createBill().path("id").asText(), 3);
        // One out-of-order book in each grid.
        assertEquals(2, bill.path("errorOrderNum").asInt());
        Map<String, String> first = statusBySortmark(grids.get(0)), second = statusBySortmark(grids.get(1));
        assertEquals("错序 在架 在架 在架", String.join(" ", first.get(marks.get(0)), first.get(marks.get(4)), first.get(marks.get(5)), first.get(marks.get(1))));
        assertEquals("错序 在架", second.get(marks.get(6)) + " " + second.get(marks.get(3)));
        // The per-grid info for grid 0 counts only that grid's out-of-order book.
        assertEquals(1, get(S + "initStockInfo?gridId=" + grids.get(0)).at("/data/errorOrderNum").asInt());
    }

    @Test
    @Order(11)
    void callNumberPastTheStartInItsFirstPartIsOnShelfWhateverItsLaterParts() throws Exception {
        // 层1区间 T/1–V/5：U/7 首段已在两端之间，第二段 7 大于 5 也在架
        post("/api/bookShelf/editSortmarkByGrid", Map.of("id", grids.get(0), "startSortmark", "T" + tag + "/1", "endSortmark", "V" + tag + "/5"));
        // Grid 0 now reports only U/7, and grid 1 only U/8.
        view(List.of(marks.get(2)), List.of(marks.get(3)));
        await(createBill().path("id").asText(), 3);
        assertEquals("在架", statusBySortmark(grids.get(0)).get(marks.get(2)));
    }
}
