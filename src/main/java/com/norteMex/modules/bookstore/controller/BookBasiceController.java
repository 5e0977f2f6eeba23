/*
 * Exposes REST endpoints under /api/bookBasice that pass book records, holding records and
 * collection locations to BookBasicsService and CollectionLocationService, wrapping each result in
 * ApiResponse.success. The two export endpoints work differently: they turn the service's row maps
 * into an XLSX sheet and write it straight to the servlet response. The collection location list
 * endpoints first read the current user's name from SecurityUtils and pass it to the service. The
 * controller keeps no per-request state. Its only shared field is the date formatter that stamps
 * export file names.
 */
package com.norteMex.modules.bookstore.controller;

import cn.hutool.core.date.format.FastDateFormat;

import com.norteMex.annotaion.rest.AnonymousGetMapping;
import com.norteMex.annotation.Log;
import com.norteMex.modules.bookstore.service.BookBasicsService;
import com.norteMex.modules.bookstore.service.CollectionLocationService;
import com.norteMex.modules.bookstore.service.dto.BookBasicsDTO;
import com.norteMex.modules.bookstore.service.dto.CollectionLocationDTO;
import com.norteMex.modules.device.service.dto.BookDetailsDTO;
import com.norteMex.utils.ApiResponse;
import com.norteMex.utils.ExcelUtil;
import com.norteMex.utils.SecurityUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @General: 图书基础信息管理
 */
@RestController
@Api(tags = "书库管理")
@RequestMapping("/api/bookBasice")
@RequiredArgsConstructor
public class BookBasiceController {

    private final BookBasicsService bookBasicsService;
    private final CollectionLocationService collectionLocationService;

    /**
     * Shared by all requests to add a seconds-resolution timestamp to export file names.
     * FastDateFormat instances can be used concurrently, which a shared SimpleDateFormat could
     * not.
     */
    FastDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    @ApiOperation("图书基本信息总数")
    @AnonymousGetMapping("/initBookBasiceCount")
    public ApiResponse<Object> initBookBasiceCount(){
        // This is the only endpoint here mapped with AnonymousGetMapping; the others use the plain
        // Spring mappings.
        return ApiResponse.success(bookBasicsService.initBookBasiceCount());
    }

    @ApiOperation("图书基本信息管理列表")
    @GetMapping("/initBookBasiceList")
    public ApiResponse<Object> initBookBasiceList(String search, String isbn, String classNo, Integer status, Pageable page){
        // Spring binds these unannotated parameters from query parameters, so each filter is null
        // when omitted. The filters and the Pageable are passed to the service unchanged.
        return ApiResponse.success(bookBasicsService.initBookBasicsList(search,isbn,classNo,status,page));
    }


    @Log("编辑图书基本信息")
    @ApiOperation("编辑图书基本信息")
    @PostMapping("/editBookBasice")
    public ApiResponse<Object> editBookBasice(@Validated @RequestBody BookBasicsDTO dto){

        return ApiResponse.success(bookBasicsService.editBookBasics(dto));
    }


    @Log("删除图书基本信息")
    @ApiOperation("删除图书基本信息")
    @PostMapping("/delBookBasice")
    public ApiResponse<Object> delBookBasice(@Validated @RequestBody List<String> bookRecNos){

        // The body is a JSON array of record numbers, and the whole list goes to the service in a
        // single call.
        return ApiResponse.success(bookBasicsService.delBookBasice(bookRecNos));
    }

    @ApiOperation("通过isbn获取图书详情信息")
    @GetMapping("/getBookBasiceByISBN")
    public ApiResponse<Object> getBookBasiceByISBN(String isbn){
        return ApiResponse.success(bookBasicsService.getBookBasiceByISBN(isbn));
    }

    @ApiOperation("查看未被同步ES的图书数量")
    @GetMapping("/countByNotESBookBasice")
    public ApiResponse<Object> countByNotESBookBasice(){
        return ApiResponse.success(bookBasicsService.countByNotESBookBasice());
    }

    @ApiOperation("图书馆藏信息列表")
    @GetMapping("/initBookDetailsList")
    public ApiResponse<Object> initBookDetailsList(String search, String barcode, String isbn, Integer isShelf, Pageable page){
        return ApiResponse.success(bookBasicsService.initBookDetailsList(search,barcode,isbn,isShelf,page));
    }

    @Log("删除图书馆藏信息")
    @ApiOperation("删除图书馆藏信息")
    @PostMapping("/delBookDetails")
    public ApiResponse<Object> delBookDetails(@Validated @RequestBody List<String> ids){

        return ApiResponse.success(bookBasicsService.delBookDetails(ids));
    }

    @Log("编辑图书馆藏信息")
    @ApiOperation("编辑图书馆藏信息")
    @PostMapping("/editBookDetails")
    public ApiResponse<Object> editBookDetails(@Validated @RequestBody BookDetailsDTO dto){

        return ApiResponse.success(bookBasicsService.editBookDetails(dto));
    }

    /**
     * Takes the first 13 hex digits of a random UUID (52 bits), so the parsed long always lies
     * between 0 and 4503599627370495 and is never negative. For version-4 UUIDs the 13th digit is
     * the version digit 4, so only the first 12 digits vary.
     */
    @ApiOperation("生成图书馆藏Barcode")
    @GetMapping("/createBarcode")
    public ApiResponse<Object> createBarcode(){

        // 生成 UUID
        UUID uuid = UUID.randomUUID();

        // 将 UUID 转换为长整型
        return ApiResponse.success(Long.parseLong(uuid.toString().replace("-", "").substring(0, 13), 16));
    }

    @ApiOperation("根据id导出图书馆藏信息")
    @GetMapping("/exportBookDetailsByIds")
    public void exportBookDetailsByIds(HttpServletRequest request, HttpServletResponse response, @RequestParam("ids") List<String> ids) {

        // Each returned map supplies the columns by key, and a null or missing value becomes an
        // empty cell.
        List<Map<String, Object>> rows = bookBasicsService.exportBookDetailsByIds(ids);

        // Header row; every content row is sized to this length, so adding a column means
        // extending this array and the loop together.
        String[] Etitle = new String[]{"序号", "条码", "[ISBN]题名", "所在楼层", "所在区域", "所在架位", "所在馆藏", "创建时间"};
        String[][] content = new String[rows.size()][];
        for (int i = 0; i < rows.size(); i++) {
            content[i] = new String[Etitle.length];
            Map<String, Object> map = rows.get(i);
            // Column 0 is a 1-based running number, not a stored id; row i=0 shows "1".
            content[i][0] = "" + (i + 1);
            content[i][1] = map.get("barcode") == null ? "" : "" + map.get("barcode");
            // Blank only when bookName is null; otherwise isbn is bracketed before the title, so
            // isbn "123" and bookName "A" give "[123]A".
            content[i][2] = map.get("bookName") == null ? "" : "[" + map.get("isbn") + "]" + map.get("bookName");
            content[i][3] = map.get("floorName") == null ? "" : "" + map.get("floorName");
            content[i][4] = map.get("regionName") == null ? "" : "" + map.get("regionName");
            content[i][5] = map.get("actualLocation") == null ? "" : "" + map.get("actualLocation");
            content[i][6] = map.get("collectionName") == null ? "" : "" + map.get("collectionName");
            content[i][7] = map.get("createTime") == null ? "" : "" + map.get("createTime");
        }

        // The workbook is built completely in memory before anything is written to the response.
        XSSFWorkbook wb = ExcelUtil.getXSSFWorkbook("sheet", Etitle, content, null);

        // A failure while writing is thrown; headers or part of the file may already have been
        // sent by then.
        try {
            // Download headers are set before the output stream is opened, so they still reach the
            // client. The file name is the label plus the current timestamp.
            ExcelUtil.setResponseHeader(request, response, "图书馆藏信息" + format.format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @ApiOperation("馆藏地列表")
    @GetMapping("/initCollectionLocationList")
    public ApiResponse<Object> initCollectionLocationList(String collectionName, String collectionFloor, Pageable page){

        // The caller's username is read from the security context and given to the service next to
        // the query filters.
        String username = SecurityUtils.getCurrentUser().getUsername();
        return ApiResponse.success(collectionLocationService.initCollectionLocationList(collectionName,collectionFloor,username,page));
    }

    @ApiOperation("馆藏地下拉列表")
    @GetMapping("/getCollectionLocationAll")
    public ApiResponse<Object> getCollectionLocationAll(){

        // The username is looked up the same way as in the paged list, so both calls give the
        // service the same caller.
        String username = SecurityUtils.getCurrentUser().getUsername();
        return ApiResponse.success(collectionLocationService.getCollectionLocationAll(username));
    }

    @Log("编辑馆藏地")
    @ApiOperation("编辑馆藏地")
    @PostMapping("/editCollectionLocation")
    public ApiResponse<Object> editCollectionLocation(@Validated @RequestBody CollectionLocationDTO dto) {
        return ApiResponse.success(collectionLocationService.editCollectionLocation(dto));
    }

    @Log("删除馆藏地")
    @ApiOperation("删除馆藏地")
    @PostMapping("/delCollectionLocation")
    public ApiResponse<Object> delCollectionLocation(@Validated @RequestBody List<String> ids){

        return ApiResponse.success(collectionLocationService.delCollectionLocation(ids));
    }

    @ApiOperation("导出馆藏地")
    @GetMapping("/exportCollectionLocation")
    public void exportCollectionLocation(HttpServletRequest request, HttpServletResponse response, @RequestParam("ids") List<String> ids) {
        // Content type and encoding are set before the rows are fetched, and setResponseHeader is
        // only called later, just before writing.
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");

        List<Map<String, Object>> rows = collectionLocationService.exportCollectionLocation(ids);

        String[] Etitle = new String[]{"序号", "馆藏地名称", "楼层", "说明", "创建时间"};
        String[][] content = new String[rows.size()][];
        for (int i = 0; i < rows.size(); i++) {
            content[i] = new String[Etitle.length];
            Map<String, Object> map = rows.get(i);
            // Numbering is 1-based and follows the order of the rows, as in
            // exportBookDetailsByIds.
            content[i][0] = "" + (i + 1);
            content[i][1] = map.get("collectionName") == null ? "" : "" + map.get("collectionName");
            content[i][2] = map.get("collectionFloor") == null ? "" : "" + map.get("collectionFloor");
            content[i][3] = map.get("collectionExplain") == null ? "" : "" + map.get("collectionExplain");
            content[i][4] = map.get("createTime") == null ? "" : "" + map.get("createTime");
        }

        XSSFWorkbook wb = ExcelUtil.getXSSFWorkbook("sheet", Etitle, content, null);

        try {
            ExcelUtil.setResponseHeader(request, response, "馆藏地" + format.format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @ApiOperation("盘点管理-图书检索")
    @GetMapping("/initBookDetailsSearch")
    public ApiResponse<Object> initBookDetailsSearch(String search, Integer status, Pageable page){
        // The search text, status and paging are passed through unchanged; omitted query
        // parameters arrive as null.
        return ApiResponse.success(bookBasicsService.initBookDetailsSearch(search,status,page));
    }

    @ApiOperation("盘点管理-图书检索-图书详情")
    @GetMapping("/initBookDetailsSearchInto")
    public ApiResponse<Object> initBookDetailsSearchInto(String id){
        return ApiResponse.success(bookBasicsService.initBookDetailsSearchInto(id));
    }

    @Log("图书/一键下架")
    @ApiOperation("图书/一键下架")
    @PostMapping("/fastDownShelf")
    public ApiResponse<Object> fastDownShelf(@Validated @RequestBody List<String> ids) {
        // The ids come from a JSON array body and all go to the service in one call.
        return ApiResponse.success(bookBasicsService.fastDownShelf(ids));
    }


}
