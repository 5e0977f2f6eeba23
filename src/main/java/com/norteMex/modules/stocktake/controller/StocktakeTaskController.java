/*
 * Serves the stocktake REST API under /api/stocktask-task and turns its data into Excel downloads.
 * Most handlers pass query parameters or a JSON body straight to StocktakeTaskService and wrap the
 * result in ApiResponse.success. A few return the service's own ApiResponse unchanged. Each export
 * handler fetches rows from the service, copies them into a String[][] whose columns follow a
 * header array, builds an XSSFWorkbook through ExcelUtil, sets the download headers and writes the
 * workbook to the response stream. One shared FastDateFormat supplies the timestamps in file names
 * and the bill times.
 */
package com.norteMex.modules.stocktake.controller;

import cn.hutool.core.date.format.FastDateFormat;

import com.norteMex.annotaion.rest.AnonymousPostMapping;
import com.norteMex.annotation.Log;
import com.norteMex.modules.device.service.dto.ManualShelvingDTO;
import com.norteMex.modules.stocktake.domain.StocktakeSetting;
import com.norteMex.modules.stocktake.domain.StocktakeTask;
import com.norteMex.modules.stocktake.domain.StocktakeTaskBill;
import com.norteMex.modules.stocktake.service.StocktakeTaskService;
import com.norteMex.modules.stocktake.service.dto.MoveBillDTO;
import com.norteMex.modules.stocktake.service.dto.StocktakeBillDTO;
import com.norteMex.modules.stocktake.service.dto.StocktakeSettingDTO;
import com.norteMex.modules.stocktake.service.dto.StocktakeTaskDTO;
import com.norteMex.utils.ApiResponse;
import com.norteMex.utils.ExcelUtil;
import com.norteMex.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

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

@RestController
@Api(tags = "盘点管理")
@RequestMapping("/api/stocktask-task")
@RequiredArgsConstructor
public class StocktakeTaskController {

    /**
     * Final, so the Lombok-generated constructor injects it. Every handler delegates its data work
     * to this service.
     */
    private final StocktakeTaskService stocktakeTaskService;

    /**
     * Not final, so the generated constructor skips it and it is set here. FastDateFormat is
     * thread-safe, so one instance can serve concurrent requests. Its pattern is yyyy-MM-dd
     * HH:mm:ss.
     */
    FastDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    @ApiOperation(value = "初始化场馆概况")
    @GetMapping("/initHomeInfo")
    public ApiResponse<Object> initHomeInfo(String floorId, String regionId) {
        // floorId and regionId are plain query parameters. Either may be absent and arrive as
        // null; the service decides what a null filter means.
        return ApiResponse.success(stocktakeTaskService.initHomeInfo(floorId, regionId));
    }

    @ApiOperation(value = "初始化盘点概况")
    @GetMapping("/initStockInfo")
    public ApiResponse<Object> initStockInfo(String floorId, String regionId, String shelfId, String gridId,String gridShelf) {
        // gridShelf is forwarded as its own filter, next to gridId.
        return ApiResponse.success(stocktakeTaskService.initStockInfo(floorId, regionId, shelfId, gridId,gridShelf));
    }

    @ApiOperation(value = "初始化热门图书")
    @GetMapping("/initHotBookList")
    public ApiResponse<Object> initHotBookList(String floorId, String regionId, String shelfId, String gridId, Integer size) {
        // size is passed through unchecked. Bounding the list length is left to the service.
        return ApiResponse.success(stocktakeTaskService.initHotBookList(floorId, regionId, shelfId, gridId, size));
    }

    @ApiOperation(value = "初始化热门架位")
    @GetMapping("/initHotShelfList")
    public ApiResponse<Object> initHotShelfList(String floorId, String regionId, Integer size) {
        return ApiResponse.success(stocktakeTaskService.initHotShelfList(floorId, regionId, size));
    }

    @ApiOperation(value = "根据层架位id获取架位图书")
    @GetMapping("/initBookDetailsByGrids")
    public ApiResponse<Object> initBookDetailsByGrids(String grids) {
        // grids is a comma-separated id string and must be present. For example "a,b,c" becomes
        // [a, b, c]. String.split drops trailing empty entries, so "a,b," gives [a, b], but "a,,b"
        // keeps an empty middle id. Arrays.asList returns a fixed-size list, so the service cannot
        // add ids to it or remove ids from it.
        List<String> gridList = Arrays.asList(grids.split(","));
        return ApiResponse.success(stocktakeTaskService.initBookDetailsByGrids(gridList));
    }

    @ApiOperation(value = "AI处理终端状态查询")
    @GetMapping("/AITerminalStatusQuery")
    public ApiResponse<Object> AITerminalStatusQuery(String ip) {
        // The terminal is chosen by the ip query parameter. The status lookup itself happens in
        // the service.
        return ApiResponse.success(stocktakeTaskService.AITerminalStatusQuery(ip));
    }

    @ApiOperation(value = "根据书架和书架层获取盘点单信息")
    @GetMapping("/getBillByShelfIdAndGridShelf")
    public ApiResponse<Object> getBillByShelfIdAndGridShelf(String ShelfId, String gridShelf, Integer size) {
        // Without @RequestParam, the query parameter name is taken from the Java parameter name,
        // so callers must send ShelfId with a capital S here.
        return ApiResponse.success(stocktakeTaskService.getBillByShelfIdAndGridShelf(ShelfId, gridShelf, size));
    }

    @ApiOperation(value = "根据盘点单号和层架位id获取是否完美切割")
    @GetMapping("/getIsGoodcutByBillNoAndGridId")
    public ApiResponse<Object> getIsGoodcutByBillNoAndGridId(String billNo, String gridId) {
        // Both the bill number and the grid id are needed to pick one grid result within one bill.
        return ApiResponse.success(stocktakeTaskService.getIsGoodcutByBillNoAndGridId(billNo, gridId));
    }

    @ApiOperation(value = "定时盘点任务列表")
    @GetMapping("/initStockTaskList")
    public ApiResponse<Object> initStockTaskList(String taskName, Integer status, Pageable page) {
        // Spring Data builds the Pageable from the page, size and sort query parameters. taskName
        // and status are optional filters.
        return ApiResponse.success(stocktakeTaskService.initStockTaskList(taskName, status, page));
    }

    @Log("编辑定时盘点任务")
    @ApiOperation(value = "编辑定时盘点任务")
    @PostMapping("/editStockTask")
    public ApiResponse<Object> editStockTask(@Validated @RequestBody StocktakeTask stocktakeTask) {
        // @Validated runs bean validation on the JSON body before the service is called. A failed
        // constraint rejects the request without reaching the service.
        return ApiResponse.success(stocktakeTaskService.editStockTask(stocktakeTask));
    }

    @Log("定时盘点任务删除")
    @ApiOperation(value = "定时盘点任务删除")
    @PostMapping("/delStockTask")
    public ApiResponse<Object> delStockTask(@Validated @RequestBody List<String> ids){
        // The service returns nothing, so a fixed SUCCESS status is wrapped. Any exception from
        // the service propagates instead.
        stocktakeTaskService.delStockTask(ids);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @Log("盘点结果接收-多图")
    @ApiOperation(value = "盘点结果接收-多图")
    @AnonymousPostMapping("/addStockResult")
    public ApiResponse<Object> addStockResult(@Validated @RequestBody String json) {
        // The body is bound as one raw String, and all JSON parsing is done by the service. This
        // endpoint receives a multi-image result.
        return ApiResponse.success(stocktakeTaskService.addStockResult(json));
    }

    @Log("盘点结果接收-单图")
    @ApiOperation(value = "盘点结果接收-单图")
    @AnonymousPostMapping("/addStockResultOne")
    public ApiResponse<Object> addStockResultOne(@Validated @RequestBody String json) {
        // Same raw-String contract as addStockResult, for a single-image result.
        return ApiResponse.success(stocktakeTaskService.addStockResultOne(json));
    }

    @ApiOperation(value = "手动上架")
    @PostMapping("/manualShelving")
    public ApiResponse<Object> manualShelving(@Validated @RequestBody ManualShelvingDTO dto) {
        // The service returns nothing here, so the response carries only the fixed SUCCESS status.
        stocktakeTaskService.manualShelving(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation(value = "查看盘点设置")
    @GetMapping("/initStockSetting")
    public ApiResponse<Object> initStockSetting() {
        return ApiResponse.success(stocktakeTaskService.initStockSetting());
    }

    @Log("编辑盘点配置")
    @ApiOperation(value = "编辑盘点配置")
    @PostMapping("/editStockSetting")
    public ApiResponse<Object> editStockSetting(@Validated @RequestBody List<StocktakeSetting> settings) {
        // The whole list of settings is handed over in one call, and its result is echoed back to
        // the caller.
        return ApiResponse.success(stocktakeTaskService.editStockSetting(settings));
    }

    @ApiOperation(value = "修改盘点任务状态")
    @PostMapping("/updateStockTaskStatus")
    public ApiResponse<Object> updateStockTaskStatus(@Validated @RequestBody StocktakeTaskDTO dto) {
        // Only the id and status of the DTO are read. Any other fields sent in the body are
        // ignored.
        stocktakeTaskService.changeStocktakesStatus(dto.getId(), dto.getStatus());
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation(value = "盘点日志列表")
    @GetMapping("/initStockLogList")
    public ApiResponse<Object> initStockLogList(String taskId, Integer stockStatus, Integer stockType, String search, String startTime, String endTime, Pageable page) {
        // startTime and endTime are passed on as raw strings. Any date parsing or format checking
        // happens in the service.
        return ApiResponse.success(stocktakeTaskService.initStockLogList(taskId, stockStatus, stockType, search, startTime, endTime, page));
    }

    @ApiOperation(value = "盘点日志详情")
    @GetMapping("/initStockLogDetails")
    public ApiResponse<Object> initStockLogDetails(String billId) {
        return ApiResponse.success(stocktakeTaskService.initStockLogDetails(billId));
    }

    @Log("盘点单删除")
    @ApiOperation(value = "盘点单删除")
    @PostMapping("/delStockBill")
    public ApiResponse<Object> delStockBill(@Validated @RequestBody StocktakeTaskDTO dto) {
        // The service's ApiResponse is returned as-is, so the service sets both the status and the
        // message, including on failure.
        return stocktakeTaskService.delStockBill(dto.getId());
    }

    @Log("终止盘点")
    @ApiOperation(value = "终止盘点")
    @PostMapping("/stopStockBill")
    public ApiResponse<Object> stopStockBill(@Validated @RequestBody StocktakeTaskDTO dto) {
        // As with delStockBill, the service builds the full response. Only dto.getId() is used.
        return stocktakeTaskService.stopStockBill(dto.getId());
    }

    @ApiOperation(value = "根据盘点单id查看各层位详情")
    @GetMapping("/initStockTaskDetails")
    public ApiResponse<Object> initStockTaskDetails(String billId, Pageable page) {
        // Returns the per-grid details of one bill, paged by the standard Pageable parameters.
        return ApiResponse.success(stocktakeTaskService.initStockTaskDetails(billId, page));
    }

    @ApiOperation(value = "根据盘点单号和层架位编码查看进度")
    @GetMapping("/getProgressByStockBillAndGridCode")
    public ApiResponse<Object> getProgressByStockBillAndGridCode(String stockBill, String gridCode) {
        return ApiResponse.success(stocktakeTaskService.getProgressByStockBillAndGridCode(stockBill, gridCode));
    }

    @ApiOperation(value = "获取最新的盘点单号")
    @GetMapping("/getNewBillNo")
    public ApiResponse<Object> getNewBillNo() {
        // Takes no input. The next bill number comes entirely from the service.
        return ApiResponse.success(stocktakeTaskService.getNewBillNo());
    }

    @ApiOperation(value = "获取目标最新层架位数量")
    @GetMapping("/getStockGirdNum")
    public ApiResponse<Object> getStockGirdNum(String regionId, String shelfId, Integer toward, String gridShelf, String gridId) {
        // toward is an Integer, so it arrives as null when omitted. The service must handle that
        // case.
        return ApiResponse.success(stocktakeTaskService.getStockGirdNum(regionId, shelfId, toward, gridShelf, gridId));
    }

    @ApiOperation(value = "获取目标区域层架位总数量")
    @GetMapping("/getTotalGirdNum")
    public ApiResponse<Object> getTotalGirdNum(String regionId, String shelfId, Integer toward, String gridShelf, String gridId) {
        // Takes the same filter set as getStockGirdNum, but asks for the total grid count of the
        // target instead of the latest count.
        return ApiResponse.success(stocktakeTaskService.getTotalGirdNum(regionId, shelfId, toward, gridShelf, gridId));
    }

    @ApiOperation(value = "根据层架位id获取最新盘点信息")
    @GetMapping("/getNewBillByGridId")
    public ApiResponse<Object> getNewBillByGridId(String gridId) {
        return ApiResponse.success(stocktakeTaskService.getNewBillByGridId(gridId));
    }

    @Log("手动创建盘点任务")
    @ApiOperation(value = "手动创建盘点任务")
    @PostMapping("/createBill")
    public ApiResponse<Object> createBill(@Validated @RequestBody StocktakeBillDTO dto) {
        // The bill is created from a validated JSON body, and the service result is echoed back.
        return ApiResponse.success(stocktakeTaskService.createBill(dto));
    }

    @Log("移动盘点")
    @ApiOperation(value = "移动盘点")
    @AnonymousPostMapping("/moveBill")
    public ApiResponse<Object> moveBill(@Validated MoveBillDTO dto) {
        // There is no @RequestBody, so the DTO is bound from query or form parameters.
        // setCorrection reads the same DTO type from a JSON body instead. The service's
        // ApiResponse is returned directly.
        return stocktakeTaskService.moveBill(dto);
    }

    @ApiOperation(value = "设置矫正参考点")
    @AnonymousPostMapping("/setCorrection")
    public ApiResponse<Object> setCorrection(@Validated @RequestBody MoveBillDTO dto) {
        // Reads MoveBillDTO as JSON, unlike moveBill, and wraps the service result in a success
        // response.
        return ApiResponse.success(stocktakeTaskService.setCorrection(dto));
    }

    @ApiOperation(value = "统计分析-建议顺架")
    @GetMapping("/initErrorProbaDesc")
    public ApiResponse<Object> initErrorProbaDesc(String floorId, String regionId, Pageable page) {
        return ApiResponse.success(stocktakeTaskService.initErrorProbaDesc(floorId, regionId, page));
    }

    @ApiOperation(value = "统计分析-建议倒架")
    @GetMapping("/initSuggestTilting")
    public ApiResponse<Object> initSuggestTilting(String floorId, String regionId, Integer orderType) {
        // orderType selects the ordering. exportSuggestTilting calls this same service method with
        // 1 and then 2 to fill its two sheets.
        return ApiResponse.success(stocktakeTaskService.initSuggestTilting(floorId, regionId, orderType));
    }

    @ApiOperation(value = "盘点管理-上下架日志")
    @GetMapping("/initUpDownShelfLog")
    public ApiResponse<Object> initUpDownShelfLog(Integer udType, Integer udWay, String search, String startTime, String endTime, Pageable page) {
        return ApiResponse.success(stocktakeTaskService.initUpDownShelfLog(udType, udWay, search, startTime, endTime, page));
    }

    @ApiOperation(value = "根据盘点id书架id和书架架位查询总览数据")
    @GetMapping("/showByBillIdAndShelfIdAndGridShelf")
    public ApiResponse<Object> showByBillIdAndShelfIdAndGridShelf(String billId, String ShelfId, String gridShelf, Integer toward) {
        // Like getBillByShelfIdAndGridShelf, this binds the query parameter ShelfId with a capital
        // S.
        return ApiResponse.success(stocktakeTaskService.showByBillIdAndShelfIdAndGridShelf(billId, ShelfId, gridShelf, toward));
    }

    @ApiOperation(value = "盘点管理-初始化参数")
    @GetMapping("/initSetting")
    public ApiResponse<Object> initSetting() {
        return ApiResponse.success(stocktakeTaskService.initSetting());
    }

    @Log("编辑盘点管理-初始化参数")
    @ApiOperation(value = "编辑盘点管理-初始化参数")
    @PostMapping("/editSetting")
    public ApiResponse<Object> editSetting(@Validated @RequestBody StocktakeSettingDTO dto) {
        // The service returns nothing here, so a fixed SUCCESS status is wrapped.
        stocktakeTaskService.editSetting(dto);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation(value = "运行/停止图书AI识别程序")
    @GetMapping("/startStopBookAIService")
    public ApiResponse<Object> startStopBookAIService(Integer runType) {
        // This is the fixed directory that holds the start and stop batch scripts.
        String pathBase = "D:\\ServiceBookAI\\";
        // Comparing runType with 1 unboxes it, so the parameter must be sent. A value of 1 picks
        // the run script, and any other number picks the stop script.
        String path = runType == 1 ? "BookAI_run.bat" : "BookAI_stop.bat";
        boolean isok = false;
        try {
            // cmd.exe /c runs the batch file and then exits. The command string is the directory
            // joined to the chosen file name.
            ProcessBuilder processBuilder = new ProcessBuilder("cmd.exe", "/c", pathBase + path);
            // start() returns as soon as the process is launched and does not wait for it. isok
            // therefore reports only a successful launch, not the script's exit code.
            processBuilder.start();
            isok = true;
        } catch (Exception e) {
            // If the process fails to launch, the stack trace is printed and isok stays false. The
            // response below is still built with success.
            e.printStackTrace();
            isok = false;
        }
        // The response is always wrapped in success, so callers must read the boolean to learn
        // whether the launch worked.
        return ApiResponse.success(isok);
    }

    @ApiOperation(value = "导出盘点任务")
    @GetMapping("/exportStockTask")
    public void exportStockTask(HttpServletRequest request, HttpServletResponse response, @RequestParam("taskIds") List<String> taskIds) {
        // A @RequestParam List accepts repeated taskIds parameters or one comma-separated value.
        // Spring converts either form into the list.
        List<Map<String, Object>> rows = stocktakeTaskService.exportStockTask(taskIds);
        String[] Etitle = {"序号", "任务名称", "任务类型", "目标位置", "计划", "下次运行", "最后运行", "状态"};
        // Each service row becomes one content row, and the column positions follow Etitle.
        String[][] content = new String[rows.size()][];
        for (int i = 0; i < rows.size(); i++) {
            content[i] = new String[Etitle.length];
            Map<String, Object> map = rows.get(i);
            // The serial number is 1-based, so the first row shows "1".
            content[i][0] = "" + (i + 1);
            content[i][1] = (map.get("taskName") == null) ? "" : "" + map.get("taskName");
            content[i][2] = (map.get("taskType") == null) ? "" : "" + map.get("taskType");
            content[i][3] = (map.get("regionName") == null) ? "" : "" + map.get("regionName");
            content[i][4] = (map.get("plan") == null) ? "" : "" + map.get("plan");
            // An empty run time shows as "-", whereas the text columns above fall back to an empty
            // string.
            content[i][5] = (map.get("nextExecute") == null) ? "-" : "" + map.get("nextExecute");
            content[i][6] = (map.get("lastExecute") == null) ? "-" : "" + map.get("lastExecute");
            // String concatenation turns a null status into "null". Only an exact "1" (from the
            // Integer 1 or the string "1") maps to the started label, and every other value maps
            // to the stopped label.
            String status = "" + map.get("status");
            content[i][7] = "1".equals(status) ? "启动" : "停止";
        }
        // ExcelUtil builds one sheet named "sheet" from the headers and rows.
        XSSFWorkbook wb = ExcelUtil.getXSSFWorkbook("sheet", Etitle, content, null);
        //响应到客户端
        try {
            // The download file name is the prefix followed by the current time in the shared
            // pattern.
            ExcelUtil.setResponseHeader(request, response, "盘点任务" + format.format(new Date()));
            // The workbook is written, flushed and then closed. Any IOException is wrapped in a
            // RuntimeException so it can leave this void handler.
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @ApiOperation(value = "导出盘点单")
    @GetMapping("/exportStockBill")
    public void exportStockBill(HttpServletRequest request, HttpServletResponse response, @RequestParam("billId") String billId) {
        // This is the same lookup that backs initStockLogDetails. Its getters are called directly
        // below, so the bill must exist.
        StocktakeTaskBill bill = stocktakeTaskService.initStockLogDetails(billId);
        String[] Etitle = {"盘点单号", "盘点类型", "目标区域", "目标数量", "备注", "开始时间", "结束时间", "在架图书", "错架图书", "错架率", "错序图书", "错序率"};
        // The summary section always has exactly one row, so the loop below runs only once, with i
        // = 0.
        String[][] content = new String[1][];
        for (int i = 0; i < 1; i++) {
            content[i] = new String[Etitle.length];
            content[i][0] = bill.getStockBill();
            Integer stockType = bill.getStockType();
            // stockType codes 1 to 6 map to fixed labels, and any other code gets the unknown
            // label. For example, 4 gives the shelf stocktake label. The comparison unboxes
            // stockType, so it must not be null.
            content[i][1] = (stockType == 1) ? "全量盘点" : (stockType == 2) ? "区域盘点" : stockType == 3 ? "计划盘点" : stockType == 4 ? "书架盘点" : stockType == 5 ? "架位盘点" : stockType == 6 ? "层位盘点" : "未知";
            content[i][2] = bill.getStockRegion();
            // The grid count gets a per-level unit suffix, so 12 becomes "12/层位".
            content[i][3] = bill.getStockGridNum() + "/层位";
            content[i][4] = (bill.getStockRemarks() == null) ? "" : "" + bill.getStockRemarks();
            content[i][5] = bill.getStartTime() == null ? "-" : format.format(bill.getStartTime());
            content[i][6] = bill.getEndTime() == null ? "-" : format.format(bill.getEndTime());
            content[i][7] = bill.getOnShelfNum() + "";
            content[i][8] = bill.getErrorShelfNum() + "";
            // Both rate columns are copied as strings exactly as stored on the bill. No formatting
            // is applied here.
            content[i][9] = bill.getErrorShelfProba();
            content[i][10] = bill.getErrorOrderNum() + "";
            content[i][11] = bill.getErrorOrderProba();
        }
        String[] Etitle1 = {"序号", "层架位", "楼层", "区域", "在架图书数量", "错架图书数量", "错序图书数量"};
        // Each detail row is rendered by plain concatenation without null checks, so a missing
        // value shows up as the text "null".
        List<Map<String, Object>> list = stocktakeTaskService.findDetailsAllByBillId(billId);
        String[][] content1 = new String[list.size()][];
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            content1[i] = new String[Etitle1.length];
            content1[i][0] = (i + 1) + "";
            content1[i][1] = map.get("gridName") + "";
            content1[i][2] = map.get("floorName") + "";
            content1[i][3] = map.get("regionName") + "";
            content1[i][4] = map.get("onShelfNum") + "";
            content1[i][5] = map.get("errorShelfNum") + "";
            content1[i][6] = map.get("errorOrderNum") + "";
        }
        // The sheet is named after the bill number. It holds the one-row summary block followed by
        // the detail block, each with its own headers.
        XSSFWorkbook wb = ExcelUtil.getXSSFWorkbook(bill.getStockBill(), Etitle, content, Etitle1, content1, null);
        //响应到客户端
        try {
            // The file name is built the same way as in exportStockTask, using that method's
            // prefix and the current time.
            ExcelUtil.setResponseHeader(request, response, "盘点任务" + format.format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @ApiOperation(value = "导出建议顺架")
    @GetMapping("/exportErrorProbaDesc")
    public void exportErrorProbaDesc(HttpServletRequest request, HttpServletResponse response, @RequestParam("floorId") String floorId, @RequestParam("regionId") String regionId) {
        // Both parameters are marked @RequestParam without a default, so each must be present.
        List<Map<String, Object>> rows = stocktakeTaskService.exportErrorProbaDesc(floorId, regionId);
        String[] Etitle = {"序号", "所属楼层", "所属区域", "层位", "当前错架率"};
        String[][] content = new String[rows.size()][];
        for (int i = 0; i < rows.size(); i++) {
            content[i] = new String[Etitle.length];
            Map<String, Object> map = rows.get(i);
            content[i][0] = (i + 1) + "";
            content[i][1] = (map.get("floorName") == null) ? "" : "" + map.get("floorName");
            content[i][2] = (map.get("regionName") == null) ? "" : "" + map.get("regionName");
            content[i][3] = (map.get("gridName") == null) ? "" : "" + map.get("gridName");
            // This packs three values into one cell. For example, onShelfNum 40, onErrorShelfNum 3
            // and prop 7.5 give "在架：40/册 错架：3/册 【7.5%】". prop is printed as supplied, with %
            // added, and is not computed here. This row uses the key onErrorShelfNum, not
            // errorShelfNum.
            content[i][4] = "在架：" + map.get("onShelfNum") + "/册" + " 错架：" + map.get("onErrorShelfNum") + "/册" + " 【" + map.get("prop") + "%】";
        }
        XSSFWorkbook wb = ExcelUtil.getXSSFWorkbook("建议顺架", Etitle, content, null);
        //响应到客户端
        try {
            ExcelUtil.setResponseHeader(request, response, "建议顺架" + format.format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @ApiOperation(value = "导出建议倒架")
    @GetMapping("/exportSuggestTilting")
    public void exportSuggestTilting(HttpServletRequest request, HttpServletResponse response, @RequestParam("floorId") String floorId, @RequestParam("regionId") String regionId) {
        // orderType 1 fills the first sheet and orderType 2 fills the second. The sheet names
        // given below label the two lists.
        List<Map<String, Object>> descLogs = stocktakeTaskService.initSuggestTilting(floorId, regionId, 1);
        List<Map<String, Object>> ascLogs = stocktakeTaskService.initSuggestTilting(floorId, regionId, 2);
        String[] Etitle1 = {"序号", "所属楼层", "所属区域", "层位", "图书数量", "层满数量", "比例"};
        // Both sheets use the same seven columns, and a missing value becomes an empty cell.
        String[][] content1 = new String[descLogs.size()][];
        for (int i = 0; i < descLogs.size(); i++) {
            content1[i] = new String[Etitle1.length];
            Map<String, Object> map = descLogs.get(i);
            content1[i][0] = (i + 1) + "";
            content1[i][1] = (map.get("floorName") == null) ? "" : "" + map.get("floorName");
            content1[i][2] = (map.get("regionName") == null) ? "" : "" + map.get("regionName");
            content1[i][3] = (map.get("gridName") == null) ? "" : "" + map.get("gridName");
            content1[i][4] = (map.get("onShelfNum") == null) ? "" : "" + map.get("onShelfNum");
            content1[i][5] = (map.get("maxNum") == null) ? "" : "" + map.get("maxNum");
            content1[i][6] = (map.get("prop") == null) ? "" : "" + map.get("prop");
        }
        String[] Etitle2 = {"序号", "所属楼层", "所属区域", "层位", "图书数量", "层满数量", "比例"};
        String[][] content2 = new String[ascLogs.size()][];
        for (int i = 0; i < ascLogs.size(); i++) {
            content2[i] = new String[Etitle2.length];
            Map<String, Object> map = ascLogs.get(i);
            content2[i][0] = (i + 1) + "";
            content2[i][1] = (map.get("floorName") == null) ? "" : "" + map.get("floorName");
            content2[i][2] = (map.get("regionName") == null) ? "" : "" + map.get("regionName");
            content2[i][3] = (map.get("gridName") == null) ? "" : "" + map.get("gridName");
            content2[i][4] = (map.get("onShelfNum") == null) ? "" : "" + map.get("onShelfNum");
            content2[i][5] = (map.get("maxNum") == null) ? "" : "" + map.get("maxNum");
            content2[i][6] = (map.get("prop") == null) ? "" : "" + map.get("prop");
        }
        // ExcelUtil builds a workbook with two sheets, pairing each sheet name with its own
        // headers and rows.
        XSSFWorkbook wb = ExcelUtil.getTwoSheetXSSFWorkbook("架满列表", "架空列表", Etitle1, Etitle2, content1, content2, null);
        //响应到客户端
        try {
            ExcelUtil.setResponseHeader(request, response, "建议倒架" + format.format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @ApiOperation(value = "导出上下架日志")
    @GetMapping("/exportUpDownShelfLog")
    public void exportUpDownShelfLog(HttpServletRequest request, HttpServletResponse response, Integer udType, Integer udWay, String search, String startTime, String endTime) {
        List<Map<String, Object>> logs = stocktakeTaskService.exportUpDownShelfLog(udType, udWay, search, startTime, endTime);
        String[] Etitle = {"序号", "类型", "方式", "题名", "索书号", "条码", "楼层", "区域", "目标层位", "盘点单号", "操作者", "操作时间"};
        String[][] content = new String[logs.size()][];
        for (int i = 0; i < logs.size(); i++) {
            content[i] = new String[Etitle.length];
            Map<String, Object> map = logs.get(i);
            content[i][0] = (i + 1) + "";
            // udType and udWay are compared as strings. A value of "1" picks the first label, and
            // anything else, including null (which becomes "null"), picks the second.
            content[i][1] = "1".equals(map.get("udType") + "") ? "上架" : "下架";
            content[i][2] = "1".equals(map.get("udWay") + "") ? "自动" : "手动";
            content[i][3] = (map.get("bookName") == null) ? "" : "" + map.get("bookName");
            content[i][4] = (map.get("sortmark") == null) ? "" : "" + map.get("sortmark");
            content[i][5] = (map.get("barcode") == null) ? "" : "" + map.get("barcode");
            content[i][6] = (map.get("floorName") == null) ? "" : "" + map.get("floorName");
            content[i][7] = (map.get("regionName") == null) ? "" : "" + map.get("regionName");
            content[i][8] = (map.get("gridName") == null) ? "" : "" + map.get("gridName");
            content[i][9] = (map.get("billNo") == null) ? "" : "" + map.get("billNo");
            content[i][10] = (map.get("createBy") == null) ? "" : "" + map.get("createBy");
            // createTime is written via its toString form, not through the shared date format.
            content[i][11] = (map.get("createTime") == null) ? "" : "" + map.get("createTime");
        }
        XSSFWorkbook wb = ExcelUtil.getXSSFWorkbook("上下架日志", Etitle, content, null);
        //响应到客户端
        try {
            ExcelUtil.setResponseHeader(request, response, "上下架日志" + format.format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @ApiOperation(value = "导出盘点统计")
    @GetMapping("/exportStockCheck")
    public void exportStockCheck(HttpServletRequest request, HttpServletResponse response, String floorId, String regionId, String shelfId, String gridRow, Integer toward,
                                 String gridShelf) {
        List<Map<String, Object>> logs = stocktakeTaskService.exportStockCheck(floorId, regionId, shelfId, gridRow, toward, gridShelf);
        String[] Etitle = {"序号", "所属楼层", "所属区域", "层位", "在架", "错架", "错序", "错架率","错序率"};
        String[][] content = new String[logs.size()][];
        // The percent formatter multiplies its input by 100. Setting the minimum fraction digits
        // to 2 also raises the maximum to 2, so 0.0525 prints as 5.25%. Separators follow the
        // default locale.
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(2);
        for (int i = 0; i < logs.size(); i++) {
            content[i] = new String[Etitle.length];
            Map<String, Object> map = logs.get(i);
            content[i][0] = (i + 1) + "";
            content[i][1] = (map.get("floorName") == null) ? "" : "" + map.get("floorName");
            content[i][2] = (map.get("regionName") == null) ? "" : "" + map.get("regionName");
            content[i][3] = (map.get("gridName") == null) ? "" : "" + map.get("gridName");
            // A missing count shows as "0" here, not as an empty cell.
            content[i][4] = (map.get("onShelfNum") == null) ? "0" : "" + map.get("onShelfNum");
            content[i][5] = (map.get("errorShelfNum") == null) ? "0" : "" + map.get("errorShelfNum");
            content[i][6] = (map.get("errorOrderNum") == null) ? "0" : "" + map.get("errorOrderNum");
            // The errorShelfProbo and errorOrderProbo keys must be present, and their values must
            // parse as doubles. Each value is treated as a ratio, so 0.1 becomes 10.00%.
            content[i][7] = numberFormat.format(Double.parseDouble(map.get("errorShelfProbo").toString()));
            content[i][8] = numberFormat.format(Double.parseDouble(map.get("errorOrderProbo").toString()));
        }
        XSSFWorkbook wb = ExcelUtil.getXSSFWorkbook("盘点统计", Etitle, content, null);
        //响应到客户端
        try {
            ExcelUtil.setResponseHeader(request, response, "盘点统计" + format.format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @ApiOperation(value = "导出盘点明细统计")
    @GetMapping("/exportStockDetailsCheck")
    public void exportStockDetailsCheck(HttpServletRequest request, HttpServletResponse response, String shelfId, String gridRow, Integer toward, String gridShelf) {
        // Exports per-book detail rows for one shelf position, filtered by shelf, row, facing and
        // level.
        List<Map<String, Object>> logs = stocktakeTaskService.exportStockDetailsCheck(shelfId, gridRow, toward, gridShelf);
        String[] Etitle = {"序号", "书名", "作者", "索书号", "所属楼层", "所属区域", "层位", "顺序", "状态","更新时间"};
        String[][] content = new String[logs.size()][];
        for (int i = 0; i < logs.size(); i++) {
            content[i] = new String[Etitle.length];
            Map<String, Object> map = logs.get(i);
            content[i][0] = (i + 1) + "";
            content[i][1] = (map.get("bookName") == null) ? "" : "" + map.get("bookName");
            content[i][2] = (map.get("bookAuthor") == null) ? "" : "" + map.get("bookAuthor");
            content[i][3] = (map.get("sortmark") == null) ? "" : "" + map.get("sortmark");
            content[i][4] = (map.get("floorName") == null) ? "" : "" + map.get("floorName");
            content[i][5] = (map.get("regionName") == null) ? "" : "" + map.get("regionName");
            content[i][6] = (map.get("gridName") == null) ? "" : "" + map.get("gridName");
            // The shelf order and status are copied as supplied. No label mapping is applied,
            // unlike the up/down log export.
            content[i][7] = (map.get("shelfOrder") == null) ? "" : "" + map.get("shelfOrder");
            content[i][8] = (map.get("bookStatus") == null) ? "" : "" + map.get("bookStatus");
            content[i][9] = (map.get("updateTime") == null) ? "" : "" + map.get("updateTime");
        }
        XSSFWorkbook wb = ExcelUtil.getXSSFWorkbook("盘点明细统计", Etitle, content, null);
        //响应到客户端
        try {
            ExcelUtil.setResponseHeader(request, response, "盘点明细统计" + format.format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
