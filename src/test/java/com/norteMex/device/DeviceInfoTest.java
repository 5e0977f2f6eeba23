/*
 * Checks device records against the fixture floor, region and shelf: create, partial edit, paged
 * list, delete, the fonds/floor/region/shelf tree, and binding devices to shelf grids. Each test
 * deletes the devices it creates. The binding test also shows that deleting a device releases its
 * grids.
 */
package com.norteMex.device;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DeviceInfoTest extends DeviceTestBase {

    /**
     * Creates a device of type 1 in the fixture region with fixed network and login fields and
     * returns its id. "deviveCode" is the key the endpoint reads, and every device built here
     * shares the code "C" plus tag.
     */
    String camera(String name) {
        return post("/api/device/editDeviceInfo", Map.of("fondsId", 1, "floorId", floorId, "regionId", regionId, "deviceType", 1,
                "deviceName", name, "deviveCode", "C" + tag, "ipv4", "127.0.0.1", "account", "admin", "password", "admin12345")).at("/data/id").asText();
    }

    @Test
    void addEditListAndDelete() {
        String a = camera("甲" + tag), b = camera("乙" + tag);
        // The edit sends only the id, name and ipv4. The response still carries the original
        // region and deviceState 1, so unsent fields are kept.
        JsonNode e = post("/api/device/editDeviceInfo", Map.of("id", b, "deviceName", "丙" + tag, "ipv4", "127.0.0.2")).path("data");
        assertEquals(1, e.path("deviceState").asInt());
        assertEquals(regionId, e.path("regionId").asText());
        assertEquals("127.0.0.2", get("/api/device/getDeviceById?deviceId=" + b).at("/data/ipv4").asText());
        // search=tag matches both devices, since both names end in the tag.
        JsonNode page = get("/api/device/initDeviceInfoList?deviceType=1&floorId=" + floorId + "&search=" + tag + "&page=0&size=10").path("data");
        assertEquals(2, page.path("totalElements").asInt());
        assertEquals("区域" + tag, page.at("/content/0/regionName").asText());
        // The delete returns the number of devices removed.
        assertEquals(2, post("/api/device/delDeviceInfo", List.of(a, b)).path("data").asInt());
        assertEquals(0, get("/api/device/initDeviceInfoList?deviceType=1&floorId=" + floorId + "&page=0&size=10").at("/data/totalElements").asInt());
    }

    @Test
    void regionTree() {
        JsonNode t = get("/api/device/getRegionTree").path("data");
        assertEquals("F001", t.path("fondsNo").asText());
        // The tree lists floors under fonds F001, so the fixture floor is found by id, and the
        // test fails if no floor matches.
        for (JsonNode f : t.path("floors")) {
            if (f.path("id").asText().equals(floorId)) {
                assertEquals(regionCode, f.at("/regions/0/regionCode").asText());
                assertEquals(shelfId, f.at("/regions/0/bookShelf/0/shelfId").asText());
                return;
            }
        }
        throw new AssertionError("floor missing from tree");
    }

    @Test
    void bindUnbindAndDeleteUnbinds() {
        String d = camera("丁" + tag), unbound = "/api/device/getUnboundGrid?shelfId=" + shelfId, bound = "/api/device/getBoundGridByDevice?deviceId=" + d;
        JsonNode free = get(unbound).path("data");
        // All eight grids of the fixture shelf start unbound.
        assertEquals(8, free.size());
        String g1 = free.at("/0/gridId").asText(), g2 = free.at("/1/gridId").asText();
        // A binding call sets the device's grids to exactly the list sent; here g1 and g2 are
        // added and nothing is removed.
        assertEquals("绑定2条层架位，解绑0条层架位", post("/api/device/deviceShelfGridBinding", Map.of("deviceId", d, "shelfGridIds", List.of(g1, g2))).path("data").asText());
        assertEquals(2, get(bound).path("data").size());
        assertEquals(6, get(unbound).path("data").size());
        // Resending only g2 unbinds g1 and keeps g2.
        assertEquals("绑定0条层架位，解绑1条层架位", post("/api/device/deviceShelfGridBinding", Map.of("deviceId", d, "shelfGridIds", List.of(g2))).path("data").asText());
        assertEquals(g2, get(bound).at("/data/0/gridId").asText());
        assertEquals(1, get("/api/device/initDeviceInfoList?deviceType=1&search=" + tag + "&page=0&size=10").at("/data/content/0/shelfCount").asInt());
        post("/api/device/delDeviceInfo", List.of(d));
        // Deleting the device drops its bindings, so all eight grids are free again.
        assertEquals(0, get(bound).path("data").size());
        assertEquals(8, get(unbound).path("data").size());
    }
}
