/*
 * Backs up the database through the API, then checks the dump files on disk, the backup listing,
 * restore and deletion. The main test creates data after a dump and expects the restore to remove
 * it, so it relies on restore returning to the chosen dump.
 */
package com.norteMex.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

class DatabaseApiTest extends SystemTestBase {

    /**
     * Base folder for backup files, taken from the file.windows.path property.
     */
    @Value("${file.windows.path}")
    private String backupPath;

    @Test
    void backupListRestoreDelete() {
        // A suggested name is Data_bak_, then 18 digits, then .sql.
        assertTrue(get("/api/database/getBackupName").path("data").asText().matches("Data_bak_\\d{18}\\.sql"));
        String name = "bak_" + u + ".sql";
        // The returned path is relative to backupPath, and the dump on disk must not be empty.
        assertEquals("/databaseBackup/" + name, post("/api/database/backupSQL", Map.of("filename", name)).path("data").asText());
        File file = new File(backupPath + "databaseBackup/" + name);
        assertTrue(file.length() > 0);
        // 空名称和已用过的名称都改用生成的名称
        String generated = post("/api/database/backupSQL", Map.of("filename", "")).path("data").asText();
        String renamed = post("/api/database/backupSQL", Map.of("filename", name)).path("data").asText();
        assertTrue(generated.startsWith("/databaseBackup/Data_bak_") && renamed.startsWith("/databaseBackup/Data_bak_"));
        // Both later backups were given generated names, so only the first one matches this
        // search.
        JsonNode list = content("/api/database/databaseList?search=" + u);
        assertEquals(1, list.size());
        String id = list.get(0).path("id").asText();

        // A fonds created after the dump must be gone once that dump is restored.
        post("/api/fonds/editFonds", Map.of("fondsNo", "R" + u, "fondsName", "还原后消失" + u));
        assertEquals(1, content("/api/fonds/initFondsList?blurry=" + u).size());
        assertEquals(200, get("/api/database/restoreDatabase?id=" + id).path("code").asInt());
        assertEquals(0, content("/api/fonds/initFondsList?blurry=" + u).size());
        // An unknown backup id gives code 400.
        assertEquals(400, get("/api/database/restoreDatabase?id=missing").path("code").asInt());

        // substring(16) drops the 16-character "/databaseBackup/" prefix and leaves the file name.
        String id2 = content("/api/database/databaseList?search=" + generated.substring(16)).get(0).path("id").asText();
        String id3 = content("/api/database/databaseList?search=" + renamed.substring(16)).get(0).path("id").asText();
        // The call reports how many backups it deleted and also removes the file.
        assertEquals(3, post("/api/database/deleteDatabaseBackup", List.of(id, id2, id3)).path("data").asInt());
        assertFalse(file.exists());
        assertEquals(0, content("/api/database/databaseList?search=" + u).size());
    }

    @Test
    void backupNameLosesItsFolders() {
        String name = "dir_" + u + ".sql";
        // Any folder part of the given name is dropped, and the dump lands directly in
        // databaseBackup.
        assertEquals("/databaseBackup/" + name, post("/api/database/backupSQL", Map.of("filename", "sub/" + name)).path("data").asText());
        assertTrue(new File(backupPath + "databaseBackup/" + name).length() > 0);
        String id = content("/api/database/databaseList?search=" + u).get(0).path("id").asText();
        post("/api/database/deleteDatabaseBackup", List.of(id));
    }

    @Test
    void backupThatCannotBeWrittenIsAnError() {
        // A 304-character file name makes the endpoint answer code 400.
        assertEquals(400, post("/api/database/backupSQL", Map.of("filename", "x".repeat(300) + ".sql")).path("code").asInt());
    }
}
