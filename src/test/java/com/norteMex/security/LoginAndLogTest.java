/*
 * Drives login, token checks and the login, operation and error logs through the running API.
 * Anonymous calls go through the bare rest client, while the inherited login, get, post and
 * exchange helpers carry a token. Tests that count rows first clear the log they read, because
 * other logins and edits also write to it. Exports are read back as XLSX workbooks with Apache
 * POI, where the physical row count includes one header row, so exporting one selected row gives
 * 2.
 */
package com.norteMex.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.norteMex.ApiTestBase;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

class LoginAndLogTest extends ApiTestBase {

    /**
     * login returns the parsed response body. A wrong password and an unknown user both come back
     * as 401 in its code field, which is what is checked here rather than the HTTP status.
     */
    @Test
    void loginGivesTokenAndRefusesWrongPassword() {
        assertTrue(login("admin", "admin123").path("data").path("token").asText().startsWith("Bearer "));
        assertEquals(401, login("admin", "wrong").path("code").asInt());
        assertEquals(401, login("nobody", "admin123").path("code").asInt());
    }

    @Test
    void closedEndpointNeedsTokenAndAnonymousOneDoesNot() {
        // With no Authorization header, or with a made-up bearer value, the HTTP status itself is
        // 401, while the same endpoint through the post helper answers code 200.
        assertEquals(HttpStatus.UNAUTHORIZED, rest.postForEntity("/api/log/clearLog", null, String.class).getStatusCode());
        assertEquals(HttpStatus.UNAUTHORIZED, rest.exchange("/api/log/clearLog", HttpMethod.POST,
                new HttpEntity<>(headers("Bearer forged.token.value")), String.class).getStatusCode());
        assertEquals(200, post("/api/log/clearLog", null).path("code").asInt());
        // getFondsAll is called with no token and still answers code 200. The comparison holds
        // because Jackson reads a small JSON integer into an Integer, which equals the boxed 200.
        assertEquals(200, rest.getForObject("/api/fonds/getFondsAll", Map.class).get("code"));
    }

    @Test
    void logListingsAndExportsNeedToken() {
        assertEquals(HttpStatus.UNAUTHORIZED, rest.getForEntity("/api/log/getErrorLogDetail?id=1", String.class).getStatusCode());
        // The url also serves as the assertion message, so a failure names the endpoint.
        for (String url : List.of("initLoginLog", "initLog", "initErrorLog", "downloadLoginLog?ids=1", "downloadLog?ids=1", "downloadErrorLog?ids=1")) {
            assertEquals(HttpStatus.UNAUTHORIZED, rest.getForEntity("/api/log/" + url, String.class).getStatusCode(), url);
            // Reading the body as bytes lets one call accept both JSON listings and Excel
            // downloads.
            assertEquals(HttpStatus.OK, exchange(HttpMethod.GET, "/api/log/" + url, null, byte[].class).getStatusCode(), url);
        }
    }

    @Test
    void loginLogListsAndExportsLogins() throws Exception {
        // Clearing first makes the counts below exact: one failed login, then one successful
        // login.
        post("/api/log/clearLoginLog", null);
        login("admin", "wrong");
        login("admin", "admin123");
        // "adm" matches admin as a partial name. Rows come newest first, so the success is index 0
        // and the failure is index 1.
        JsonNode rows = get("/api/log/initLoginLog?username=adm").path("data").path("content");
        assertEquals(2, rows.size());
        assertEquals("登录成功", rows.get(0).path("status").asText());
        assertEquals("登录失败", rows.get(1).path("status").asText());
        // Filtering det on the failure text leaves only the failed login.
        assertEquals(1, get("/api/log/initLoginLog?det=失败").path("data").path("totalElements").asInt());
        // Only the successful row is exported, so the header plus one data row gives 2 rows, and
        // column 0 of the data row holds the user name.
        XSSFWorkbook book = excel("/api/log/downloadLoginLog?ids=" + rows.get(0).path("id").asText());
        assertEquals(2, book.getSheetAt(0).getPhysicalNumberOfRows());
        assertEquals("admin", book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
        post("/api/log/clearLoginLog", null);
        assertEquals(0, get("/api/log/initLoginLog").path("data").path("totalElements").asInt());
    }

    @Test
    void logAnnotatedEndpointWritesInfoAndErrorRows() throws Exception {
        // Both logs are cleared so exactly one row of each kind can be expected. The one-row
        // counts below also show that neither the clear calls nor the listings are recorded.
        post("/api/log/clearLog", null);
        post("/api/log/clearErrorLog", null);
        post("/api/fonds/editFonds", Map.of("fondsNo", "LOG1", "fondsName", "日志全宗", "fondsStatus", 1));
        // Editing a dept id that does not exist fails with HTTP 500. It writes one error row
        // naming DeptsController.editDepts(), whose detail holds a NoSuchElementException.
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR,
                exchange(HttpMethod.POST, "/api/depts/editDepts", Map.of("id", 987654, "deptsName", "无"), String.class).getStatusCode());

        JsonNode info = get("/api/log/initLog").path("data").path("content");
        assertEquals(1, info.size());
        assertEquals("admin", info.get(0).path("username").asText());
        assertTrue(info.get(0).path("params").asText().contains("LOG1"));
        JsonNode error = get("/api/log/initErrorLog").path("data").path("content");
        assertEquals(1, error.size());
        assertTrue(error.get(0).path("method").asText().endsWith("DeptsController.editDepts()"));
        long errorId = error.get(0).path("id").asLong();
        assertTrue(get("/api/log/getErrorLogDetail?id=" + errorId).path("data").path("exception").asText().contains("NoSuchElementException"));
        // Each export of a single id yields the header row plus that row.
        assertEquals(2, excel("/api/log/downloadLog?ids=" + info.get(0).path("id").asLong()).getSheetAt(0).getPhysicalNumberOfRows());
        assertEquals(2, excel("/api/log/downloadErrorLog?ids=" + errorId).getSheetAt(0).getPhysicalNumberOfRows());

        post("/api/log/clearLog", null);
        post("/api/log/clearErrorLog", null);
        assertEquals(0, get("/api/log/initLog").path("data").path("totalElements").asInt());
        assertEquals(0, get("/api/log/initErrorLog").path("data").path("totalElements").asInt());
    }

    /**
     * Fetches the URL with the exchange helper and parses the raw bytes as an XLSX workbook.
     */
    private XSSFWorkbook excel(String url) throws Exception {
        return new XSSFWorkbook(new ByteArrayInputStream(exchange(HttpMethod.GET, url, null, byte[].class).getBody()));
    }

    @Test
    void blankTimeRangeListsEveryLog() {
        // These three calls give every log at least one row: a login, a logged fonds edit, and a
        // failing dept edit whose result is ignored.
        login("admin", "admin123");
        post("/api/fonds/editFonds", Map.of("fondsNo", "LOG2", "fondsName", "空时间全宗", "fondsStatus", 1));
        exchange(HttpMethod.POST, "/api/depts/editDepts", Map.of("id", 987654, "deptsName", "无"), String.class);
        for (String list : List.of("initLog", "initLoginLog", "initErrorLog")) {
            int all = get("/api/log/" + list).path("data").path("totalElements").asInt();
            assertTrue(all > 0, list);
            // An empty startTime and endTime must act like no time filter and give the same total
            // as the unfiltered listing.
            assertEquals(all, get("/api/log/" + list + "?startTime=&endTime=").path("data").path("totalElements").asInt(), list);
        }
    }
}
