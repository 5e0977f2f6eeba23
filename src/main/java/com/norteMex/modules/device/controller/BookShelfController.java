/*
 * Serves the /api/bookShelf endpoints for shelves and their grid positions (层架位): listing,
 * editing, deleting, sign points, sortmark ranges, check and order switches, and bulk removal.
 * Each handler passes request parameters or selected body fields to BookShelfService and wraps the
 * result in ApiResponse.success, and the write operations carry @Log. editBookShelf is the one
 * handler that asks the service to check uniqueness before it writes. exportShelfGridLabel turns
 * the service's label rows into an xlsx sheet with a sequence number and five named columns.
 */
package com.norteMex.modules.device.controller;

import cn.hutool.core.date.format.FastDateFormat;

import com.norteMex.annotation.Log;
import com.norteMex.modules.device.service.BookShelfService;
import com.norteMex.modules.device.service.dto.BookShelfDTO;
import com.norteMex.modules.device.service.dto.BookShelfGridDTO;
import com.norteMex.utils.ApiResponse;
import com.norteMex.utils.ExcelUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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
 * @Classname BookShelfController
 * @Description 书架设置接口
 */
@RestController
@Api(tags = "书架管理")
@RequestMapping("/api/bookShelf")
public class BookShelfController {

    /**
     * This is the controller's only collaborator, and it is supplied through the constructor.
     */
    private final BookShelfService bookShelfService;

    public BookShelfController(final BookShelfService bookShelfService) {
        this.bookShelfService = bookShelfService;
    }

    @ApiOperation("书架列表")
    @GetMapping(value = "/initBookShelfList")
    public ApiResponse<Object> initBookShelfList(String floorId, String regionId, String search, Pageable page) {
        return ApiResponse.success(bookShelfService.initBookShelfList(floorId, regionId, search, page));
    }

    @Log("编辑书架")
    @ApiOperation("编辑书架")
    @PostMapping("/editBookShelf")
    public ApiResponse<Object> editBookShelf(@Validated @RequestBody BookShelfDTO dto) {
        // The check receives the id, region, row and toward; false answers with code 500 and a
        // message that this region already has that shelf, and nothing is saved.
        if (bookShelfService.checkShelfOnly(dto.getId(), dto.getRegionId(), dto.getShelfRow(), dto.getToward())) {
            return ApiResponse.success(bookShelfService.editBookShelf(dto));
        } else {
            return ApiResponse.error(500, "该区域已存在该书架");
        }

    }

    @Log("删除书架")
    @ApiOperation("删除书架")
    @PostMapping("/delBookShelf")
    public ApiResponse<Object> delBookShelf(@Validated @RequestBody List<String> id) {
        return ApiResponse.success(bookShelfService.delBookShelf(id));
    }

    @Log("保存书架标注点位")
    @ApiOperation("保存书架标注点位")
    @PostMapping("/saveBookShelfSignPoint")
    public ApiResponse<Object> saveBookShelfSignPoint(@Validated @RequestBody BookShelfDTO dto) {
        // Only the DTO's id and signPoint reach the service.
        return ApiResponse.success(bookShelfService.saveBookShelfSignPoint(dto.getId(), dto.getSignPoint()));
    }

    @ApiOperation("书架列表")
    @GetMapping(value = "/getBookShelfDetails")
    public ApiResponse<Object> getBookShelfDetails(String shelfId) {
        return ApiResponse.success(bookShelfService.getBookShelfDetails(shelfId));
    }

    @ApiOperation("根据区域查看所有书架")
    @GetMapping(value = "/getShelfAllByRegionId")
    public ApiResponse<Object> getShelfAllByRegionId(String regionId) {
        return ApiResponse.success(bookShelfService.getShelfAllByRegionId(regionId));
    }

    @ApiOperation("根据书架查看所有层架位")
    @GetMapping(value = "/getShelfGridAllByShelfId")
    public ApiResponse<Object> getShelfGridAllByShelfId(String shelfId) {
        return ApiResponse.success(bookShelfService.getShelfGridAllByShelfId(shelfId));
    }

    @ApiOperation("根据书架查看架位")
    @GetMapping(value = "/initShelfGridByShelfId")
    public ApiResponse<Object> initShelfGridByShelfId(String shelfId, Integer toward) {
        // toward is passed through as received and may be null when the parameter is left out.
        return ApiResponse.success(bookShelfService.initShelfGridByShelfId(shelfId, toward));
    }

    @ApiOperation("根据书架和架位查看层架位")
    @GetMapping(value = "/getShelfGridByShelfIdAndGridShelf")
    public ApiResponse<Object> getShelfGridByShelfIdAndGridShelf(String shelfId, Integer toward, String gridShelf, Integer floorType) {
        // All four filters go straight to the service; any of them may be null when left out of
        // the request.
        return ApiResponse.success(bookShelfService.getShelfGridByShelfIdAndGridShelf(shelfId, toward, gridShelf, floorType));
    }
    @ApiOperation("根据架位id查看架位详情")
    @GetMapping(value = "/getShelfGridByGridId")
    public ApiResponse<Object> getShelfGridByGridId(String gridId) {
        return ApiResponse.success(bookShelfService.getShelfGridByGridId(gridId));
    }


    @Log("编辑架位索书号")
    @ApiOperation("编辑架位索书号")
    @PostMapping("/editSortmarkByGrid")
    public ApiResponse<Object> editSortmarkByGrid(@Validated @RequestBody BookShelfGridDTO dto) {
        // Only id, startSortmark and endSortmark are taken from the body.
        return ApiResponse.success(bookShelfService.editSortmarkByGrid(dto.getId(),dto.getStartSortmark(),dto.getEndSortmark()));
    }

    @Log("架位盘点开点开关切换")
    @ApiOperation("架位盘点开点开关切换")
    @PostMapping("/changeCheckByGrid")
    public ApiResponse<Object> changeCheckByGrid(@Validated @RequestBody BookShelfGridDTO dto) {
        // The boolean from isCheck is passed on as the new switch value for that grid.
        return ApiResponse.success(bookShelfService.changeCheckByGrid(dto.getId(),dto.isCheck()));
    }

    @Log("架位有序检查开关切换")
    @ApiOperation("架位有序检查开关切换")
    @PostMapping("/changeOrderByGrid")
    public ApiResponse<Object> changeOrderByGrid(@Validated @RequestBody BookShelfGridDTO dto) {
        // The boolean from isOrder is passed on as the new switch value for that grid.
        return ApiResponse.success(bookShelfService.changeOrderByGrid(dto.getId(),dto.isOrder()));
    }

    @ApiOperation("盘点管理-架位检索")
    @GetMapping(value = "/initShelfGridSearch")
    public ApiResponse<Object> initShelfGridSearch(String floorId, String regionId, String search, Pageable page) {
        // The same floor, region and search filters as the shelf list, applied to the grid search
        // with paging.
        return ApiResponse.success(bookShelfService.initShelfGridSearch(floorId, regionId, search, page));
    }

    //上下架
    @Log("书架/一键下架")
    @ApiOperation("书架/一键下架")
    @PostMapping("/fastDownShelf")
    public ApiResponse<Object> fastDownShelf(@Validated @RequestBody List<String> ids) {
        // The body is a JSON array of ids, all handed to the service in one call.
        return ApiResponse.success(bookShelfService.fastDownShelf(ids));
    }

    /**
     * FastDateFormat is safe to share across threads, so one instance serves every request; it
     * stamps the export file name with yyyy-MM-dd HH:mm:ss.
     */
    FastDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");
    /**
     * 导出层架位标签
     * @param request
     * @param response
     */
    @ApiOperation("导出层架位标签")
    @GetMapping("/exportShelfGridLabel")
    public void exportShelfGridLabel(HttpServletRequest request, HttpServletResponse response,
                                     @RequestParam("shelfId")String shelfId,
                                     @RequestParam("toward")Integer toward) {
        // Writes an xlsx file straight into the response; an export failure is thrown to the client.
        List<Map<String, Object>> rows = bookShelfService.exportShelfGridLabel(shelfId,toward);
        // The header order fixes the cell indexes below; each row array gets exactly this many
        // cells.
        String[] Etitle={"序号","楼层","区域","书架","层位名称","层位编码"};
        // One sheet row per service row; an empty result gives a sheet with headers only.
        String[][] content=new String[rows.size()][];
        for(int i=0;i<rows.size();i++){
            content[i]=new String[Etitle.length];
            Map<String, Object> i_map=rows.get(i);
            // The sequence number is 1-based: row index 0 is written as "1".
            content[i][0]=i+1+"";
            // A missing or null map value becomes an empty cell, and any other value is turned
            // into a string by concatenation.
            content[i][1]=i_map.get("floorName")==null?"":i_map.get("floorName")+"";
            content[i][2]=i_map.get("regionName")==null?"":i_map.get("regionName")+"";
            content[i][3]=i_map.get("shelfName")==null?"":i_map.get("shelfName")+"";
            content[i][4]=i_map.get("gridName")==null?"":i_map.get("gridName")+"";
            content[i][5]=i_map.get("gridCode")==null?"":i_map.get("gridCode")+"";
        }

        XSSFWorkbook wb=ExcelUtil.getXSSFWorkbook("sheet", Etitle, content, null);

        try{
            // The headers must be set before any body bytes go out, or they can no longer take
            // effect.
            ExcelUtil.setResponseHeader(request, response,"层架位"+format.format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            // Closing the response stream ends the download once the workbook is written.
            os.close();
        } catch (Exception e1) {
            throw new RuntimeException(e1);
        }
    }

}
