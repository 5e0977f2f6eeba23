/*
 * Exercises the dictionary HTTP API through the inherited request helpers. The main test creates a
 * parent entry and two children, checks that duplicate codes are rejected, and reads the entries
 * back as a list, as children, as a tree and as a category view. It then renames, exports and
 * deletes. A separate test encrypts a text with an RSA public key and asks the server whether it
 * matches the maintenance code. Names and codes carry the per-run suffix u, so blurry searches
 * only see this run's rows.
 */
package com.norteMex.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

class DictionaryApiTest extends SystemTestBase {

    /** 与 application.yml 中 rsa.private_key 配对的公钥 */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFya+y4JGmtIIVKnCjekE+6tdiWFDut5sxK2AqBe+Z7VoHtiD4zzfUuOyZ3zLuQnVgyBNZ2veLZvdz4IgD4OF/EA6QErflB89g4qdt5Xv+Urdn8Yhtrq8SFKocU/nEIAsCM/BiRVqo2PG2PGDq2w0DO2e638KRmtMQ7iqwgeULmQIDAQAB";

    /**
     * Posts the map as an edit request; a map without an id creates an entry, and one with an id
     * updates it, which the rename step below relies on.
     */
    private JsonNode edit(Map<String, Object> dto) {
        return post("/api/dictionary/editDictionary", dto);
    }

    @Test
    void dictionaryTreeDuplicateExportDelete() throws Exception {
        edit(Map.of("dictionaryName", "图书类型" + u, "dictionaryCode", "t" + u, "dictionaryOrder", 1));
        // The code matches the entry just created but the name differs, and the server must answer
        // code 500.
        assertEquals(500, edit(Map.of("dictionaryName", "重复", "dictionaryCode", "t" + u)).path("code").asInt());
        // The create response is not used, so the parent id is read back by searching for its
        // unique code.
        String pid = content("/api/dictionary/initDictionaryList?blurry=t" + u).get(0).path("id").asText();
        edit(Map.of("dictionaryName", "中文", "dictionaryCode", "zh", "dictionaryParents", pid, "dictionaryOrder", 1));
        edit(Map.of("dictionaryName", "外文", "dictionaryCode", "en", "dictionaryParents", pid, "dictionaryOrder", 2));
        // Reusing the child code en under the same parent is also rejected with 500.
        assertEquals(500, edit(Map.of("dictionaryName", "外文2", "dictionaryCode", "en", "dictionaryParents", pid)).path("code").asInt());

        assertFalse(find(content("/api/dictionary/initDictionaryList?size=1000"), "id", pid).isMissingNode());
        assertEquals(2, get("/api/dictionary/getSonDictionaryList?pid=" + pid).path("data").size());
        // The tree endpoint nests children under childDictionarys; the parent is found by id among
        // the top nodes and must carry both children.
        assertEquals(2, find(get("/api/dictionary/initDictionaryTree").path("data"), "id", pid).path("childDictionarys").size());
        // The category lookup is keyed by the dictionary code, not its id. It returns the children
        // under dictionarys and a fonds list that must include seed fonds 1.
        JsonNode category = get("/api/dictionary/getDictionaryTreeByCategoryId?categoryId=t" + u).path("data");
        assertEquals(2, category.path("dictionarys").size());
        assertFalse(find(category.path("fonds"), "fondsId", "1").isMissingNode());

        // Passing the existing id turns the edit into a rename, and keeping the same code must not
        // be rejected as a duplicate of itself.
        assertEquals(200, edit(Map.of("id", pid, "dictionaryName", "图书类别" + u, "dictionaryCode", "t" + u)).path("code").asInt());
        assertTrue(excel("/api/dictionary/download?dictionaryIds=" + pid).contains("图书类别" + u));
        // Only the parent id is sent; the next two checks expect its children and the parent
        // itself to be gone.
        post("/api/dictionary/delDictionary", List.of(pid));
        assertEquals(0, get("/api/dictionary/getSonDictionaryList?pid=" + pid).path("data").size());
        assertEquals(0, content("/api/dictionary/initDictionaryList?blurry=t" + u).size());
    }

    /**
     * Encrypts the text with the paired public key using RSA with PKCS#1 v1.5 padding and
     * Base64-encodes the ciphertext. It sends that to the verification endpoint and returns the
     * boolean in the response's data field.
     */
    private boolean verify(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY))));
        String code = Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        // Base64 text can contain plus, slash and equals signs, so it is URL-encoded and sent as a
        // prebuilt URI, which the template does not encode a second time.
        URI uri = URI.create(rest.getRootUri() + "/api/dictionary/maintenanceVerification?code=" + URLEncoder.encode(code, StandardCharsets.UTF_8));
        return JSON.valueToTree(rest.getForObject(uri, Map.class)).path("data").asBoolean();
    }

    @Test
    void maintenanceCodeDecryptedWithConfiguredKey() throws Exception {
        // The first text must decrypt on the server to its maintenance code; any other text must
        // not.
        assertTrue(verify("MAINTENANCE_CODE_PLACEHOLDER"));
        assertFalse(verify("another code"));
    }

    @Test
    void editNeedsToken() {
        Map<String, Object> dictionary = Map.of("dictionaryName", "匿名" + u, "dictionaryCode", "a" + u, "dictionaryOrder", 1);
        // Without an Authorization header the bare rest client gets 401, while the same body sent
        // through edit returns code 200.
        assertEquals(HttpStatus.UNAUTHORIZED, rest.postForEntity("/api/dictionary/editDictionary", dictionary, String.class).getStatusCode());
        assertEquals(200, edit(dictionary).path("code").asInt());
    }

    @Test
    void deletingBranchWithItsChildSelected() {
        edit(Map.of("dictionaryName", "分支" + u, "dictionaryCode", "b" + u, "dictionaryOrder", 1));
        String pid = content("/api/dictionary/initDictionaryList?blurry=b" + u).get(0).path("id").asText();
        edit(Map.of("dictionaryName", "叶子", "dictionaryCode", "leaf", "dictionaryParents", pid, "dictionaryOrder", 1));
        String child = get("/api/dictionary/getSonDictionaryList?pid=" + pid).path("data").get(0).path("id").asText();
        // Both the parent and its child are selected, and the response data must be 2, one per
        // selected id.
        assertEquals(2, post("/api/dictionary/delDictionary", List.of(pid, child)).path("data").asInt());
        assertEquals(0, get("/api/dictionary/getSonDictionaryList?pid=" + pid).path("data").size());
        assertEquals(0, content("/api/dictionary/initDictionaryList?blurry=b" + u).size());
    }
}
