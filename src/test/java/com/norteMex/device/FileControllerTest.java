/*
 * Uploads byte arrays as multipart files and reads them back through the image endpoints,
 * including a ZIP download of several images. It extends ApiTestBase directly, without the device
 * fixture.
 */
package com.norteMex.device;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norteMex.ApiTestBase;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;

class FileControllerTest extends ApiTestBase {

    String upload(String path, byte[] data) {
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // ByteArrayResource has no filename by default; overriding getFilename makes the form part
        // go out as a file upload.
        form.add("file", new ByteArrayResource(data) {
            @Override
            public String getFilename() {
                return "a.png";
            }
        });
        return post("/api/fileRelevant/" + path, form).path("data").asText();
    }

    byte[] img(String id, int type) {
        // Reads raw bytes through rest directly; imgType selects which kind of stored image the id
        // is looked up as.
        return rest.getForObject("/api/fileRelevant/getImg?imgId=" + id + "&imgType=" + type, byte[].class);
    }

    @Test
    void uploadThenReadBack() throws Exception {
        byte[] cover = "cover-bytes".getBytes(), map = "map-bytes".getBytes();
        String c = upload("uploadBookImg", cover), m1 = upload("uploadOtherImg", map), m2 = upload("uploadOtherImg", cover);
        // Book covers are read back with type 2 and other images with type 1.
        assertArrayEquals(cover, img(c, 2));
        assertArrayEquals(map, img(m1, 1));
        // Asking for a cover id as type 1 returns a default cover path instead of the stored
        // bytes.
        assertEquals("~@/assets/images/cover-bg.png", new String(img(c, 1)));
        byte[] zip = exchange(HttpMethod.GET, "/api/fileRelevant/uploadImgs?imgIds=" + m1 + "," + m2, null, byte[].class).getBody();
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Collects entry names in stream order. The archive names each entry by image id, in
            // the order the ids were requested.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) names.add(e.getName());
        }
        assertEquals(List.of(m1, m2), names);
    }
}
