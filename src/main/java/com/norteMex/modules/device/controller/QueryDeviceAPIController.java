/*
 * Serves the query-terminal read endpoints under /api/queryDeviceAPI. They walk the library layout
 * from floors by institution code to regions, shelves and shelf grids, and pass book searches, hot
 * search words, hot books, hot shelves and stocktake summaries to the bookstore and stocktake
 * services. Almost every handler forwards its query parameters unchanged and wraps the result in a
 * success response. The two camera handlers first confirm through DeviceInfoRepository that the IP
 * is registered. One then requests the camera's status path over HTTP with Basic authentication,
 * and the other sends an InetAddress reachability probe. Both report failure as a success response
 * carrying false, never as an error.
 */
package com.norteMex.modules.device.controller;

import com.norteMex.annotaion.rest.AnonymousGetMapping;
import com.norteMex.modules.bookstore.service.BookBasicsService;
import com.norteMex.modules.device.repository.DeviceInfoRepository;
import com.norteMex.modules.device.service.BookShelfService;
import com.norteMex.modules.device.service.LibraryFloorService;
import com.norteMex.modules.device.service.LibraryRegionService;
import com.norteMex.modules.stocktake.service.StocktakeTaskService;
import com.norteMex.utils.ApiResponse;
import com.norteMex.utils.StringUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "查询机接口")
@RequestMapping("/api/queryDeviceAPI")
public class QueryDeviceAPIController {

    private final LibraryFloorService libraryFloorService;
    private final LibraryRegionService libraryRegionService;
    private final BookShelfService bookShelfService;
    private final BookBasicsService bookBasicsService;
    private final StocktakeTaskService stocktakeTaskService;
    /**
     * Used only by the two camera checks, to confirm the address belongs to a registered device.
     */
    private final DeviceInfoRepository deviceInfoRepository;

    @ApiOperation("根据机构代码获取楼层列表")
    @AnonymousGetMapping(value = "/getLibraryFloorListByFondsNo")
    public ApiResponse<Object> getLibraryFloorListByFondsNo(String fondsCode) {
        return ApiResponse.success(libraryFloorService.getLibraryFloorListByFondsNo(fondsCode));
    }
    @ApiOperation("根据楼层获取区域列表")
    @AnonymousGetMapping(value = "/getRegionListByFloorId")
    public ApiResponse<Object> getRegionListByFloorId(String floorId) {
        // Reuses the same region lookup that the region management controller calls.
        return ApiResponse.success(libraryRegionService.getRegionAllByFloor(floorId));
    }
    @ApiOperation("根据楼层获取区域列表")
    @AnonymousGetMapping(value = "/getShelfListByRegionId")
    public ApiResponse<Object> getShelfListByRegionId(String regionId) {
        return ApiResponse.success(bookShelfService.getShelfAllByRegionId(regionId));
    }
    @ApiOperation("根据书架查看所有层架位(参与盘点)")
    @AnonymousGetMapping(value = "/getShelfGridAllByShelfId")
    public ApiResponse<Object> getShelfGridAllByShelfId(String shelfId) {
        return ApiResponse.success(bookShelfService.getShelfGridAllByShelfId(shelfId));
    }
    @ApiOperation("书架列表")
    @AnonymousGetMapping(value = "/getBookShelfDetails")
    public ApiResponse<Object> getBookShelfDetails(String shelfId) {
        return ApiResponse.success(bookShelfService.getBookShelfDetails(shelfId));
    }

    @ApiOperation("根据书架查看所有层架位")
    @AnonymousGetMapping(value = "/getShelfGridAllByShelfIdText")
    public ApiResponse<Object> getShelfGridAllByShelfIdText(String shelfId, Integer toward) {
        // toward is passed through as given, and arrives as null when the parameter is left out.
        return ApiResponse.success(bookShelfService.getShelfGridAllByShelfIdText(shelfId, toward));
    }


    @ApiOperation("根据题名著者出版社ISBN查询图书")
    @AnonymousGetMapping(value = "/findBooksByQuery")
    public ApiResponse<Object> findBooksByQuery(String fondsCode, String search, Pageable page) {
        return ApiResponse.success(bookBasicsService.findBooksByQuery(fondsCode, search, page));
    }
    @ApiOperation("获取热搜词")
    @AnonymousGetMapping(value = "/findHotSearch")
    public ApiResponse<Object> findHotSearch(String fondsCode, Integer size) {
        return ApiResponse.success(bookBasicsService.findHotSearch(fondsCode, size));
    }

    @ApiOperation("初始化盘点概况")
    @AnonymousGetMapping(value = "/initStockInfo")
    public ApiResponse<Object> initStockInfo(String fondsCode, String floorId, String regionId, String shelfId, String gridId, String gridShelf) {
        // Every location id is optional in the query, and the service receives null for any that
        // are absent.
        return ApiResponse.success(stocktakeTaskService.initStockInfo(fondsCode, floorId, regionId, shelfId, gridId, gridShelf));
    }
    @ApiOperation("初始化热门图书")
    @AnonymousGetMapping(value = "/initHotBookList")
    public ApiResponse<Object> initHotBookList(String fondsCode, String floorId, String regionId, String shelfId, String gridId, Integer size) {
        return ApiResponse.success(stocktakeTaskService.initHotBookList(fondsCode, floorId, regionId, shelfId, gridId, size));
    }
    @ApiOperation("初始化热门架位")
    @AnonymousGetMapping(value = "/initHotShelfList")
    public ApiResponse<Object> initHotShelfList(String fondsCode, String floorId, String regionId, Integer size) {
        return ApiResponse.success(stocktakeTaskService.initHotShelfList(fondsCode, floorId, regionId, size));
    }
    @ApiOperation("根据层架位id获取架位图书")
    @AnonymousGetMapping(value = "/initBookDetailsByGrids")
    public ApiResponse<Object> initBookDetailsByGrids(@RequestParam("grids") String grids) {
        // RequestParam makes grids required, so a request without it is rejected before this runs.
        // Splitting "g1,g2" gives two ids, and so does "g1,g2," because split drops trailing empty
        // entries. An empty string gives one empty id, and Arrays.asList returns a fixed-size
        // list.
        List<String> gridList = Arrays.asList(grids.split(","));
        return ApiResponse.success(stocktakeTaskService.initBookDetailsByGrids(gridList));
    }
    @ApiOperation("盘点管理-图书检索-图书详情")
    @AnonymousGetMapping(value = "/initBookDetailsSearchInto")
    public ApiResponse<Object> initBookDetailsSearchInto(String id) {
        return ApiResponse.success(bookBasicsService.initBookDetailsSearchInto(id));
    }
    @ApiOperation("根据bookRecNo查看图书详细信息")
    @AnonymousGetMapping(value = "/getBookDetaisByBookRecNo")
    public ApiResponse<Object> getBookDetaisByBookRecNo(String bookRecNo) {
        return ApiResponse.success(bookBasicsService.getBookDetaisByBookRecNo(bookRecNo));
    }
    @ApiOperation("根据书架和架位查看层架位")
    @AnonymousGetMapping(value = "/getShelfGridByShelfIdAndGridShelf")
    public ApiResponse<Object> getShelfGridByShelfIdAndGridShelf(String shelfId, Integer toward, String gridShelf, Integer floorType) {
        return ApiResponse.success(bookShelfService.getShelfGridByShelfIdAndGridShelf(shelfId, toward, gridShelf, floorType));
    }



    @ApiOperation("根据摄像头信息获取摄像头状态1")
    @AnonymousGetMapping(value = "/hikvisionCameraStatus")
    public ApiResponse<Object> hikvisionCameraStatus(String ip, String port, String account, String password) {
        // A missing or empty port falls back to 80, the default HTTP port.
        port = StringUtils.isEmpty(port) ? "80" : port;
        // 只探测已登记的摄像头地址
        if (!deviceInfoRepository.existsByIpv4(ip)) {
            // Unregistered addresses get false without any network traffic.
            return ApiResponse.success(false);
        }
        try {
            // 设置请求的URL
            URL url = new URL("http://" + ip + ":" + port + "/ISAPI/System/status");

            // 创建HttpURLConnection对象
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // 设置请求方法为GET
            connection.setRequestMethod("GET");

            // 构建Basic认证头
            String auth = account + ":" + password;
            // Account and password are joined with a colon and Base64-encoded for the Basic
            // scheme, and getBytes uses the platform default charset.
            String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes());
            connection.setRequestProperty("Authorization", "Basic " + encodedAuth);

            // 设置请求头
            connection.setRequestProperty("Content-Type", "application/json");

            // 设置请求超时时间
            connection.setConnectTimeout(5000);
            // With 5000 ms for the connect and another 5000 ms for the read, one probe can block
            // the request for about ten seconds.
            connection.setReadTimeout(5000);

            // 获取响应码
            int responseCode = connection.getResponseCode();
            // Only the status code is used; the response body is never read before disconnecting.
            connection.disconnect();

            // Only HTTP 200 counts as online, so a 401 from wrong credentials, a redirect or any
            // other status yields false.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return ApiResponse.success(true);
            } else {
                return ApiResponse.success(false);
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL, a refused connection or a timeout, is reported
            // as false rather than as an error.
            return ApiResponse.success(false);
        }
    }

    @ApiOperation("根据摄像头信息获取摄像头状态2")
    @AnonymousGetMapping(value = "/pingIP")
    public ApiResponse<Object> pingIP(String ip) {
        // Starts as false, and only a successful reachability probe turns it true.
        boolean isok = false;
        InetAddress address = null;
        // 只探测已登记的摄像头地址
        if (!deviceInfoRepository.existsByIpv4(ip)) {
            return ApiResponse.success(false);
        }
        try {
            // If name resolution throws, address stays null and the next block treats the host as
            // unreachable.
            address = InetAddress.getByName(ip);
        } catch (Exception e) {
            isok = false;
        }
        try {
            // isReachable waits at most 100 ms, so a host slower than that is reported as
            // unreachable.
            if (address != null && address.isReachable(100)) {
                isok = true;
            }
        } catch (IOException e) {
            isok = false;
        }
        // As with the HTTP check, the outcome is wrapped as a success, with the boolean as
        // payload.
        return ApiResponse.success(isok);
    }



    /**
     * The framework injects all six collaborators through this constructor.
     */
    public QueryDeviceAPIController(LibraryFloorService libraryFloorService, LibraryRegionService libraryRegionService, BookShelfService bookShelfService, BookBasicsService bookBasicsService, StocktakeTaskService stocktakeTaskService, DeviceInfoRepository deviceInfoRepository) {
        this.libraryFloorService = libraryFloorService;
        this.libraryRegionService = libraryRegionService;
        this.bookShelfService = bookShelfService;
        this.bookBasicsService = bookBasicsService;
        this.stocktakeTaskService = stocktakeTaskService;
        this.deviceInfoRepository = deviceInfoRepository;
    }

}
