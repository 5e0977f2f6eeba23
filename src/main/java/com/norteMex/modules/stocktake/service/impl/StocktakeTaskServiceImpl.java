/*
 * Backs the stocktake module: dashboard counts and error rates, scheduled stocktake tasks,
 * stocktake bills with per-grid details, intake of recognition results, manual shelving, and
 * call-number range and order checks. Scheduled tasks run on java.util.Timer instances kept in the
 * static TIMERS map by task id. editStockTask and changeStocktakesStatus create these timers; when
 * one fires, dingshi builds a bill and reschedules weekly tasks. A new bill is either posted at
 * once over HTTP to a recognition server, whose host is the "ip" setting, or queued with a lineup
 * number. addStockResult and addStockResultOne take that server's per-grid results, update books,
 * grids and the bill, and once a bill's last open detail is done they dispatch the first queued
 * bill of the fonds.
 */
package com.norteMex.modules.stocktake.service.impl;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.elasticsearch.core.SearchResponse;
import co.elastic.clients.elasticsearch.core.search.HitsMetadata;

import com.norteMex.modules.bookstore.domain.BookDetails;
import com.norteMex.modules.bookstore.repository.BookDetailsRepository;
import com.norteMex.modules.device.domain.BookShelf;
import com.norteMex.modules.device.domain.BookShelfGrid;
import com.norteMex.modules.device.repository.BookShelfGridRepository;
import com.norteMex.modules.device.repository.BookShelfRepository;
import com.norteMex.modules.device.repository.DeviceInfoRepository;
import com.norteMex.modules.device.repository.LibraryFloorRepository;
import com.norteMex.modules.device.repository.LibraryRegionRepository;
import com.norteMex.modules.device.service.dto.ManualShelvingDTO;
import com.norteMex.modules.stocktake.domain.StocktakeArrangeBookLog;
import com.norteMex.modules.stocktake.domain.StocktakeReceiveDetails;
import com.norteMex.modules.stocktake.domain.StocktakeReceiveResult;
import com.norteMex.modules.stocktake.domain.StocktakeSetting;
import com.norteMex.modules.stocktake.domain.StocktakeTask;
import com.norteMex.modules.stocktake.domain.StocktakeTaskBill;
import com.norteMex.modules.stocktake.domain.StocktakeTaskDetails;
import com.norteMex.modules.stocktake.domain.UpDownShelfLog;
import com.norteMex.modules.stocktake.repository.StocktakeArrangeBookLogRepository;
import com.norteMex.modules.stocktake.repository.StocktakeReceiveDetailsRepository;
import com.norteMex.modules.stocktake.repository.StocktakeReceiveResultRepository;
import com.norteMex.modules.stocktake.repository.StocktakeSettingRepository;
import com.norteMex.modules.stocktake.repository.StocktakeTaskBillRepository;
import com.norteMex.modules.stocktake.repository.StocktakeTaskDetailsRepository;
import com.norteMex.modules.stocktake.repository.StocktakeTaskRepository;
import com.norteMex.modules.stocktake.repository.UpDownShelfLogRepository;
import com.norteMex.modules.stocktake.service.StocktakeTaskService;
import com.norteMex.modules.stocktake.service.dto.MoveBillDTO;
import com.norteMex.modules.stocktake.service.dto.StocktakeBillDTO;
import com.norteMex.modules.stocktake.service.dto.StocktakeSettingDTO;
import com.norteMex.utils.ApiResponse;
import com.norteMex.utils.FileUploader;
import com.norteMex.utils.SecurityUtils;
import com.norteMex.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring service whose final repository fields are injected through the Lombok-generated
 * constructor, while the Elasticsearch client is field-injected on its own. Many methods first
 * resolve the caller's fonds id from the current username so queries stay inside that fonds. The
 * overloads that take a fonds code resolve the id from that code instead, so they do not depend on
 * a logged-in user.
 */
@Service
@RequiredArgsConstructor
public class StocktakeTaskServiceImpl implements StocktakeTaskService{

    private final StocktakeTaskRepository stocktakeTaskRepository;
    private final StocktakeTaskBillRepository stocktakeTaskBillRepository;
    private final StocktakeTaskDetailsRepository stocktakeTaskDetailsRepository;
    private final LibraryFloorRepository libraryFloorRepository;
    private final LibraryRegionRepository libraryRegionRepository;
    private final BookShelfRepository bookShelfRepository;
    private final BookShelfGridRepository bookShelfGridRepository;
    private final StocktakeSettingRepository stocktakeSettingRepository;
    private final DeviceInfoRepository deviceInfoRepository;
    /**
     * Raw recognition output is stored through these two repositories: one result row per received
     * grid payload, and one detail row per entry in its "data" array.
     */
    private final StocktakeReceiveResultRepository stocktakeReceiveResultRepository;
    private final StocktakeReceiveDetailsRepository stocktakeReceiveDetailsRepository;
    private final BookDetailsRepository bookDetailsRepository;
    /**
     * Arrange logs record where each recognized book was judged to stand within a bill. Up-down
     * logs record shelf arrivals and departures, written both by result intake (udWay 1) and by
     * manual shelving (udWay 2).
     */
    private final StocktakeArrangeBookLogRepository stocktakeArrangeBookLogRepository;
    private final UpDownShelfLogRepository upDownShelfLogRepository;

    /** 各盘点任务当前的定时器 */
    private static final Map<String, Timer> TIMERS = new ConcurrentHashMap<>();

    /**
     * Injected with required = false, so the service starts without an Elasticsearch client.
     * getISBNBySpine is the only method in this class that uses it.
     */
    @Autowired(required = false)
    @Qualifier("elasticsearchClient")
    private ElasticsearchClient elasticsearchClient;


    /**
     * 初始化首页信息
     */
    @Override
    public Object initHomeInfo(String floorId, String regionId) {
        // Floor count is added only when no floor filter is given, and region count only when no
        // region filter is given, so a drill-down view gets just the counts below its level.
        // Shelf, grid, stocked-grid and device counts are put in the map on every call.
        Map<String, Object> map = new HashMap<>();
        // The fonds id found for the logged-in username scopes every count that follows.
        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);
        if (StringUtils.isEmpty(floorId)){
            Integer floorCount = libraryFloorRepository.countBySearch(fondsId);
            map.put("floorCount", floorCount);
        }
        if (StringUtils.isEmpty(regionId)){
            Integer regionCount = libraryRegionRepository.countBySearch(fondsId, floorId);
            map.put("regionCount", regionCount);
        }
        Integer shelfCount = bookShelfRepository.countBySearch(fondsId, floorId, regionId);
        Integer gridCount = bookShelfGridRepository.countBySearch(fondsId, floorId, regionId);
        Integer stockGridCount = bookShelfGridRepository.countStockGridBySearch(fondsId, floorId, regionId);
        Integer deviceCount = deviceInfoRepository.countBySearch(fondsId, floorId, regionId);

        map.put("shelfCount", shelfCount);
        map.put("gridCount", gridCount);
        map.put("stockGridCount", stockGridCount);
        // Grids without stock are derived rather than queried: with 120 grids and 90 stocked
        // grids, noStockGridCount is 30.
        map.put("noStockGridCount", gridCount - stockGridCount);
        map.put("deviceCount", deviceCount);
        return map;
    }

    /**
     * 获取库存情况、在架数、错架数、排错数
     */
    @Override
    public Object initStockInfo(String floorId, String regionId, String shelfId, String gridId, String gridShelf) {
        Map<String, Object> map = new HashMap<>();
        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);
        // The three counts share the same floor, region, shelf, grid and grid-shelf filters. The
        // rates below are therefore proportions of the books on shelf within that one scope.
        Integer onShelfNum = bookShelfGridRepository.getOnShelfBookNum(fondsId, floorId, regionId, shelfId, gridId, gridShelf);
        Integer errorShelfNum = bookShelfGridRepository.getErrorShelfNum(fondsId, floorId, regionId, shelfId, gridId, gridShelf);
        Integer errorOrderNum = bookShelfGridRepository.getErrorOrderNum(fondsId, floorId, regionId, shelfId, gridId, gridShelf);

        // Null counts from the repository are turned into zero, so the comparison and divisions
        // below and the values put in the map are plain numbers.
        onShelfNum = onShelfNum == null ? 0 : onShelfNum;
        errorShelfNum = errorShelfNum == null ? 0 : errorShelfNum;
        errorOrderNum = errorOrderNum == null ? 0 : errorOrderNum;

        // Dividing by zero is avoided: with nothing on shelf, both rates are fixed "0.00%"
        // strings.
        if (onShelfNum == 0) {
            map.put("errorShelfProbo", "0.00%");
            map.put("errorOrderProbo", "0.00%");
        }else {
            // 百分比格式,保留两位小数
            NumberFormat numberFormat = NumberFormat.getPercentInstance();
            numberFormat.setMinimumFractionDigits(2);
            // Each rate is divided to six places with half-up rounding, then formatted as a
            // percent with two decimals. For example, 3 misplaced of 40 on shelf gives 0.075000,
            // shown as 7.50%; 1 of 3 gives 0.333333, shown as 33.33%.
            map.put("errorShelfProbo", numberFormat.format(new BigDecimal(errorShelfNum).divide(new BigDecimal(onShelfNum), 6, BigDecimal.ROUND_HALF_UP).doubleValue()));
            map.put("errorOrderProbo", numberFormat.format(new BigDecimal(errorOrderNum).divide(new BigDecimal(onShelfNum), 6, BigDecimal.ROUND_HALF_UP).doubleValue()));
        }
        map.put("onShelfNum", onShelfNum);
        map.put("errorShelfNum", errorShelfNum);
        map.put("errorOrderNum", errorOrderNum);
        return map;
    }

    /**
     * 根据全宗编码获取库存情况、在架数、错架数、排错数
     */
    @Override
    public Object initStockInfo(String fondsCode, String floorId, String regionId, String shelfId, String gridId, String gridShelf) {
        Map<String, Object> map = new HashMap<>();
        // Same computation as the username-based overload, but the fonds id comes from the given
        // fonds code, so the caller needs no logged-in user.
        Integer fondsId = libraryFloorRepository.findFondsIdByFondsCode(fondsCode);
        Integer onShelfNum = bookShelfGridRepository.getOnShelfBookNum(fondsId, floorId, regionId, shelfId, gridId, gridShelf);
        Integer errorShelfNum = bookShelfGridRepository.getErrorShelfNum(fondsId, floorId, regionId, shelfId, gridId, gridShelf);
        Integer errorOrderNum = bookShelfGridRepository.getErrorOrderNum(fondsId, floorId, regionId, shelfId, gridId, gridShelf);

        onShelfNum = onShelfNum == null ? 0 : onShelfNum;
        errorShelfNum = errorShelfNum == null ? 0 : errorShelfNum;
        errorOrderNum = errorOrderNum == null ? 0 : errorOrderNum;

        if (onShelfNum == 0) {
            map.put("errorShelfProbo", "0.00%");
            map.put("errorOrderProbo", "0.00%");
        }else {
            // 百分比格式,保留两位小数
            NumberFormat numberFormat = NumberFormat.getPercentInstance();
            numberFormat.setMinimumFractionDigits(2);
            // Formatting is the same as in the other overload, so both return maps with the same
            // six keys.
            map.put("errorShelfProbo", numberFormat.format(new BigDecimal(errorShelfNum).divide(new BigDecimal(onShelfNum), 6, BigDecimal.ROUND_HALF_UP).doubleValue()));
            map.put("errorOrderProbo", numberFormat.format(new BigDecimal(errorOrderNum).divide(new BigDecimal(onShelfNum), 6, BigDecimal.ROUND_HALF_UP).doubleValue()));
        }
        map.put("onShelfNum", onShelfNum);
        map.put("errorShelfNum", errorShelfNum);
        map.put("errorOrderNum", errorOrderNum);
        return map;
    }

    @Override
    public Object initHotBookList(String floorId, String regionId, String shelfId, String gridId, Integer size) {
        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);
        // A missing size defaults to 5 before it is passed to the hot-book query.
        size = size == null ? 5 : size;
        return upDownShelfLogRepository.initHotBookList(fondsId, floorId, regionId, shelfId, gridId, size);
    }


    @Override
    public Object initHotBookList(String fondsCode, String floorId, String regionId, String shelfId, String gridId,
                                  Integer size) {
        Integer fondsId = libraryFloorRepository.findFondsIdByFondsCode(fondsCode);
        // Fonds-code variant: size defaults to 5 in the same way, and the fonds id is looked up by
        // code rather than by the current user.
        size = size == null ? 5 : size;
        return upDownShelfLogRepository.initHotBookList(fondsId, floorId, regionId, shelfId, gridId, size);
    }

    @Override
    public Object initHotShelfList(String floorId, String regionId, Integer size) {
        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);
        // The hot-shelf query gets the same default size of 5 when none is given.
        size = size == null ? 5 : size;
        return upDownShelfLogRepository.initHotShelfList(fondsId, floorId, regionId, size);
    }

    @Override
    public Object initHotShelfList(String fondsCode, String floorId, String regionId, Integer size) {
        Integer fondsId = libraryFloorRepository.findFondsIdByFondsCode(fondsCode);
        // Fonds-code variant of the hot-shelf list, with the same size default.
        size = size == null ? 5 : size;
        return upDownShelfLogRepository.initHotShelfList(fondsId, floorId, regionId, size);
    }

    @Override
    public Object initBookDetailsByGrids(List<String> grids) {
        JSONObject json = new JSONObject();
        // Builds a JSON object keyed by grid id, with that grid's book details as the value. A
        // repeated id overwrites its earlier entry, and an empty list yields an empty object.
        for (String id : grids) {
            json.put(id, bookDetailsRepository.getBookDetailsByGridId(id));
        }
        return json;
    }

    @Override
    public Object getBillByShelfIdAndGridShelf(String shelfId, String gridShelf, Integer size) {
        size = size == null ? 5 : size;
        // First fetches bill ids for the shelf and grid shelf, passing size (default 5) to the
        // query, then loads those bills' history. With no ids it returns null and does not call
        // the second query.
        List<String> billIds = stocktakeTaskBillRepository.getBillIdByShelfIdAndGridShelf(shelfId, gridShelf, size);
        if (null == billIds || billIds.size() == 0) {return null;}
        return stocktakeTaskBillRepository.getHistoricalStockBill(billIds);
    }

    /**
     * 初始化盘点列表
     */
    @Override
    public Page<Map<String, Object>> initStockTaskList(String taskName, Integer status, Pageable page) {
        // A non-empty name is wrapped as %name% for a LIKE-style match; an empty one becomes null,
        // so it is passed as null rather than as an empty pattern.
        taskName = StringUtils.isEmpty(taskName) ? null : "%"+taskName+"%";
        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);
        return stocktakeTaskRepository.initStockTaskList(fondsId, taskName, status, page);
    }

    /**
     * 根据单号和层位Id获取切图是否完好
     */
    @Override
    public Boolean getIsGoodcutByBillNoAndGridId(String billNo, String gridId) {
        // Direct lookup of the is_goodcut flag that addStockResult and addStockResultOne store on
        // each received result, keyed by bill number and grid id.
        return stocktakeReceiveResultRepository.findIsGoodcutByBillNoAndGridId(billNo, gridId);
    }

    /**
     * 新增/编辑/复制新增 盘点任务
     */
    @Override
    @Transactional
    public StocktakeTask editStockTask(StocktakeTask stocktakeTask) {
        // nextTime stays null unless a schedule is computed below or an unchanged edit keeps the
        // old one. A null next time means the saved task gets no timer.
        Timestamp nextTime = null;
        // 获取账号所在全宗
        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);
        // The fonds is taken from the current user and overwrites whatever fonds id the caller
        // sent.
        stocktakeTask.setFondsId(fondsId);

        // A task without a status is saved as status 1. changeStocktakesStatus treats 1 as start
        // and 2 as stop, and dingshi skips its run for a task whose status is 2.
        stocktakeTask.setStatus(stocktakeTask.getStatus() == null ? 1 : stocktakeTask.getStatus());
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // 计算
        Timestamp startTime = stocktakeTask.getStartTime();
        // 编辑 或者 复制
        String tasksId = stocktakeTask.getId();
        // 如果要创建定时任务
        boolean isCreate = false;
        StocktakeTask oldTasks = null;

        // 如果是编辑操作,则沿用原任务的下次执行时间和创建信息
        if (!StringUtils.isEmpty(tasksId)) {
            // On edit, the stored task supplies the next execution time and the creator fields, so
            // the incoming object cannot reset them. An unknown id yields an empty task whose
            // fields are all null.
            oldTasks = stocktakeTaskRepository.findById(tasksId).orElseGet(StocktakeTask::new);
            // 获取下次执行时间
            stocktakeTask.setNextExecute(oldTasks.getNextExecute());
            stocktakeTask.setCreateBy(oldTasks.getCreateBy());
            stocktakeTask.setCreateTime(oldTasks.getCreateTime());
        }

        // The timer is rebuilt when task type, timer type, weekday list or start time differ from
        // the stored task. The old timer is first removed from TIMERS and cancelled, so the old
        // and new timers do not both fire. With nothing changed, the old next time is kept and
        // isCreate stays false, which leaves the running timer in place.
        if (!StringUtils.isEmpty(tasksId)) {
            // 执行策略有变化时重建定时器
            if (!stocktakeTask.getTaskType().equals(oldTasks.getTaskType()) || stocktakeTask.getTimerType() != oldTasks.getTimerType() || !stocktakeTask.getTimeInterval().equals(oldTasks.getTimeInterval()) || stocktakeTask.getStartTime().compareTo(oldTasks.getStartTime()) != 0) {
                // 清除原定时器
                Optional.ofNullable(TIMERS.remove(tasksId)).ifPresent(Timer::cancel);
                isCreate = true;
            } else {
                nextTime = oldTasks.getNextExecute();
            }
        }else {
            // A new task, having no id yet, always goes through schedule computation.
            isCreate = true;
        }

        // A one-time task (timer type 2) whose start time has already passed is not scheduled:
        // isCreate is forced to false, so no timer is made for it.
        if (stocktakeTask.getTimerType() == 2 && (new Timestamp(new Date().getTime()).getTime() - stocktakeTask.getStartTime().getTime()) > 0) {
            isCreate = false;
        }

        if (isCreate) {
            // 如果是定时执行一次,并且开始时间未到,则在开始时间执行
            if (stocktakeTask.getTimerType() == 2 && (new Timestamp(new Date().getTime()).getTime() - stocktakeTask.getStartTime().getTime()) <= 0) {
                // For a one-time task whose start is now or later, the single run is simply at the
                // start time.
                nextTime = stocktakeTask.getStartTime();
            } else if (stocktakeTask.getTimerType() == 1) {

                // 把周几转换出来
                List<Integer> weeks = Arrays.stream(stocktakeTask.getTimeInterval().split(",")).map(String::trim).map(Integer::parseInt).collect(Collectors.toList());

                // 获取今天的日期
                Calendar todayCalendar = Calendar.getInstance();
                // Timer type 1 is weekly. The weekday list parsed from timeInterval above holds
                // comma-separated numbers, 1 for Monday up to 7 for Sunday, for example "1, 3, 5".
                // A non-numeric entry makes parseInt throw, and the save is aborted.
                todayCalendar.setTime(new Date());

                // 获取当前时间是周几
                int dayOfWeek = todayCalendar.get(Calendar.DAY_OF_WEEK) - 1;
                // Calendar numbers Sunday as 1 through Saturday as 7. Subtracting one and mapping
                // 0 to 7 gives the same 1 (Monday) to 7 (Sunday) scale used in timeInterval.
                dayOfWeek = dayOfWeek == 0 ? 7 : dayOfWeek; // 周日转换为7
                // 如果开始时间今天已经过了，下次执行时间的天数,改成今天
                if (startTime.compareTo(now) < 0) {

                    // 获取今天具体的月日年
                    Calendar calendar = Calendar.getInstance();
                    // A start time in the past is moved to today at the start's hour, minute and
                    // second, so a task started long ago still tries to run today at its
                    // configured clock time. For example, a start of 09:00 last month with the
                    // clock now at 08:00 gives 09:00 today.
                    calendar.setTime(new Date());

                    // 获取已经过去时间的小时,分钟和秒
                    Calendar startTimeCalendar = Calendar.getInstance();
                    startTimeCalendar.setTime(startTime);

                    // 把过了的小时,分钟和秒加到当天时间,作为下一次执行
                    calendar.set(Calendar.HOUR_OF_DAY, startTimeCalendar.get(Calendar.HOUR_OF_DAY));
                    calendar.set(Calendar.MINUTE, startTimeCalendar.get(Calendar.MINUTE));
                    calendar.set(Calendar.SECOND, startTimeCalendar.get(Calendar.SECOND));
                    startTime = new Timestamp(calendar.getTime().getTime());
                }

                // 如果是周几的配置里有今天,并且时间得大于今天
                if (weeks.contains(dayOfWeek) && startTime.compareTo(now) > 0) {
                    // The task runs today only when today is a configured weekday and the start,
                    // possibly shifted to today, is still ahead of now.
                    nextTime = startTime;

                } else {

                    // 取配置中今天之后的下一个周几,如果今天之后没有,则取配置中的第一个
                    final int today = dayOfWeek;
                    // Picks the first listed weekday greater than today, in list order, and
                    // otherwise wraps to the first listed entry. With "1,3,5": on Thursday (4) it
                    // picks 5; on Saturday (6) it wraps to 1.
                    int xingqi = weeks.stream().filter(week -> week > today).findFirst().orElse(weeks.get(0));

                    // 转换成星期几的格式
                    DayOfWeek weekDetails = null;
                    // Maps 1 to 6 onto Monday to Saturday. Any other value, including 7, becomes
                    // Sunday.
                    switch (xingqi) {
                        case 1:
                            weekDetails = DayOfWeek.MONDAY;
                            break;
                        case 2:
                            weekDetails = DayOfWeek.TUESDAY;
                            break;
                        case 3:
                            weekDetails = DayOfWeek.WEDNESDAY;
                            break;
                        case 4:
                            weekDetails = DayOfWeek.THURSDAY;
                            break;
                        case 5:
                            weekDetails = DayOfWeek.FRIDAY;
                            break;
                        case 6:
                            weekDetails = DayOfWeek.SATURDAY;
                            break;
                        default:
                            weekDetails = DayOfWeek.SUNDAY;
                    }


                    // 获取开始日期之后的下个星期几
                    LocalDate startDate = startTime.toLocalDateTime().toLocalDate();
                    // TemporalAdjusters.next always moves strictly forward, so if the chosen
                    // weekday is the start date's own weekday, the run lands a full week later.
                    LocalDate nextRunDate = startDate.with(TemporalAdjusters.next(weekDetails));

                    // 获取已经过去时间的小时,分钟和秒
                    Calendar startTimeCalendar = Calendar.getInstance();
                    startTimeCalendar.setTime(startTime);

                    // 下次执行时间
                    Calendar calendar = Calendar.getInstance();
                    // The run date comes from nextRunDate and the clock time from the start time.
                    // The calendar begins at the current instant, so any field not set here keeps
                    // its current value.
                    calendar.set(Calendar.YEAR, nextRunDate.getYear());
                    calendar.set(Calendar.MONTH, nextRunDate.getMonthValue() - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, nextRunDate.getDayOfMonth());
                    calendar.set(Calendar.HOUR_OF_DAY, startTimeCalendar.get(Calendar.HOUR_OF_DAY));
                    calendar.set(Calendar.MINUTE, startTimeCalendar.get(Calendar.MINUTE));
                    calendar.set(Calendar.SECOND, startTimeCalendar.get(Calendar.SECOND));
                    // 下次执行时间
                    nextTime = new Timestamp(calendar.getTime().getTime());
                }
                //判断最后一次执行时间
                if (null!= stocktakeTask.getEndTime() && null!= nextTime && nextTime.compareTo(stocktakeTask.getEndTime()) > 0){
                    // Here the end time limits only weekly tasks. If the computed run falls after
                    // it, no next time is stored and no timer is created.
                    nextTime = null;
                }
            }
        }
        stocktakeTask.setNextExecute(nextTime);
        // The task is saved before scheduling so that a new task has its generated id, which names
        // the timer and keys TIMERS.
        stocktakeTask = stocktakeTaskRepository.saveAndFlush(stocktakeTask);

        final String aTasksId = stocktakeTask.getId();
        // 如果要创建定时任务,无下次执行时间则不创建定时器
        if (isCreate && stocktakeTask.getNextExecute() != null) {
            // A non-daemon Timer named by task id is registered in TIMERS, where
            // changeStocktakesStatus and delStockTask look it up to cancel it. Its single task
            // fires dingshi once at the next execution time, and dingshi itself schedules any
            // later run.
            final Timer timer = new Timer(aTasksId, false);
            TIMERS.put(aTasksId, timer);
            timer.schedule(new TimerTask() {
                @Override
                @Transactional
                public void run() {
                    // dingshi is given its own timer so it can cancel that timer's thread once the
                    // run is done.
                    dingshi(aTasksId, timer);
                }
            }, stocktakeTask.getNextExecute());
        }

        return stocktakeTask;
    }

    /**
     * 批量删除盘点任务
     */
    @Override
    @Transactional
    public void delStockTask(List<String> ids) {
        // Each id is loaded and deleted. Its timer, if one is registered, is removed from TIMERS
        // and cancelled, so a deleted task stops firing.
        for (String id : ids){
            StocktakeTask stocktakeTask = stocktakeTaskRepository.findById(id).orElseGet(StocktakeTask::new);
            if (null != stocktakeTask){
                stocktakeTaskRepository.delete(stocktakeTask);
                // 清除原定时器
                Optional.ofNullable(TIMERS.remove(id)).ifPresent(Timer::cancel);
            }
        }
    }

    /**
     * 定时执行盘点任务,生成盘点单并计算下次执行时间
     */
    @Transactional
    public void dingshi(String tasksId, Timer timer) {

        // now becomes the task's last execution time and, when the new bill is queued, the bill's
        // start time.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        boolean isRun = true;
        // The task is reloaded so that status and end time reflect any edits made since the timer
        // was scheduled.
        StocktakeTask stocktakeTask = stocktakeTaskRepository.findById(tasksId).orElseGet(StocktakeTask::new);

        // 如果已经被停了
        if (stocktakeTask == null || stocktakeTask.getStatus() == 2) {
            // A task stopped in the meantime (status 2) produces no bill; its timer is only
            // cancelled, in the else branch at the end.
            isRun = false;
        }

        // 结束时间
        if (isRun && stocktakeTask.getEndTime() != null && stocktakeTask.getNextExecute().compareTo(stocktakeTask.getEndTime()) > 0) {
            // A next execution after the end time also skips the run.
            isRun = false;
        }
        if (isRun) {
            // 新建一份盘点日志
            StocktakeTaskBill bill = new StocktakeTaskBill();
            bill.setFondsId(stocktakeTask.getFondsId());
            bill.setTaskId(stocktakeTask.getId());
            // The bill number is generated per fonds by the task repository. Stock type 3 marks
            // bills made by this scheduled path; createBill takes the type from its DTO and
            // moveBill uses 7.
            bill.setStockBill(stocktakeTaskRepository.getNewStockBill(stocktakeTask.getFondsId()));
            bill.setStockType(3);
            bill.setStockRegion(libraryRegionRepository.getRegionNameById(stocktakeTask.getRegionId()));
            // Grid counts cover the task's region only; the remaining filters are passed as null.
            bill.setStockGridNum(bookShelfGridRepository.countBySearch(stocktakeTask.getFondsId(), stocktakeTask.getRegionId(), null, null, null, null));
            bill.setTotalGridNum(bookShelfGridRepository.getTotalGirdNum(stocktakeTask.getFondsId(), stocktakeTask.getRegionId(), null, null, null, null));
            bill.setOnShelfNum(0);
            bill.setErrorShelfNum(0);
            bill.setErrorShelfProba("0.00%");
            bill.setErrorOrderNum(0);
            bill.setErrorOrderProba("0.00%");
            // The value from findLineup decides dispatch. Zero sends the bill to the recognition
            // server now (state 2). Any other value queues it (state 1) at lineup + 1 with a start
            // time of now; for example, 2 gives position 3.
            Integer lineup = stocktakeTaskBillRepository.findLineup(stocktakeTask.getFondsId());
            // 如果目前无待办
            if (lineup == 0) {
                bill.setState(2);
                // 如果目前有待定
            } else {
                bill.setStartTime(now);
                bill.setState(1);
                bill.setLineup(lineup + 1);
            }
            bill = stocktakeTaskBillRepository.save(bill);

            // 获取区域下有效的书架
            List<BookShelf> shelfs = bookShelfRepository.findAllByRegionId(stocktakeTask.getRegionId());
            // 盘点详情
            for (BookShelf bookShelf : shelfs) {
                // 获取书架下有效的层位
                List<Map<String, Object>> grids = bookShelfGridRepository.getShelfGridAllByShelfId(bookShelf.getId(), true);
                // A detail row is created for every grid of every shelf in the task's region,
                // copying the bill's state. A grid without a camera instead gets state 3 at once,
                // with a remark that no device is bound.
                for (Map<String, Object> thisGrid : grids) {
                    StocktakeTaskDetails details = new StocktakeTaskDetails();
                    details.setFondsId(bill.getFondsId());
                    details.setBillId(bill.getId());
                    details.setFloorId(bookShelf.getFloorId());
                    details.setRegionId(bookShelf.getRegionId());
                    details.setShelfId(bookShelf.getId());
                    // Grid values come from a map row and are turned into strings with "" +, which
                    // yields the text "null" for a missing key.
                    details.setGridId("" + thisGrid.get("id"));
                    details.setGridName("" + thisGrid.get("gridName"));
                    details.setGridCode("" + thisGrid.get("gridCode"));
                    details.setOnShelfNum(0);
                    details.setErrorShelfNum(0);
                    details.setErrorOrderNum(0);
                    details.setState(bill.getState());

                    if (thisGrid.get("cameraId") == null) {
                        details.setState(3);
                        details.setDetailsRemarks("该层位未绑定盘点设备");
                    }
                    details = stocktakeTaskDetailsRepository.save(details);
                }
            }

            // 相机绑定的层位
            if (bill.getState() == 2) {

                // 获取ip
                String ip = stocktakeSettingRepository.getByCode("ip");

                // post参数
                JSONObject jsonPOST = new JSONObject();
                // Only a bill that was not queued is posted now; queued bills wait until a
                // finishing or stopped bill dispatches them. The body carries inventory_id (the
                // bill number), library (the fonds code) and cameras, where each camera lists its
                // grid codes for this bill under "shelves".
                jsonPOST.put("inventory_id", bill.getStockBill());
                jsonPOST.put("library", libraryFloorRepository.findFondsCodeByFondsId(stocktakeTask.getFondsId()));
                // 图片
                List<Map<String, Object>> addCameras = new ArrayList<>();
                List<Map<String, Object>> cameras = deviceInfoRepository.findAllByStock(bill.getId());
                for(int i=0;i<cameras.size();i++){
                    Map<String, Object> map = new HashMap<>();
                    // Each camera row is copied into a new map before "shelves" is added, so the
                    // repository's row maps are not modified.
                    map.putAll(cameras.get(i));
                    map.put("shelves", stocktakeTaskDetailsRepository.findGridCodeByCameraId(""+cameras.get(i).get("deviceId"), bill.getId()));
                    addCameras.add(map);
                }
                jsonPOST.put("cameras", addCameras);
                try {
                    URL requestURL = new URL("http://" + ip + "/process");
                    HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    String jsonInputString = jsonPOST.toString();
                    // The body is sent as UTF-8, and Content-Length is the byte count, which
                    // differs from the character count when the text has non-ASCII characters.
                    byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
                    conn.setRequestProperty("Content-Length", Integer.toString(input.length));
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(input);
                    }
                    int responseCode = conn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) { // success
                        // The \A delimiter makes Scanner return the whole response body as one
                        // token; an empty body gives an empty string.
                        Scanner s = new Scanner(conn.getInputStream()).useDelimiter("\\A");
                        String response = s.hasNext() ? s.next() : "";

                        JSONObject returnJSON = new JSONObject(response);
                        String returnStatus = returnJSON.getStr("status");
                        // 上一个未完成
                        if ("Previous task not completed".equals(returnStatus)) {
                            // The server says whether it accepted the job. "Previous task not
                            // completed" sends the bill back to the end of the queue. "Processing
                            // started" stamps its start time. Any other status leaves the bill
                            // unchanged.
                            bill.setStartTime(null);
                            bill.setState(1);
                            bill.setLineup(stocktakeTaskBillRepository.findLineup(stocktakeTask.getFondsId()) + 1);
                        } else if ("Processing started".equals(returnStatus)) {
                            bill.setStartTime(new Timestamp(System.currentTimeMillis()));
                        }
                    } else {
                        // A non-200 reply, or any exception in the block, marks the bill failed
                        // (state 0) with the timeout remark and no start time.
                        bill.setStockRemarks("盘点服务器连接超时");
                        bill.setStartTime(null);
                        bill.setState(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bill.setStockRemarks("盘点服务器连接超时");
                    bill.setStartTime(null);
                    bill.setState(0);
                }
                // The bill is saved whatever the outcome, and only a failed bill has its details'
                // state rewritten to 0. After this, the firing timer is cancelled, which lets the
                // current run finish and then ends the timer thread. TIMERS keeps the entry until
                // a new timer replaces it or it is removed.
                bill = stocktakeTaskBillRepository.saveAndFlush(bill);
                if (bill.getState() == 0) {
                    stocktakeTaskDetailsRepository.updateStateByBillState(bill.getId(), bill.getState());
                }
            }
            // 清除原定时器
            timer.cancel();

            // 修改这次执行时间并保存
            stocktakeTask.setLastExecute(now);
            // 如果执行策略为执行一次,那么下次执行时间为空
            if (stocktakeTask.getTimerType() == 1) {

                // 把周几转换出来
                List<Integer> weeks = Arrays.stream(stocktakeTask.getTimeInterval().split(",")).map(String::trim).map(Integer::parseInt).collect(Collectors.toList());

                // 获取今天的日期
                Calendar todayCalendar = Calendar.getInstance();
                // Only weekly tasks (timer type 1) get a next run, computed from today. Other
                // timer types get a null next execution and no further timer.
                todayCalendar.setTime(new Date());

                // 获取当前时间是周几
                int dayOfWeek = todayCalendar.get(Calendar.DAY_OF_WEEK) - 1;
                dayOfWeek = dayOfWeek == 0 ? 7 : dayOfWeek; // 周日转换为7

                // 获取今天以后下一个周几是哪天,如果无周几在未来的,这次执行时间则为下一个周的第一个周几
                int exIndex = weeks.indexOf(dayOfWeek);
                int xingqi = 0;

                // 如果是最后一个
                if (exIndex == weeks.size() - 1) {
                    xingqi = weeks.get(0);
                } else {
                    xingqi = weeks.get(exIndex + 1);
                }

                // 转换成星期几的格式
                DayOfWeek weekDetails = null;
                switch (xingqi) {
                    case 1:
                        weekDetails = DayOfWeek.MONDAY;
                        break;
                    case 2:
                        weekDetails = DayOfWeek.TUESDAY;
                        break;
                    case 3:
                        weekDetails = DayOfWeek.WEDNESDAY;
                        break;
                    case 4:
                        weekDetails = DayOfWeek.THURSDAY;
                        break;
                    case 5:
                        weekDetails = DayOfWeek.FRIDAY;
                        break;
                    case 6:
                        weekDetails = DayOfWeek.SATURDAY;
                        break;
                    default:
                        weekDetails = DayOfWeek.SUNDAY;
                }


                // 获取今天之后的下个星期几
                LocalDate todayDate = now.toLocalDateTime().toLocalDate();
                // The date is counted strictly after today: a single-entry list "3" run on a
                // Wednesday schedules the following Wednesday.
                LocalDate nextRunDate = todayDate.with(TemporalAdjusters.next(weekDetails));

                // 获取开始时间的小时,分钟和秒
                Calendar startTimeCalendar = Calendar.getInstance();
                // The clock time comes from the task's configured start time, so runs stay at the
                // same hour from week to week.
                startTimeCalendar.setTime(stocktakeTask.getStartTime());

                // 下次执行时间
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, nextRunDate.getYear());
                calendar.set(Calendar.MONTH, nextRunDate.getMonthValue() - 1);
                calendar.set(Calendar.DAY_OF_MONTH, nextRunDate.getDayOfMonth());
                calendar.set(Calendar.HOUR_OF_DAY, startTimeCalendar.get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, startTimeCalendar.get(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, startTimeCalendar.get(Calendar.SECOND));

                // 下次执行时间
                Timestamp nextTime = new Timestamp(calendar.getTime().getTime());
                stocktakeTask.setNextExecute(nextTime);

                // 保存数据
                stocktakeTask = stocktakeTaskRepository.saveAndFlush(stocktakeTask);

                // 创建定时器
                final String aTasksId = stocktakeTask.getId();
                // The task is saved before the new timer is made, so the stored next execution
                // matches it. The new timer replaces the finished one in TIMERS under the same id,
                // so a later stop or delete cancels it. The end time is not checked here; the next
                // dingshi run checks it and skips a run that falls after it.
                final Timer newTimer = new Timer(aTasksId, false);
                TIMERS.put(aTasksId, newTimer);
                newTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dingshi(aTasksId, newTimer);
                    }
                }, stocktakeTask.getNextExecute());
            } else {
                stocktakeTask.setNextExecute(null);
                stocktakeTask = stocktakeTaskRepository.saveAndFlush(stocktakeTask);
            }
        } else {
            // A skipped run still cancels its timer, which ends the weekly chain for this task
            // until it is edited or started again.
            timer.cancel();
        }
    }

    /**
     * 修改盘点任务状态
     */
    @Override
    @Transactional
    public void updateStockTaskStatus(String id, Integer status) {
        // Only the status field changes; TIMERS is not touched. A pending timer therefore still
        // fires, and dingshi then skips the run if the status is 2. changeStocktakesStatus is the
        // variant that also cancels or creates timers.
        StocktakeTask task = stocktakeTaskRepository.findById(id).orElseGet(StocktakeTask::new);
        task.setStatus(status);
        stocktakeTaskRepository.saveAndFlush(task);

    }

    /**
     * 批量导出主盘点
     */
    @Override
    public List<Map<String, Object>> exportStockTask(List<String> taskIds) {
        // Explicit ids take precedence. With none given, every task of the current user's fonds is
        // exported.
        if (null != taskIds && taskIds.size() != 0){
            return stocktakeTaskRepository.exportStockTask(taskIds);
        }
        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);
        return stocktakeTaskRepository.exportStockTask(fondsId);
    }

    /**
     * 初始化盘点设置
     */
    @Override
    public List<StocktakeSetting> initStockSetting() {
        // Returns every settings row, not scoped by fonds.
        return stocktakeSettingRepository.findAll();
    }

    /**
     * 编辑盘点设置
     */
    @Override
    @Transactional
    public List<StocktakeSetting> editStockSetting(List<StocktakeSetting> settings) {
        // Rows are saved as given: those whose id exists are updated and the rest inserted,
        // following Spring Data save semantics, then flushed.
        return stocktakeSettingRepository.saveAllAndFlush(settings);
    }

    /**
     * 添加盘点结果
     */
    @Override
    @Transactional
    public StocktakeReceiveResult addStockResult(String json) {
        // 创建 NumberFormat 对象
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        // 设置小数点后几位，根据需要调整这个值
        numberFormat.setMinimumFractionDigits(2);

        // 数据转换
        JSONObject jsonObject = new JSONObject(json);

        // 按图片编号(img_code)分成三组
        List<StocktakeReceiveDetails> details1 = new ArrayList<>();
        // Recognized books are grouped by img_code. result_cut_1 and result_cut_2 feed shelf
        // placement, in that order; result_cut_3 is used only to detect duplicates. Rows with any
        // other code are saved but not used further.
        List<StocktakeReceiveDetails> details2 = new ArrayList<>();
        List<StocktakeReceiveDetails> details3 = new ArrayList<>();

        // 保存结果
        StocktakeReceiveResult result = new StocktakeReceiveResult();
        // The fonds is resolved from the "library" code in the payload rather than from a
        // logged-in user.
        result.setFondsId(libraryFloorRepository.findFondsIdByFondsCode(jsonObject.getStr("library")));
        result.setStockBill(jsonObject.getStr("inventory_id"));
        // 如果层位Id为空，则根据单号和层位编号获取层位Id
        result.setGridId(StringUtils.isEmpty(jsonObject.getStr("bookself_id")) ? stocktakeReceiveDetailsRepository.findGridByBillIdAndGridCode(jsonObject.getStr("inventory_id"), jsonObject.getStr("bookself_no"), result.getFondsId()) : jsonObject.getStr("bookself_id"));
        result.setGridCode(jsonObject.getStr("bookself_no"));
        result.setIsGoodcut(jsonObject.getBool("is_goodcut"));
        result.setCameraTime(jsonObject.getInt("camera_time"));
        result.setProcessTime(jsonObject.getInt("process_time"));
        result.setYoloTime(jsonObject.getInt("yolo_time"));
        result.setOcrTime(jsonObject.getInt("ocr_time"));
        result.setResultRemarks(StringUtils.isEmpty(jsonObject.getStr("bookself_id")) ? "该层架位未绑定盘点设备" : null);

        // The raw result is saved first so its generated id can be set on each detail row below.
        result = stocktakeReceiveResultRepository.save(result);

        // 根据结果找盘点任务日志详情
        StocktakeTaskDetails taskDetails = stocktakeTaskDetailsRepository.findDetailsByResult(result.getFondsId(), result.getStockBill(), result.getGridId());
        // 找到书架的设置的起始编码和终止编码
        BookShelfGrid grid = bookShelfGridRepository.findById(result.getGridId()).orElseGet(BookShelfGrid::new);
        // The task detail found for fonds, bill and grid is the row this result completes, and it
        // is marked state 3 further down. An unknown grid id gives an empty grid, whose null start
        // and end marks send every book down the no-range branch.
        String startSort = grid.getStartSortmark();
        String endSort = grid.getEndSortmark();

        JSONArray jsonArray = jsonObject.getJSONArray("data");
        for (int i = 0; i < jsonArray.size(); i++) {
            // Each data entry carries the book's position number and three recognition strings:
            // spine text, call-number tag and barcode.
            JSONObject o = (JSONObject) jsonArray.get(i);

            // 盘点结果详情
            StocktakeReceiveDetails details = new StocktakeReceiveDetails();
            details.setResultId(result.getId());
            details.setBookNo(o.getInt("bookNo"));
            details.setBookSpineResult(o.getStr("book_spine_result"));
            details.setSortmarkTagResult(o.getStr("sortmark_tag_result"));
            details.setBarcodeResult(o.getStr("barcode_result"));
            details.setImgCode(o.getStr("img_code"));
            details = stocktakeReceiveDetailsRepository.save(details);

            if ("result_cut_1".equals(details.getImgCode())) {
                details1.add(details);
            } else if ("result_cut_2".equals(details.getImgCode())) {
                details2.add(details);
            } else if ("result_cut_3".equals(details.getImgCode())) {
                details3.add(details);
            }
        }

        // 书详情
        List<BookDetails> bookDetailsList = new ArrayList<>();
        Set<String> alSet = new HashSet<>();

        // 错架
        List<StocktakeArrangeBookLog> errorLogs = new ArrayList<>();
        // 正确架
        List<StocktakeArrangeBookLog> okLogs = new ArrayList<>();

        // 排错用的索书号
        List<String> orderSort = new ArrayList<>();

        // 先查上架的图片
        int bookIndex = 1;
        // bookIndex numbers the matched books across cut 1 and then cut 2, and becomes each book's
        // shelf order and log sequence. Unmatched entries do not consume a number.
        for (StocktakeReceiveDetails details : details1) {
            String isbn = null;

            // 如果书脊不为空
            String bookSpineResult = details.getBookSpineResult();
            // The ISBN lookup tries the spine text against the Elasticsearch index first and falls
            // back to the call-number tag. An entry that matches neither is skipped.
            isbn = StringUtils.isEmpty(bookSpineResult) ? null : getISBNBySpine("bookinfo_max", bookSpineResult);

            // 如果书脊匹配不了
            if (StringUtils.isEmpty(isbn)) {

                // 索书号标签不为空,则调用接口处理
                String sortmarkTagResult = details.getSortmarkTagResult();
                isbn = StringUtils.isEmpty(sortmarkTagResult) ? null : getISBNBySortmarkTag(result.getFondsId(), sortmarkTagResult);

                // 如果索书号标匹配不了
                if (StringUtils.isEmpty(isbn)) {
                    continue;
                }
            }

            StocktakeArrangeBookLog log = new StocktakeArrangeBookLog();
            // 图书详情最新状态
            BookDetails bookDetails = bookDetailsRepository.findStockByISBN(result.getFondsId(), isbn.trim(), result.getStockBill());
            // The book record is found by fonds, ISBN and bill. No record means the entry is
            // skipped without a log or a number.
            if (bookDetails == null) {
                continue;
            }

            // The last bill, check time and shelf order are saved first; the placement flags set
            // below are saved by a second save.
            bookDetails.setLastStockBill(result.getStockBill());
            bookDetails.setLastCheckTime(new Timestamp(System.currentTimeMillis()));
            bookDetails.setShelfOrder(bookIndex);

            bookDetails = bookDetailsRepository.saveAndFlush(bookDetails);

            log.setFondsId(result.getFondsId());
            log.setStockBill(result.getStockBill());
            log.setGridId(result.getGridId());
            log.setGridCode(result.getGridCode());
            log.setGridName(bookShelfGridRepository.findNameById(result.getGridId()));
            log.setBookDetailsId(bookDetails.getId());
            log.setBookRecNo(bookDetails.getBookRecNo());
            log.setIsbn(bookDetails.getIsbn());
            log.setSortmark(bookDetails.getSortmark());
            log.setBookName(bookDetails.getBookName());
            log.setBookAuthor(bookDetails.getBookAuthor());
            log.setBookPublish(bookDetails.getBookPublish());
            log.setBookCover(bookDetails.getBookCover());
            // Placement rules when the grid has both a start and an end mark: a book without a
            // call number, or any book on a grid with checking turned off, counts as misplaced;
            // otherwise the book is correct only if isBelongGird puts its mark in range. On a grid
            // missing either mark the book is correct but joins neither list, so it adds nothing
            // to the on-shelf count and gets no arrange log.
            log.setBookSequence(bookIndex);
            // 如果该层位有设置起始编码和终止编码
            if (!StringUtils.isEmpty(startSort) && !StringUtils.isEmpty(endSort)) {
                // 是否要检查错架
                if (StringUtils.isEmpty(bookDetails.getSortmark()) || !grid.getIsCheck()) {
                    log.setShelf(false);
                    log.setOrder(true);
                    bookDetails.setCorrectShelf(false);
                    bookDetails.setCorrectOrder(true);
                    errorLogs.add(log);
                } else {
                    // 是否在范围里
                    if (isBelongGird(startSort, endSort, bookDetails.getSortmark())) {
                        log.setShelf(true);
                        log.setOrder(true);
                        bookDetails.setCorrectShelf(true);
                        bookDetails.setCorrectOrder(true);
                        okLogs.add(log);

                        // orderSort gets one mark for each okLogs entry, in the same order, which
                        // keeps index i valid for both lists in the order check.
                        orderSort.add(bookDetails.getSortmark());
                    } else {
                        log.setShelf(false);
                        log.setOrder(true);
                        bookDetails.setCorrectShelf(false);
                        bookDetails.setCorrectOrder(true);
                        errorLogs.add(log);
                    }
                }
            } else {
                log.setShelf(true);
                log.setOrder(true);
                bookDetails.setCorrectShelf(true);
                bookDetails.setCorrectOrder(true);
            }
            // After this save, the book's location from before this result is recorded, so that
            // grid's counts can be recomputed once the bill completes.
            bookDetails = bookDetailsRepository.saveAndFlush(bookDetails);

            // 记录原所在位置,结束后重新统计这些层位
            alSet.add(bookDetails.getActualLocation());
            // 添加到本次盘点的将要上架的图书集合
            bookDetailsList.add(bookDetails);
            bookIndex++;
        }

        // 重复图书查询
        List<String> coincideISBN = new ArrayList<>();
        // Duplicates: an ISBN from cut 3 that findStockByISBNRepeat finds is recorded once for
        // each cut 3 entry that yields it.
        for (StocktakeReceiveDetails details : details3) {
            String isbn = null;
            // 如果书脊不为空
            String bookSpineResult = details.getBookSpineResult();
            isbn = StringUtils.isEmpty(bookSpineResult) ? null : getISBNBySpine("bookinfo_max", bookSpineResult);

            // 如果书脊匹配不了
            if (StringUtils.isEmpty(isbn)) {

                // 索书号标签不为空,则调用接口处理
                String sortmarkTagResult = details.getSortmarkTagResult();
                isbn = StringUtils.isEmpty(sortmarkTagResult) ? null : getISBNBySortmarkTag(result.getFondsId(), sortmarkTagResult);

                // 如果索书号标匹配不了
                if (StringUtils.isEmpty(isbn)) {
                    continue;
                }
            }

            // 如果isbn不为空,则调用查询库存接口
            if (!StringUtils.isEmpty(isbn)) {
                BookDetails bookDetails = bookDetailsRepository.findStockByISBNRepeat(result.getFondsId(), isbn.trim(), result.getStockBill());
                // 返回结果不为空就是重复本
                if (bookDetails != null) {
                    coincideISBN.add(isbn);
                }
            }
        }

        for (StocktakeReceiveDetails details : details2) {
            String isbn = null;

            // 如果书脊不为空
            String bookSpineResult = details.getBookSpineResult();
            isbn = StringUtils.isEmpty(bookSpineResult) ? null : getISBNBySpine("bookinfo_max", bookSpineResult);

            // 如果书脊匹配不了
            if (StringUtils.isEmpty(isbn)) {

                // 索书号标签不为空,则调用接口处理
                String sortmarkTagResult = details.getSortmarkTagResult();
                isbn = StringUtils.isEmpty(sortmarkTagResult) ? null : getISBNBySortmarkTag(result.getFondsId(), sortmarkTagResult);

                // 如果索书号标匹配不了
                if (StringUtils.isEmpty(isbn)) {
                    continue;
                }
            }
            // 如果切图不完好，则剔除重复识别的图书
            if (!result.getIsGoodcut() && coincideISBN.size() != 0 && coincideISBN.contains(isbn)) {
                // When the cut is not good, one cut 2 entry is dropped for each recorded duplicate
                // ISBN. With X recorded once and seen twice in cut 2, the first is skipped and the
                // second kept. A good cut keeps every cut 2 entry.
                coincideISBN.remove(isbn);
                continue;
            }

            StocktakeArrangeBookLog log = new StocktakeArrangeBookLog();

            // 图书详情最新状态
            BookDetails bookDetails = bookDetailsRepository.findStockByISBN(result.getFondsId(), isbn.trim(), result.getStockBill());
            if (bookDetails == null) {
                continue;
            }

            bookDetails.setLastStockBill(result.getStockBill());
            bookDetails.setLastCheckTime(new Timestamp(System.currentTimeMillis()));
            bookDetails.setShelfOrder(bookIndex);

            bookDetails = bookDetailsRepository.saveAndFlush(bookDetails);

            log.setFondsId(result.getFondsId());
            log.setStockBill(result.getStockBill());
            log.setGridId(result.getGridId());
            log.setGridCode(result.getGridCode());
            log.setGridName(bookShelfGridRepository.findNameById(result.getGridId()));
            log.setBookDetailsId(bookDetails.getId());
            log.setBookRecNo(bookDetails.getBookRecNo());
            log.setIsbn(bookDetails.getIsbn());
            log.setSortmark(bookDetails.getSortmark());
            log.setBookName(bookDetails.getBookName());
            log.setBookAuthor(bookDetails.getBookAuthor());
            log.setBookPublish(bookDetails.getBookPublish());
            log.setBookCover(bookDetails.getBookCover());
            log.setBookSequence(bookIndex);

            // 如果该层位未设置起始编码或终止编码
            if (StringUtils.isEmpty(startSort) || StringUtils.isEmpty(endSort)) {
                // Same placement rules as cut 1, written with the no-range case first, and again
                // leaving no-range books out of both lists.
                log.setShelf(true);
                log.setOrder(true);
                bookDetails.setCorrectShelf(true);
                bookDetails.setCorrectOrder(true);
            } else if (StringUtils.isEmpty(bookDetails.getSortmark()) || !grid.getIsCheck()) {
                // 是否要检查错架
                log.setShelf(false);
                log.setOrder(true);
                bookDetails.setCorrectShelf(false);
                bookDetails.setCorrectOrder(true);
                errorLogs.add(log);
            } else {
                // 是否在范围里
                if (isBelongGird(startSort, endSort, bookDetails.getSortmark())) {
                    log.setShelf(true);
                    log.setOrder(true);
                    bookDetails.setCorrectShelf(true);
                    bookDetails.setCorrectOrder(true);
                    okLogs.add(log);

                    orderSort.add(bookDetails.getSortmark());
                } else {
                    log.setShelf(false);
                    log.setOrder(true);
                    bookDetails.setCorrectShelf(false);
                    bookDetails.setCorrectOrder(true);
                    errorLogs.add(log);
                }
            }

            bookDetails = bookDetailsRepository.saveAndFlush(bookDetails);

            // 记录原所在位置,结束后重新统计这些层位
            alSet.add(bookDetails.getActualLocation());
            // 添加到本次盘点的将要上架的图书集合
            bookDetailsList.add(bookDetails);
            bookIndex++;
        }

        // 盘点详情
        BigDecimal taskDetailsErrorShelfProbo = new BigDecimal("0.00");
        // The grid's on-shelf count is the number of books that got a log, correct or misplaced.
        // The misplaced rate is misplaced divided by on-shelf; for example, 2 of 25 gives
        // 0.080000, shown as 8.00%.
        taskDetails.setOnShelfNum(okLogs.size() + errorLogs.size());
        taskDetails.setErrorShelfNum(errorLogs.size());
        if (taskDetails.getOnShelfNum() == 0) {
            taskDetails.setErrorShelfProbo("0.00%");
        } else {
            // The BigDecimal is also kept for the grid's error-shelf probability further down,
            // where it is stored unformatted.
            taskDetailsErrorShelfProbo = new BigDecimal(taskDetails.getErrorShelfNum()).divide(new BigDecimal(taskDetails.getOnShelfNum()), 6, BigDecimal.ROUND_HALF_UP);
            taskDetails.setErrorShelfProbo(numberFormat.format(taskDetailsErrorShelfProbo.doubleValue()));
        }
        if (errorLogs.size() != 0) {
            // Misplaced logs are saved here. Correct ones are saved in the order step below,
            // because they may still be flagged as out of order.
            errorLogs = stocktakeArrangeBookLogRepository.saveAll(errorLogs);
        }

        Integer errorOrderNum = 0;
        // Order errors are counted only when the grid has ordering enabled. Otherwise all correct
        // logs are saved with order set to true and errorOrderNum stays 0.
        if (grid.getIsOrder()) {
            if (orderSort.size() != 0) {
                List<String> bijiao = new ArrayList<>();
                bijiao.addAll(orderSort);
                // 按升序排序
                for (int i = 0; i < bijiao.size() - 1; i++) {
                    // A bubble sort with compareCallNumbers puts the marks in their expected
                    // ascending order; equal marks keep their relative positions.
                    for (int j = 0; j < bijiao.size() - i - 1; j++) {
                        if (compareCallNumbers(bijiao.get(j), bijiao.get(j + 1)) > 0) {
                            String temp = bijiao.get(j);
                            bijiao.set(j, bijiao.get(j + 1));
                            bijiao.set(j + 1, temp);
                        }
                    }
                }

                // 当前下标
                List<Integer> currentIndex = new ArrayList<>();
                // Each mark is replaced by its index in the sorted list, and identical marks share
                // the index of their first occurrence. For example, marks A1, C3, B2 sort to A1,
                // B2, C3, giving [0, 2, 1].
                for (String values : orderSort) {
                    currentIndex.add(bijiao.indexOf(values));
                }
                // Indices outside a longest increasing subsequence are the misordered ones. For
                // [0, 2, 1] the subsequence is [0, 1], so index 2, the book with mark C3, is
                // flagged.
                List<Integer> errorIndexs = findDisorderedElements(currentIndex);

                for (int i = 0; i < okLogs.size(); i++) {
                    StocktakeArrangeBookLog okLog = okLogs.get(i);
                    // A flagged log gets order false, and its book record is reloaded and saved
                    // with correctOrder false, replacing the true value saved earlier.
                    if (errorIndexs.contains(currentIndex.get(i))) {
                        okLog.setOrder(false);
                        errorOrderNum++;

                        Optional<BookDetails> optional = bookDetailsRepository.findById(okLog.getBookDetailsId());
                        if (optional.isPresent()) {
                            BookDetails bookDetails = optional.get();
                            bookDetails.setCorrectOrder(false);
                            bookDetails = bookDetailsRepository.saveAndFlush(bookDetails);
                        }
                    }
                    stocktakeArrangeBookLogRepository.save(okLog);
                }
            }
            // 不需要排错，则保存所在架上图书
        } else {
            if (okLogs.size() != 0) {
                okLogs = stocktakeArrangeBookLogRepository.saveAll(okLogs);
            }
        }
        BigDecimal taskDetailsErrorOrderProbo = new BigDecimal("0.00");
        // The misordered rate uses the same denominator as the misplaced rate: 1 flagged of 25 on
        // shelf gives 4.00%.
        taskDetails.setErrorOrderNum(errorOrderNum);
        if (taskDetails.getOnShelfNum() == 0) {
            taskDetails.setErrorOrderProbo("0.00%");
        } else {
            taskDetailsErrorOrderProbo = new BigDecimal(errorOrderNum).divide(new BigDecimal(taskDetails.getOnShelfNum()), 6, BigDecimal.ROUND_HALF_UP);
            taskDetails.setErrorOrderProbo(numberFormat.format(taskDetailsErrorOrderProbo.doubleValue()));
        }
        // State 3 marks this detail as completed; a stopped bill changes it to 0 below.
        taskDetails.setState(3);

        // 找到之前在该书架的图书
        List<BookDetails> oldOnBookDetails = bookDetailsRepository.findAllByActualLocation(result.getFondsId(), result.getGridCode());
        // Books whose recorded location is this grid's code describe the shelf as it was before
        // this result. A null list is treated as empty.
        if (oldOnBookDetails == null) {
            oldOnBookDetails = new ArrayList<>();
        }

        // 新上架
        List<BookDetails> newOnBookDetails = new ArrayList<>();
        List<BookDetails> offShelfBookDetails = new ArrayList<>();

        // Arrivals are matched books that were not among the previous occupants, compared by id
        // with nested loops.
        for (BookDetails bookDetails : bookDetailsList) {
            boolean addBook = true;
            for (BookDetails bookDetailsModel : oldOnBookDetails) {
                if (bookDetails.getId().equals(bookDetailsModel.getId())) {
                    addBook = false;
                    break;
                }
            }
            if (addBook) {
                newOnBookDetails.add(bookDetails);
            }
        }


        // Removals are previous occupants that were not matched this time. For example, before {a,
        // b, c} and now {b, c, d}, d is an arrival and a is a removal.
        for (BookDetails bookDetails : oldOnBookDetails) {
            boolean offShelf = true;
            for (BookDetails bookDetailsModel : bookDetailsList) {
                if (bookDetails.getId().equals(bookDetailsModel.getId())) {
                    offShelf = false;
                    break;
                }
            }
            if (offShelf) {
                offShelfBookDetails.add(bookDetails);
            }
        }

        String shelfId = taskDetails.getShelfId();
        // 更改书的在架状态和所在位置
        List<UpDownShelfLog> upDownShelfLogs = new ArrayList<>();
        // Arrivals move to this detail's shelf and this grid code with check type 2, and each gets
        // an up-shelf log (udType 1, udWay 1) tied to this bill.
        for (BookDetails bookDetails : newOnBookDetails) {
            bookDetails.setCheckType(2);
            bookDetails.setActualShelfId(shelfId);
            bookDetails.setActualLocation(result.getGridCode());

            bookDetails = bookDetailsRepository.saveAndFlush(bookDetails);

            // 上下架日志
            UpDownShelfLog log = new UpDownShelfLog();
            log.setFondsId(bookDetails.getFondsId());
            log.setUdType(1);
            log.setUdWay(1);
            log.setBookRecNo(bookDetails.getBookRecNo());
            log.setBookName(bookDetails.getBookName());
            log.setSortmark(bookDetails.getSortmark());
            log.setBarcode(bookDetails.getBarcode());
            log.setActualLocation(bookDetails.getActualLocation());
            log.setBillId(taskDetails.getBillId());
            log.setBillNo(result.getStockBill());
            upDownShelfLogs.add(log);
        }
        // Each removal gets a down-shelf log (udType 2) recording its old location before that
        // location is cleared, then loses its shelf and location.
        for (BookDetails bookDetails : offShelfBookDetails) {
            UpDownShelfLog log = new UpDownShelfLog();
            log.setFondsId(bookDetails.getFondsId());
            log.setUdType(2);
            log.setUdWay(1);
            log.setBookRecNo(bookDetails.getBookRecNo());
            log.setBookName(bookDetails.getBookName());
            log.setSortmark(bookDetails.getSortmark());
            log.setBarcode(bookDetails.getBarcode());
            log.setActualLocation(bookDetails.getActualLocation());
            log.setBillId(taskDetails.getBillId());
            log.setBillNo(result.getStockBill());
            upDownShelfLogs.add(log);

            bookDetails.setActualShelfId(null);
            bookDetails.setActualLocation(null);
            bookDetails.setCheckType(2);
            bookDetails = bookDetailsRepository.saveAndFlush(bookDetails);
        }
        if (upDownShelfLogs.size() != 0) {
            // Up and down logs are saved together, after all book records have been updated.
            upDownShelfLogRepository.saveAll(upDownShelfLogs);
        }

        // 如果该单号为终止状态，则根据该状态修改盘点结果
        StocktakeTaskBill thisBill = stocktakeTaskBillRepository.findById(taskDetails.getBillId()).get();
        // 如果盘点单已终止,则盘点详情状态置为终止
        if (thisBill.getState() == 0) {
            // The bill is loaded with get(), which throws if it no longer exists and rolls back
            // this transaction. Results arriving for a stopped bill (state 0) still move books,
            // but the grid's counters are left as they were and the detail gets state 0.
            taskDetails.setState(0);
        } else {
            // 层位数据要更新
            grid.setOnShelfNum(taskDetails.getOnShelfNum());
            // The grid takes this result's counts. Its on-shelf probability is on-shelf divided by
            // the shelfMaxNum setting; for example, 30 books with a maximum of 40 gives 0.750000.
            // The setting must parse as an integer.
            grid.setErrorShelfNum(taskDetails.getErrorShelfNum());
            grid.setErrorOrderNum(taskDetails.getErrorOrderNum());

            // 在架概率，错架概率和排错概率更新
            BigDecimal onShelfProbo = new BigDecimal("0.00");

            if (taskDetails.getOnShelfNum() != 0) {
                Integer maxNum = Integer.parseInt(stocktakeSettingRepository.getByCode("shelfMaxNum"));
                onShelfProbo = new BigDecimal(grid.getOnShelfNum()).divide(new BigDecimal(maxNum), 6, BigDecimal.ROUND_HALF_UP);
            }

            grid.setOnShelfProbo(onShelfProbo);
            grid.setErrorShelfProbo(taskDetailsErrorShelfProbo);
            grid.setErrorOrderProbo(taskDetailsErrorOrderProbo);

            // The grid's counters and probabilities are overwritten by this single result, not
            // added to.
            grid = bookShelfGridRepository.saveAndFlush(grid);
        }
        taskDetails = stocktakeTaskDetailsRepository.saveAndFlush(taskDetails);

        // 如果盘点详情是最后一条
        Integer incompleteNum = stocktakeTaskDetailsRepository.findIncompleteNumByBillId(taskDetails.getBillId());
        // A zero count of open details from the repository means this was the bill's last one;
        // only then are the bill totals set, the other grids recounted and the queue advanced.
        if (incompleteNum == 0) {

            // 日志保存
            if (thisBill.getState() == 2) {
                // A bill still running (state 2) is finished as state 3, with totals summed over
                // its details and rates computed as above. A bill in any other state gets zero
                // totals and keeps its state.
                thisBill.setOnShelfNum(stocktakeTaskDetailsRepository.getOnShelfNumTotal(taskDetails.getBillId()));
                thisBill.setErrorShelfNum(stocktakeTaskDetailsRepository.getErrorShelfNumTotal(taskDetails.getBillId()));
                thisBill.setErrorOrderNum(stocktakeTaskDetailsRepository.getErrorOrderNumTotal(taskDetails.getBillId()));

                if (thisBill.getOnShelfNum() == 0) {
                    thisBill.setErrorShelfProba("0.00%");
                    thisBill.setErrorOrderProba("0.00%");
                } else {
                    BigDecimal thisBillErrorShelfProbo = new BigDecimal(thisBill.getErrorShelfNum()).divide(new BigDecimal(thisBill.getOnShelfNum()), 6, BigDecimal.ROUND_HALF_UP);
                    thisBill.setErrorShelfProba(numberFormat.format(thisBillErrorShelfProbo.doubleValue()));

                    BigDecimal thisBillErrorOrderProbo = new BigDecimal(thisBill.getErrorOrderNum()).divide(new BigDecimal(thisBill.getOnShelfNum()), 6, BigDecimal.ROUND_HALF_UP);
                    thisBill.setErrorOrderProba(numberFormat.format(thisBillErrorOrderProbo.doubleValue()));
                }
                thisBill.setState(3);
            } else {
                thisBill.setOnShelfNum(0);
                thisBill.setErrorShelfNum(0);
                thisBill.setErrorOrderNum(0);
                thisBill.setErrorShelfProba("0.00%");
                thisBill.setErrorOrderProba("0.00%");
            }
            thisBill.setEndTime(new Timestamp(System.currentTimeMillis()));
            // The end time is stamped in both cases before the save.
            thisBill = stocktakeTaskBillRepository.saveAndFlush(thisBill);

            // 更正图书原所在层位的在架数和概率
            alSet.remove(grid.getGridCode());
            // Grids that books came from are recounted from the book records. This grid is skipped
            // because it was just updated, and so is the null entry left by books that had no
            // location.
            alSet.remove(null);

            for (String al : alSet) {
                // 找到该层位
                BookShelfGrid thisGrid = bookShelfGridRepository.findByFondsIdAndActualLocation(thisBill.getFondsId(), al);

                // 在架数和概率
                Integer onGrid = bookDetailsRepository.findCountByFondsIdAndActualLocation(thisBill.getFondsId(), al);
                // Each grid is recounted from the books now recorded at its code, and there is no
                // explicit save call after thisGrid is changed. A count of zero keeps all three
                // probabilities at 0.00.
                BigDecimal onShelfProbo = new BigDecimal("0.00");
                BigDecimal errorShelfProbo = new BigDecimal("0.00");
                BigDecimal errorOrderProbo = new BigDecimal("0.00");
                // For example, 12 books left with a maximum of 40 gives an on-shelf probability of
                // 0.300000, and 3 misplaced among those 12 gives 0.250000.
                if (onGrid != 0) {
                    Integer maxNum = Integer.parseInt(stocktakeSettingRepository.getByCode("shelfMaxNum"));
                    onShelfProbo = new BigDecimal(onGrid).divide(new BigDecimal(maxNum), 6, BigDecimal.ROUND_HALF_UP);
                }
                thisGrid.setOnShelfNum(onGrid);
                thisGrid.setOnShelfProbo(onShelfProbo);

                // 错架
                Integer errorGrid = bookDetailsRepository.findErrorShelfNumByFondsIdAndActualLocation(thisBill.getFondsId(), al);
                thisGrid.setErrorShelfNum(errorGrid);

                if (onGrid == 0) {
                    thisGrid.setErrorShelfProbo(errorShelfProbo);
                } else {
                    errorShelfProbo = new BigDecimal(errorGrid).divide(new BigDecimal(onGrid), 6, BigDecimal.ROUND_HALF_UP);
                    thisGrid.setErrorShelfProbo(errorShelfProbo);
                }

                // 排错
                Integer errorOrder = bookDetailsRepository.findErrorOrderNumByFondsIdAndActualLocation(thisBill.getFondsId(), al);
                thisGrid.setErrorOrderNum(errorOrder);
                if (onGrid == 0) {
                    thisGrid.setErrorOrderProbo(errorOrderProbo);
                    continue;
                } else {
                    errorOrderProbo = new BigDecimal(errorOrder).divide(new BigDecimal(onGrid), 6, BigDecimal.ROUND_HALF_UP);
                    thisGrid.setErrorOrderProbo(errorOrderProbo);
                }
            }

            // 我本条数据完成后，第一条队列的将要执行
            StocktakeTaskBill nextBill = stocktakeTaskBillRepository.findFirstByFondsIdLineup(taskDetails.getFondsId());
            // 如果有要执行的队列
            if (nextBill != null) {
                // 获取ip
                String ip = stocktakeSettingRepository.getByCode("ip");

                // post参数
                JSONObject jsonPOST = new JSONObject();
                // After this bill finishes, the first queued bill of the fonds is sent to the
                // server. Mobile bills (stock type 7) go to /process_mobile with the grid code of
                // their first detail and the image URLs stored under bill number/grid code; other
                // bills go to /process with the camera list.
                jsonPOST.put("inventory_id", nextBill.getStockBill());
                jsonPOST.put("library", libraryFloorRepository.findFondsCodeByFondsId(nextBill.getFondsId()));

                String urlpython = "";
                // 手机盘点
                if (nextBill.getStockType() == 7) {
                    urlpython = "http://" + ip + "/process_mobile";

                    List<StocktakeTaskDetails> detailsList = stocktakeTaskDetailsRepository.findAllByBillId(nextBill.getId());
                    // get(0) throws if the mobile bill has no detail row.
                    StocktakeTaskDetails details = detailsList.get(0);
                    jsonPOST.put("bookshelf", details.getGridCode());
                    jsonPOST.put("imgpath", FileUploader.getImageUrls("library", nextBill.getStockBill() + "/" + details.getGridCode()));
                } else {
                    urlpython = "http://" + ip + "/process";

                    // 图片
                    List<Map<String, Object>> addCameras = new ArrayList<>();
                    List<Map<String, Object>> cameras = deviceInfoRepository.findAllByStock(nextBill.getId());
                    for(int i=0;i<cameras.size();i++){
                        Map<String, Object> map = new HashMap<>();
                        map.putAll(cameras.get(i));
                        map.put("shelves", stocktakeTaskDetailsRepository.findGridCodeByCameraId(""+cameras.get(i).get("deviceId"), nextBill.getId()));
                        addCameras.add(map);
                    }
                    jsonPOST.put("cameras", addCameras);
                }
                try {
                    URL requestURL = new URL(urlpython);
                    HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    String jsonInputString = jsonPOST.toString();
                    byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
                    conn.setRequestProperty("Content-Length", Integer.toString(input.length));
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(input);
                    }
                    int responseCode = conn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) { // success
                        Scanner s = new Scanner(conn.getInputStream()).useDelimiter("\\A");
                        String response = s.hasNext() ? s.next() : "";

                        JSONObject returnJSON = new JSONObject(response);
                        String returnStatus = returnJSON.getStr("status");
                        // 上一个未完成
                        if ("Previous task not completed".equals(returnStatus)) {
                            nextBill.setStartTime(null);
                            nextBill.setState(1);
                            nextBill.setLineup(stocktakeTaskBillRepository.findLineup(nextBill.getFondsId()) + 1);
                        } else if ("Processing started".equals(returnStatus)) {
                            // Here "Processing started" also sets state 2 and clears the lineup,
                            // because the bill was queued. In dingshi and createBill the bill is
                            // already in state 2 when it is posted.
                            nextBill.setStartTime(new Timestamp(System.currentTimeMillis()));
                            nextBill.setState(2);
                            nextBill.setLineup(null);
                        }
                    } else {
                        nextBill.setStockRemarks("盘点服务器连接超时");
                        nextBill.setStartTime(null);
                        nextBill.setState(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    nextBill.setStockRemarks("盘点服务器连接超时");
                    nextBill.setStartTime(null);
                    nextBill.setState(0);
                }
                nextBill = stocktakeTaskBillRepository.saveAndFlush(nextBill);

                // 更改排队状态
                if (nextBill.getState() == 0) {
                    stocktakeTaskDetailsRepository.updateStateByBillState(nextBill.getId(), nextBill.getState());
                }
                // lineupForward runs whenever the bill still has a start time after the call. On
                // "Previous task not completed" and on failure the start time is null, so the
                // queue is not moved.
                if (nextBill.getStartTime() != null) {
                    stocktakeTaskBillRepository.lineupForward(nextBill.getFondsId());
                }
            }
        }

        return result;
    }

    /**
     * 根据索书号标签查询isbn
     */
    public String getISBNBySortmarkTag(Integer fondsId, String sortmarkTagResult) {
        // Resolves an ISBN from the recognized call-number tag within one fonds; the intake
        // methods use it when the spine text yields nothing.
        return bookDetailsRepository.getISBNBySortmarkTag(fondsId, sortmarkTagResult);
    }

    /**
     * 添加盘点结果(盘一一对应)
     */
    @Override
    @Transactional
    public StocktakeReceiveResult addStockResultOne(String json) {
        // 创建 NumberFormat 对象
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        // 设置小数点后两位
        numberFormat.setMinimumFractionDigits(2);
        // 数据转换
        JSONObject jsonObject = new JSONObject(json);

        // 保存结果
        StocktakeReceiveResult result = new StocktakeReceiveResult();
        // Same intake as addStockResult, with three differences: every data entry is matched in
        // arrival order whatever its img_code, there is no duplicate filtering, and the grids that
        // books came from are not recounted when the bill completes.
        result.setFondsId(libraryFloorRepository.findFondsIdByFondsCode(jsonObject.getStr("library")));
        result.setStockBill(jsonObject.getStr("inventory_id"));
        // 如果层位Id为空，则根据单号和层位编号获取层位Id
        result.setGridId(StringUtils.isEmpty(jsonObject.getStr("bookself_id")) ? stocktakeReceiveDetailsRepository.findGridByBillIdAndGridCode(jsonObject.getStr("inventory_id"), jsonObject.getStr("bookself_no"), result.getFondsId()) : jsonObject.getStr("bookself_id"));
        result.setGridCode(jsonObject.getStr("bookself_no"));
        result.setIsGoodcut(jsonObject.getBool("is_goodcut"));
        result.setCameraTime(jsonObject.getInt("camera_time"));
        result.setProcessTime(jsonObject.getInt("process_time"));
        result.setYoloTime(jsonObject.getInt("yolo_time"));
        result.setOcrTime(jsonObject.getInt("ocr_time"));
        result.setResultRemarks(StringUtils.isEmpty(jsonObject.getStr("bookself_id")) ? "该层架位未绑定盘点设备" : null);

        // The result is saved first so its id can link the detail rows created in the loop.
        result = stocktakeReceiveResultRepository.save(result);

        // 根据结果找盘点任务日志详情
        StocktakeTaskDetails taskDetails = stocktakeTaskDetailsRepository.findDetailsByResult(result.getFondsId(), result.getStockBill(), result.getGridId());
        // 找到书架的设置的起始编码和终止编码
        BookShelfGrid grid = bookShelfGridRepository.findById(result.getGridId()).orElseGet(BookShelfGrid::new);
        String startSort = grid.getStartSortmark();
        String endSort = grid.getEndSortmark();

        // 错架
        List<StocktakeArrangeBookLog> errorLogs = new ArrayList<>();
        // 正确架
        List<StocktakeArrangeBookLog> okLogs = new ArrayList<>();

        // 书详情
        List<BookDetails> bookDetailsList = new ArrayList<>();

        // 排错用的索书号
        List<String> orderSort = new ArrayList<>();

        // 先查上架的图片
        int bookIndex = 1;
        // Each entry is saved as a detail row and then matched at once, instead of being grouped
        // by image first.
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject o = (JSONObject) jsonArray.get(i);

            // 盘点结果详情
            StocktakeReceiveDetails details = new StocktakeReceiveDetails();
            details.setResultId(result.getId());
            details.setBookNo(o.getInt("bookNo"));
            details.setBookSpineResult(o.getStr("book_spine_result"));
            details.setSortmarkTagResult(o.getStr("sortmark_tag_result"));
            details.setBarcodeResult(o.getStr("barcode_result"));
            details.setImgCode(o.getStr("img_code"));
            details = stocktakeReceiveDetailsRepository.save(details);

            String isbn = null;

            // 如果书脊不为空
            String bookSpineResult = details.getBookSpineResult();
            // Spine text is tried first, then the call-number tag, as in addStockResult. Unmatched
            // entries are kept as detail rows but produce no book update and no number.
            isbn = StringUtils.isEmpty(bookSpineResult) ? null : getISBNBySpine("bookinfo_max", bookSpineResult);

            // 如果书脊匹配不了
            if (StringUtils.isEmpty(isbn)) {

                // 索书号标签不为空,则调用接口处理
                String sortmarkTagResult = details.getSortmarkTagResult();
                isbn = StringUtils.isEmpty(sortmarkTagResult) ? null : getISBNBySortmarkTag(result.getFondsId(), sortmarkTagResult);

                // 如果索书号标匹配不了
                if (StringUtils.isEmpty(isbn)) {
                    continue;
                }
            }

            StocktakeArrangeBookLog log = new StocktakeArrangeBookLog();
            // 图书详情最新状态
            BookDetails bookDetails = bookDetailsRepository.findStockByISBN(result.getFondsId(), isbn.trim(), result.getStockBill());
            if (bookDetails == null) {
                continue;
            }

            bookDetails.setLastStockBill(result.getStockBill());
            bookDetails.setLastCheckTime(new Timestamp(System.currentTimeMillis()));
            bookDetails.setShelfOrder(bookIndex);

            bookDetails = bookDetailsRepository.saveAndFlush(bookDetails);

            log.setFondsId(result.getFondsId());
            log.setStockBill(result.getStockBill());
            log.setGridId(result.getGridId());
            log.setGridCode(result.getGridCode());
            log.setGridName(bookShelfGridRepository.findNameById(result.getGridId()));
            log.setBookDetailsId(bookDetails.getId());
            log.setBookRecNo(bookDetails.getBookRecNo());
            log.setIsbn(bookDetails.getIsbn());
            log.setSortmark(bookDetails.getSortmark());
            log.setBookName(bookDetails.getBookName());
            log.setBookAuthor(bookDetails.getBookAuthor());
            log.setBookPublish(bookDetails.getBookPublish());
            log.setBookCover(bookDetails.getBookCover());
            // Placement rules are the same as for cut 1 in addStockResult, including books on a
            // grid without a range joining neither list.
            log.setBookSequence(bookIndex);
            // 如果该层位有设置起始编码和终止编码
            if (!StringUtils.isEmpty(startSort) && !StringUtils.isEmpty(endSort)) {
                // 是否要检查错架
                if (StringUtils.isEmpty(bookDetails.getSortmark()) || !grid.getIsCheck()) {
                    log.setShelf(false);
                    log.setOrder(true);
                    bookDetails.setCorrectShelf(false);
                    bookDetails.setCorrectOrder(true);
                    errorLogs.add(log);
                } else {
                    // 是否在范围里
                    if (isBelongGird(startSort, endSort, bookDetails.getSortmark())) {
                        log.setShelf(true);
                        log.setOrder(true);
                        bookDetails.setCorrectShelf(true);
                        bookDetails.setCorrectOrder(true);
                        okLogs.add(log);

                        orderSort.add(bookDetails.getSortmark());
                    } else {
                        log.setShelf(false);
                        log.setOrder(true);
                        bookDetails.setCorrectShelf(false);
                        bookDetails.setCorrectOrder(true);
                        errorLogs.add(log);
                    }
                }
            } else {
                log.setShelf(true);
                log.setOrder(true);
                bookDetails.setCorrectShelf(true);
                bookDetails.setCorrectOrder(true);
            }
            bookDetails = bookDetailsRepository.saveAndFlush(bookDetails);

            // 添加到本次盘点的将要上架的图书集合
            bookDetailsList.add(bookDetails);
            bookIndex++;
        }

        // 盘点详情
        BigDecimal taskDetailsErrorShelfProbo = new BigDecimal("0.00");
        // The grid's on-shelf count and misplaced rate are computed and formatted as in
        // addStockResult.
        taskDetails.setOnShelfNum(okLogs.size() + errorLogs.size());
        taskDetails.setErrorShelfNum(errorLogs.size());
        if (taskDetails.getOnShelfNum() == 0) {
            taskDetails.setErrorShelfProbo("0.00%");
        } else {
            taskDetailsErrorShelfProbo = new BigDecimal(taskDetails.getErrorShelfNum()).divide(new BigDecimal(taskDetails.getOnShelfNum()), 6, BigDecimal.ROUND_HALF_UP);
            taskDetails.setErrorShelfProbo(numberFormat.format(taskDetailsErrorShelfProbo.doubleValue()));
        }
        if (errorLogs.size() != 0) {
            errorLogs = stocktakeArrangeBookLogRepository.saveAll(errorLogs);
        }

        Integer errorOrderNum = 0;
        // The order check uses the same bubble sort, index mapping and longest increasing
        // subsequence as addStockResult, and applies only when the grid has ordering enabled.
        if (grid.getIsOrder()) {
            if (orderSort.size() != 0) {
                List<String> bijiao = new ArrayList<>();
                bijiao.addAll(orderSort);
                // 按升序排序
                for (int i = 0; i < bijiao.size() - 1; i++) {
                    for (int j = 0; j < bijiao.size() - i - 1; j++) {
                        if (compareCallNumbers(bijiao.get(j), bijiao.get(j + 1)) > 0) {
                            String temp = bijiao.get(j);
                            bijiao.set(j, bijiao.get(j + 1));
                            bijiao.set(j + 1, temp);
                        }
                    }
                }

                // 当前下标
                List<Integer> currentIndex = new ArrayList<>();
                for (String values : orderSort) {
                    currentIndex.add(bijiao.indexOf(values));
                }
                List<Integer> errorIndexs = findDisorderedElements(currentIndex);

                for (int i = 0; i < okLogs.size(); i++) {
                    StocktakeArrangeBookLog okLog = okLogs.get(i);
                    if (errorIndexs.contains(currentIndex.get(i))) {
                        okLog.setOrder(false);
                        errorOrderNum++;

                        Optional<BookDetails> optional = bookDetailsRepository.findById(okLog.getBookDetailsId());
                        if (optional.isPresent()) {
                            BookDetails bookDetails = optional.get();
                            bookDetails.setCorrectOrder(false);
                            bookDetails = bookDetailsRepository.saveAndFlush(bookDetails);
                        }
                    }
                    stocktakeArrangeBookLogRepository.save(okLog);
                }
            }
            // 不需要排错，则保存所在架上图书
        } else {
            if (okLogs.size() != 0) {
                okLogs = stocktakeArrangeBookLogRepository.saveAll(okLogs);
            }
        }
        BigDecimal taskDetailsErrorOrderProbo = new BigDecimal("0.00");
        taskDetails.setErrorOrderNum(errorOrderNum);
        if (taskDetails.getOnShelfNum() == 0) {
            taskDetails.setErrorOrderProbo("0.00%");
        } else {
            taskDetailsErrorOrderProbo = new BigDecimal(errorOrderNum).divide(new BigDecimal(taskDetails.getOnShelfNum()), 6, BigDecimal.ROUND_HALF_UP);
            taskDetails.setErrorOrderProbo(numberFormat.format(taskDetailsErrorOrderProbo.doubleValue()));
        }
        taskDetails.setState(3);

        // 找到之前在该书架的图书
        List<BookDetails> oldOnBookDetails = bookDetailsRepository.findAllByActualLocation(result.getFondsId(), result.getGridCode());
        if (oldOnBookDetails == null) {
            oldOnBookDetails = new ArrayList<>();
        }

        // 新上架
        List<BookDetails> newOnBookDetails = new ArrayList<>();
        List<BookDetails> offShelfBookDetails = new ArrayList<>();

        // Arrivals and removals are computed against the grid's previous occupants exactly as in
        // addStockResult, with the same up-shelf and down-shelf logs.
        for (BookDetails bookDetails : bookDetailsList) {
            boolean addBook = true;
            for (BookDetails bookDetailsModel : oldOnBookDetails) {
                if (bookDetails.getId().equals(bookDetailsModel.getId())) {
                    addBook = false;
                    break;
                }
            }
            if (addBook) {
                newOnBookDetails.add(bookDetails);
            }
        }


        for (BookDetails bookDetails : oldOnBookDetails) {
            boolean offShelf = true;
            for (BookDetails bookDetailsModel : bookDetailsList) {
                if (bookDetails.getId().equals(bookDetailsModel.getId())) {
                    offShelf = false;
                    break;
                }
            }
            if (offShelf) {
                offShelfBookDetails.add(bookDetails);
            }
        }

        String shelfId = taskDetails.getShelfId();
        // 更改书的在架状态和所在位置
        List<UpDownShelfLog> upDownShelfLogs = new ArrayList<>();
        for (BookDetails bookDetails : newOnBookDetails) {
            bookDetails.setCheckType(2);
            bookDetails.setActualShelfId(shelfId);
            bookDetails.setActualLocation(result.getGridCode());

            bookDetails = bookDetailsRepository.saveAndFlush(bookDetails);

            // 上下架日志
            UpDownShelfLog log = new UpDownShelfLog();
            log.setFondsId(bookDetails.getFondsId());
            log.setUdType(1);
            log.setUdWay(1);
            log.setBookRecNo(bookDetails.getBookRecNo());
            log.setBookName(bookDetails.getBookName());
            log.setSortmark(bookDetails.getSortmark());
            log.setBarcode(bookDetails.getBarcode());
            log.setActualLocation(bookDetails.getActualLocation());
            log.setBillId(taskDetails.getBillId());
            log.setBillNo(result.getStockBill());
            upDownShelfLogs.add(log);
        }

        for (BookDetails bookDetails : offShelfBookDetails) {
            // 上下架日志
            UpDownShelfLog log = new UpDownShelfLog();
            log.setFondsId(bookDetails.getFondsId());
            log.setUdType(2);
            log.setUdWay(1);
            log.setBookRecNo(bookDetails.getBookRecNo());
            log.setBookName(bookDetails.getBookName());
            log.setSortmark(bookDetails.getSortmark());
            log.setBarcode(bookDetails.getBarcode());
            log.setActualLocation(bookDetails.getActualLocation());
            log.setBillId(taskDetails.getBillId());
            log.setBillNo(result.getStockBill());
            upDownShelfLogs.add(log);

            bookDetails.setActualShelfId(null);
            bookDetails.setActualLocation(null);
            bookDetails.setCheckType(2);
            bookDetails = bookDetailsRepository.saveAndFlush(bookDetails);
        }
        if (upDownShelfLogs.size() != 0) {
            upDownShelfLogRepository.saveAll(upDownShelfLogs);
        }

        // 如果该单号为终止状态，则根据该状态修改盘点结果
        StocktakeTaskBill thisBill = stocktakeTaskBillRepository.findById(taskDetails.getBillId()).get();
        // 如果盘点单已终止,则盘点详情状态置为终止
        if (thisBill.getState() == 0) {
            // The bill is loaded with get(), which throws if it is missing. A stopped bill leaves
            // the grid's counters unchanged and turns this detail's state to 0.
            taskDetails.setState(0);
        } else {
            // 层位数据要更新
            grid.setOnShelfNum(taskDetails.getOnShelfNum());
            grid.setErrorShelfNum(taskDetails.getErrorShelfNum());
            grid.setErrorOrderNum(taskDetails.getErrorOrderNum());

            // 在架概率，错架概率和排错概率更新
            BigDecimal onShelfProbo = new BigDecimal("0.00");

            if (taskDetails.getOnShelfNum() != 0) {
                Integer maxNum = Integer.parseInt(stocktakeSettingRepository.getByCode("shelfMaxNum"));
                onShelfProbo = new BigDecimal(grid.getOnShelfNum()).divide(new BigDecimal(maxNum), 6, BigDecimal.ROUND_HALF_UP);
            }

            grid.setOnShelfProbo(onShelfProbo);
            grid.setErrorShelfProbo(taskDetailsErrorShelfProbo);
            grid.setErrorOrderProbo(taskDetailsErrorOrderProbo);

            grid = bookShelfGridRepository.saveAndFlush(grid);
        }
        taskDetails = stocktakeTaskDetailsRepository.saveAndFlush(taskDetails);

        // 如果盘点详情是最后一条
        Integer incompleteNum = stocktakeTaskDetailsRepository.findIncompleteNumByBillId(taskDetails.getBillId());
        // When this was the last open detail, the bill is totalled and closed, then the first
        // queued bill is dispatched.
        if (incompleteNum == 0) {

            // 日志保存
            if (thisBill.getState() == 2) {
                thisBill.setOnShelfNum(stocktakeTaskDetailsRepository.getOnShelfNumTotal(taskDetails.getBillId()));
                thisBill.setErrorShelfNum(stocktakeTaskDetailsRepository.getErrorShelfNumTotal(taskDetails.getBillId()));
                thisBill.setErrorOrderNum(stocktakeTaskDetailsRepository.getErrorOrderNumTotal(taskDetails.getBillId()));

                if (thisBill.getOnShelfNum() == 0) {
                    thisBill.setErrorShelfProba("0.00%");
                    thisBill.setErrorOrderProba("0.00%");
                } else {
                    BigDecimal thisBillErrorShelfProbo = new BigDecimal(thisBill.getErrorShelfNum()).divide(new BigDecimal(thisBill.getOnShelfNum()), 6, BigDecimal.ROUND_HALF_UP);
                    thisBill.setErrorShelfProba(numberFormat.format(thisBillErrorShelfProbo.doubleValue()));

                    BigDecimal thisBillErrorOrderProbo = new BigDecimal(thisBill.getErrorOrderNum()).divide(new BigDecimal(thisBill.getOnShelfNum()), 6, BigDecimal.ROUND_HALF_UP);
                    thisBill.setErrorOrderProba(numberFormat.format(thisBillErrorOrderProbo.doubleValue()));
                }
                thisBill.setState(3);
            } else {
                thisBill.setOnShelfNum(0);
                thisBill.setErrorShelfNum(0);
                thisBill.setErrorOrderNum(0);
                thisBill.setErrorShelfProba("0.00%");
                thisBill.setErrorOrderProba("0.00%");
            }
            thisBill.setEndTime(new Timestamp(System.currentTimeMillis()));
            thisBill = stocktakeTaskBillRepository.saveAndFlush(thisBill);

            // 我本条数据完成后，第一条队列的将要执行
            StocktakeTaskBill nextBill = stocktakeTaskBillRepository.findFirstByFondsIdLineup(taskDetails.getFondsId());
            // 如果有要执行的队列
            if (nextBill != null) {
                // 获取ip
                String ip = stocktakeSettingRepository.getByCode("ip");

                // post参数
                JSONObject jsonPOST = new JSONObject();
                // The next queued bill is dispatched in the same way as in addStockResult: a
                // mobile bill goes to /process_mobile, any other bill to /process with the camera
                // list.
                jsonPOST.put("inventory_id", nextBill.getStockBill());
                jsonPOST.put("library", libraryFloorRepository.findFondsCodeByFondsId(nextBill.getFondsId()));

                String urlpython = "";
                // 手机盘点
                if (nextBill.getStockType() == 7) {
                    urlpython = "http://" + ip + "/process_mobile";

                    List<StocktakeTaskDetails> detailsList = stocktakeTaskDetailsRepository.findAllByBillId(nextBill.getId());
                    StocktakeTaskDetails details = detailsList.get(0);
                    jsonPOST.put("bookshelf", details.getGridCode());
                    jsonPOST.put("imgpath", FileUploader.getImageUrls("library", nextBill.getStockBill() + "/" + details.getGridCode()));
                } else {
                    urlpython = "http://" + ip + "/process";

                    // 图片
                    List<Map<String, Object>> addCameras = new ArrayList<>();
                    List<Map<String, Object>> cameras = deviceInfoRepository.findAllByStock(nextBill.getId());
                    for(int i=0;i<cameras.size();i++){
                        Map<String, Object> map = new HashMap<>();
                        map.putAll(cameras.get(i));
                        map.put("shelves", stocktakeTaskDetailsRepository.findGridCodeByCameraId(""+cameras.get(i).get("deviceId"), nextBill.getId()));
                        addCameras.add(map);
                    }
                    jsonPOST.put("cameras", addCameras);
                }

                try {
                    URL requestURL = new URL(urlpython);
                    HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    String jsonInputString = jsonPOST.toString();
                    byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
                    conn.setRequestProperty("Content-Length", Integer.toString(input.length));
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(input);
                    }
                    int responseCode = conn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) { // success
                        Scanner s = new Scanner(conn.getInputStream()).useDelimiter("\\A");
                        String response = s.hasNext() ? s.next() : "";

                        JSONObject returnJSON = new JSONObject(response);
                        String returnStatus = returnJSON.getStr("status");
                        // 上一个未完成
                        if ("Previous task not completed".equals(returnStatus)) {
                            nextBill.setStartTime(null);
                            nextBill.setState(1);
                            nextBill.setLineup(stocktakeTaskBillRepository.findLineup(nextBill.getFondsId()) + 1);
                        } else if ("Processing started".equals(returnStatus)) {
                            nextBill.setStartTime(new Timestamp(System.currentTimeMillis()));
                            nextBill.setState(2);
                            nextBill.setLineup(null);
                        }
                    } else {
                        nextBill.setStockRemarks("盘点服务器连接超时");
                        nextBill.setStartTime(null);
                        nextBill.setState(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    nextBill.setStockRemarks("盘点服务器连接超时");
                    nextBill.setStartTime(null);
                    nextBill.setState(0);
                }
                nextBill = stocktakeTaskBillRepository.saveAndFlush(nextBill);

                // 更改排队状态
                if (nextBill.getState() == 0) {
                    stocktakeTaskDetailsRepository.updateStateByBillState(nextBill.getId(), nextBill.getState());
                }
                // lineupForward is called only when the dispatched bill still has a start time.
                if (nextBill.getStartTime() != null) {
                    stocktakeTaskBillRepository.lineupForward(nextBill.getFondsId());
                }
            }
        }

        return result;
    }

    /**
     * 人工上架
     */
    @Override
    @Transactional
    public Integer manualShelving(ManualShelvingDTO dto) {
        // Moves the listed books onto one grid by hand. Each book gets the grid's shelf and code,
        // check type 1, a placement flag, and a shelf order after the grid's existing books, plus
        // up-shelf and down-shelf logs with udWay 2. The grids the books left are recounted
        // afterwards.
        List<String> ids = dto.getIds();
        // 图书原所在位置,结束后重新统计
        Set<String> alSet = new HashSet<>();

        // 上架的层位
        BookShelfGrid grid = bookShelfGridRepository.findById(dto.getGridId()).get();
        // 书架和全宗Id
        BookShelf bookShelf = bookShelfRepository.findById(grid.getShelfId()).get();
        // get() throws if the grid or its shelf does not exist. The fonds comes from the shelf,
        // not from the user.
        Integer fondsId = bookShelf.getFondsId();

        // 起始编码
        String startSort = grid.getStartSortmark();
        // 终止编码
        String endSort = grid.getEndSortmark();

        // 次序
        Integer bookDetailsNum = bookDetailsRepository.countByActualLocation(fondsId, grid.getGridCode());
        // Shelf order continues after the books already recorded at this grid code: with 12
        // present, three ids get 13, 14 and 15.
        for (String id : ids){
            bookDetailsNum = bookDetailsNum + 1;
            // A missing book id makes get() throw and rolls back the whole call.
            BookDetails bookDetails = bookDetailsRepository.findById(id).get();
            // 保留原有位置
            String actualLocation = bookDetails.getActualLocation();
            // A book with a previous location gets a down-shelf log for that location before its
            // up-shelf log.
            boolean isShelf = !StringUtils.isEmpty(actualLocation);

            // 要更新
            alSet.add(actualLocation);

            // 生成新位置
            bookDetails.setActualShelfId(grid.getShelfId());
            bookDetails.setActualLocation(grid.getGridCode());
            bookDetails.setLastCheckTime(new Timestamp(System.currentTimeMillis()));
            // Placement uses the same range rules as result intake. Order is set to correct and
            // the last bill is cleared.
            bookDetails.setCheckType(1);
            // 如果该层位有设置起始编码和终止编码
            if (!StringUtils.isEmpty(startSort) && !StringUtils.isEmpty(endSort)){
                // 是否要检查错架
                if (StringUtils.isEmpty(bookDetails.getSortmark()) || !grid.getIsCheck()){
                    bookDetails.setCorrectShelf(false);
                }else{
                    // 是否在范围里
                    if (isBelongGird(startSort, endSort, bookDetails.getSortmark())){
                        bookDetails.setCorrectShelf(true);
                    }else{
                        bookDetails.setCorrectShelf(false);
                    }
                }
            }else{
                bookDetails.setCorrectShelf(true);
            }
            bookDetails.setCorrectOrder(true);
            bookDetails.setLastStockBill(null);
            bookDetails.setShelfOrder(bookDetailsNum);
            bookDetails = bookDetailsRepository.saveAndFlush(bookDetails);

            if (isShelf){
                // 新增有效下架日志
                UpDownShelfLog log1 = new UpDownShelfLog();
                log1.setFondsId(bookDetails.getFondsId());
                log1.setUdType(2);
                log1.setUdWay(2);
                log1.setBookRecNo(bookDetails.getBookRecNo());
                log1.setBookName(bookDetails.getBookName());
                log1.setSortmark(bookDetails.getSortmark());
                log1.setBarcode(bookDetails.getBarcode());
                log1.setActualLocation(actualLocation);
                upDownShelfLogRepository.save(log1);
            }


            // 新增上架有效日志
            UpDownShelfLog log2 = new UpDownShelfLog();
            log2.setFondsId(bookDetails.getFondsId());
            log2.setUdType(1);
            log2.setUdWay(2);
            log2.setBookRecNo(bookDetails.getBookRecNo());
            log2.setBookName(bookDetails.getBookName());
            log2.setSortmark(bookDetails.getSortmark());
            log2.setBarcode(bookDetails.getBarcode());
            log2.setActualLocation(bookDetails.getActualLocation());
            upDownShelfLogRepository.save(log2);
        }

        // 更正图书原所在层位的在架数和概率
        alSet.remove(grid.getGridCode());
        // This grid's own counters are not recomputed here; only the grids the books left are, and
        // null is skipped for books that had no location.
        alSet.remove(null);

        for (String al : alSet){
            // 找到该层位
            BookShelfGrid thisGrid = bookShelfGridRepository.findByFondsIdAndActualLocation(fondsId, al);

            // 在架数和概率
            Integer onGrid = bookDetailsRepository.findCountByFondsIdAndActualLocation(fondsId, al);
            BigDecimal onShelfProbo = new BigDecimal("0.00");
            BigDecimal errorShelfProbo = new BigDecimal("0.00");
            BigDecimal errorOrderProbo = new BigDecimal("0.00");
            if (onGrid != 0){
                Integer maxNum = Integer.parseInt(stocktakeSettingRepository.getByCode("shelfMaxNum"));
                // shelfMaxNum is read for each grid that still has books; a non-numeric value
                // makes parseInt throw, and zero makes the division throw.
                onShelfProbo = new BigDecimal(onGrid).divide(new BigDecimal(maxNum), 6, BigDecimal.ROUND_HALF_UP);
            }
            thisGrid.setOnShelfNum(onGrid);
            thisGrid.setOnShelfProbo(onShelfProbo);

            // 错架
            Integer errorGrid = bookDetailsRepository.findErrorShelfNumByFondsIdAndActualLocation(fondsId, al);
            thisGrid.setErrorShelfNum(errorGrid);

            if (onGrid == 0){thisGrid.setErrorShelfProbo(errorShelfProbo);}
            else {
                errorShelfProbo = new BigDecimal(errorGrid).divide(new BigDecimal(onGrid), 6, BigDecimal.ROUND_HALF_UP);
                thisGrid.setErrorShelfProbo(errorShelfProbo);
            }

            // 排错
            Integer errorOrder = bookDetailsRepository.findErrorOrderNumByFondsIdAndActualLocation(fondsId, al);
            thisGrid.setErrorOrderNum(errorOrder);
            if (onGrid == 0){thisGrid.setErrorOrderProbo(errorOrderProbo);continue;}
            else {
                errorOrderProbo = new BigDecimal(errorOrder).divide(new BigDecimal(onGrid), 6, BigDecimal.ROUND_HALF_UP);
                thisGrid.setErrorOrderProbo(errorOrderProbo);
            }
        }
        // Returns the number of ids processed, duplicates in the list included.
        return ids.size();
    }

    /**
     * 从ES中根据书脊获取isbn
     */
    public String getISBNBySpine(String index, String bookSpineResult) {
        // AtomicReference lets the lambda set the result. With size 1, at most one hit is read.
        AtomicReference<String> isbn = new AtomicReference<>();
        try {
            // A full-text match of the spine text against the "info" field of the given index,
            // returning only the top-scoring hit.
            SearchResponse<Map> searchResponse = elasticsearchClient.search(g -> g
                            .index(index)
                            .query(q -> q
                                    // 在 info 字段上做 match 查询,只取第一条
                                    .match(t -> t
                                            .field("info")
                                            .query(bookSpineResult)
                                    )
                            )
                            .from(0)
                            .size(1)
                    , Map.class
            );
            // 获得命中对象
            HitsMetadata<Map> hits = searchResponse.hits();
            hits.hits().forEach(h -> {
                Map<String,String> map = (Map<String, String>) h.source();
                String trims = map.get("isbn");
                // A blank isbn in the hit gives null, so callers fall through to the call-number
                // lookup.
                isbn.set(StringUtils.isEmpty(trims)?null:trims.trim());
            });
        } catch (IOException e) {
            // I/O failures are rethrown as unchecked exceptions, so inside the transactional
            // intake methods they roll back the whole result.
            throw new RuntimeException(e);
        }
        return isbn.get();
    }

    /**
     * 判断索书号是否在区间
     */
    public boolean isBelongGird(String startSortmark, String endSortmark, String thisSortmark){
        // Starts as in range and can only be cleared; no later step sets it back to true.
        boolean isShelf = true;
        // 分别分割索书号
        List<String> parts1 = Arrays.asList(startSortmark.replaceAll(" ","").split("/"));
        // Marks are compared part by part after removing spaces and splitting on "/", over the
        // smallest part count of the three marks; parts beyond that count are ignored.
        List<String> parts2 = Arrays.asList(endSortmark.replaceAll(" ","").split("/"));
        List<String> parts3 = Arrays.asList(thisSortmark.replaceAll(" ","").split("/"));

        // 找出最短的部分列表长度
        int minLength = Math.min(parts1.size(), parts2.size());
        minLength = Math.min(minLength, parts3.size());
        // 较高位已大于起始号（小于结束号）时，低位不再与该边界比较
        boolean overStart = false, underEnd = false;

        // 循环比较索书号每部分
        for (int i = 0; i < minLength; i++) {
            String part1 = parts1.get(i); // 起始索书号部分
            String part2 = parts2.get(i); // 结束索书号部分
            String part3 = parts3.get(i); // 当前索书号部分

            // 第二部分只取第一个分隔符之前的内容
            if (i == 1){
                // For the second part of the book's own mark, text from the first "-", ":", "(",
                // "[" or "=" after position 0 is cut off, so "25-2" becomes "25".
                int indexof1 = part3.indexOf("-");
                int indexof2 = part3.indexOf(":");
                int indexof3 = part3.indexOf("(");
                int indexof4 = part3.indexOf("[");
                int indexof5 = part3.indexOf("=");

                int indexof = findMinPositiveValue(new int[]{indexof1,indexof2,indexof3,indexof4,indexof5});

                if (indexof != Integer.MAX_VALUE){
                    part3 = part3.substring(0,indexof);
                }
            }

            int result1 = 0;
            int result2 = 0;
            // 比较部分
            if (part1.matches("\\d+") && part3.matches("\\d+")) { // 如果都是纯数字
                // Digit-only parts compare as integers, so "9" is below "10"; otherwise
                // String.compareTo decides. A digit run too long for an int makes parseInt throw.
                int num1 = Integer.parseInt(part1);
                int num3 = Integer.parseInt(part3);
                result1 = num1 - num3;
                // result1 > 0 means the start part is above the book's part. This rules the book
                // out, unless an earlier part was already strictly above the start.
                if (result1 > 0 && !overStart) {isShelf = false;}
            } else { // 如果包含非数字字符
                result1 = part1.compareTo(part3);
                if (result1 > 0 && !overStart) {isShelf = false;}
            }

            // 比较部分
            if (part2.matches("\\d+") && part3.matches("\\d+")) { // 如果都是纯数字
                int num2 = Integer.parseInt(part2);
                int num3 = Integer.parseInt(part3);
                result2 = num2 - num3;
                // result2 < 0 means the book's part exceeds the end part. This is ignored once an
                // earlier part was strictly below the end.
                if (result2 < 0 && !underEnd) {isShelf = false;}
            } else { // 如果包含非数字字符
                result2 = part2.compareTo(part3);
                if (result2 < 0 && !underEnd) {isShelf = false;}
            }

            // Once a higher part lies strictly inside a bound, lower parts are no longer checked
            // against that bound. For example, with start I247/50 and book I300/10, the start side
            // passes because I247 sorts before I300, so 50 > 10 is ignored.
            overStart = overStart || result1 < 0;
            underEnd = underEnd || result2 > 0;

            // 只有一段时,等于边界也不算在区间内
            if (minLength == 1 && (result1>=0 || result2<=0)){
                // With single-part marks the bounds are exclusive: a book equal to the start or
                // the end is out of range.
                isShelf = false;
            }
        }
        // Example: start I247/10, end I247/50, book I247/25-2. The first parts are equal, and the
        // second parts satisfy 10 ≤ 25 ≤ 50, so the result is true. A book I247/60 fails on the
        // end side.
        return isShelf;
    }

    /**
     * Returns the smallest value above zero, or Integer.MAX_VALUE if there is none, so indexOf
     * results of -1 (absent) and 0 are both ignored. For example, [-1, 5, 3, -1, -1] gives 3.
     */
    public int findMinPositiveValue(int[] array) {
        int minPositive = Integer.MAX_VALUE;
        for (int value : array) {
            if (value > 0 && value < minPositive) {
                minPositive = value;
            }
        }
        return minPositive;
    }


    /**
     * 比较索书号
     */
    public int compareCallNumbers(String callNumber1, String callNumber2) {
        // 按"/"拆分索书号
        List<String> parts1 = Arrays.asList(callNumber1.replaceAll(" ", "").split("/"));
        // Returns a negative, zero or positive value like a comparator. The first differing part
        // decides: numerically, as the difference of the values, when both parts are digits, or by
        // String.compareTo otherwise. If the shared parts are equal, the mark with fewer parts
        // comes first.
        List<String> parts2 = Arrays.asList(callNumber2.replaceAll(" ", "").split("/"));

        // 找出最短的部分列表长度
        int minLength = Math.min(parts1.size(), parts2.size());

        // 循环比较索书号每部分
        for (int i = 0; i < minLength; i++) {
            String part1 = parts1.get(i);
            String part2 = parts2.get(i);

            // 比较部分
            if (part1.matches("\\d+") && part2.matches("\\d+")) { // 如果都是纯数字
                // The numeric comparison keeps I247/5 before I247/10, which plain text order would
                // reverse. A mixed part such as "10a" against "9" falls back to text order and
                // sorts first.
                int num1 = Integer.parseInt(part1);
                int num2 = Integer.parseInt(part2);
                if (num1 != num2) {
                    // Both values are non-negative ints, so their difference cannot overflow.
                    return num1 - num2;
                }
            } else { // 如果包含非数字字符
                int result = part1.compareTo(part2);
                if (result != 0) {
                    return result;
                }
            }
        }

        // 前面各部分都相等,则按部分数比较
        return parts1.size() - parts2.size();
    }


    /**
     * 找出乱排的索书号下标
     */
    public List<Integer> findDisorderedElements(List<Integer> currentOrder) {
        // Returns the values of currentOrder that are not in the subsequence, in input order.
        // Membership is checked by value, so a repeated index counts as kept if it appears in the
        // subsequence at all. An empty input gives an empty list.
        List<Integer> lis = findLIS(currentOrder);
        List<Integer> disorderedElements = new ArrayList<>();

        for (Integer element : currentOrder) {
            if (!lis.contains(element)) {
                disorderedElements.add(element);
            }
        }
        return disorderedElements;
    }

    /**
     * 找出最长递增子序列
     */
    public List<Integer> findLIS(List<Integer> arr) {
        // Quadratic dynamic programming: lis[i] is the length of the longest strictly increasing
        // subsequence ending at position i.
        int n = arr.size();
        int[] lis = new int[n];
        for (int i = 0; i < n; i++) {
            lis[i] = 1;
        }

        for (int i = 1; i < n; i++) {
            for (int j = 0; j < i; j++) {
                // The strict > means equal indices, such as two books with the same mark, cannot
                // both be in one subsequence.
                if (arr.get(i) > arr.get(j) && lis[i] < lis[j] + 1) {
                    lis[i] = lis[j] + 1;
                }
            }
        }

        int maxLis = 0;
        for (int i = 0; i < n; i++) {
            if (lis[i] > maxLis) {
                maxLis = lis[i];
            }
        }

        List<Integer> lisElements = new ArrayList<>();
        // Rebuilds the subsequence from the end, taking the last position whose length equals the
        // current target and then lowering the target. For [0, 2, 1], lengths [1, 2, 2] give 1 and
        // then 0, so the result is [0, 1].
        for (int i = n - 1; i >= 0; i--) {
            if (lis[i] == maxLis) {
                lisElements.add(0, arr.get(i));
                maxLis--;
            }
        }
        return lisElements;
    }

    /**
     * 把所有盘点任务下次执行时间置空
     */
    @Override
    @Transactional
    public void clearNextExecute() {
        // Bulk repository update only; no timer in TIMERS is cancelled by this call.
        stocktakeTaskRepository.clearNextExecute();
    }


    /**
     * 启动/停止
     */
    @Override
    @Transactional
    public void changeStocktakesStatus(String tasksId, Integer status) {
        // Status 2 stops the task and 1 starts it. Any other value is set on the entity but takes
        // neither branch.
        StocktakeTask stocktakeTask = stocktakeTaskRepository.findById(tasksId).orElseGet(StocktakeTask::new);
        stocktakeTask.setStatus(status);

        // 如果是停止
        if (status == 2) {
            // 清除原定时器
            Optional.ofNullable(TIMERS.remove(tasksId)).ifPresent(Timer::cancel);

            // Stopping has removed and cancelled the registered timer just above, and clears the
            // next execution time before saving.
            stocktakeTask.setNextExecute(null);
            stocktakeTask = stocktakeTaskRepository.saveAndFlush(stocktakeTask);

            // 如果是启动
        } else if (status == 1) {
            Timestamp now = new Timestamp(System.currentTimeMillis());

            // 计算
            Timestamp startTime = stocktakeTask.getStartTime();
            // Starting computes the next run as editStockTask does. A one-time task whose start
            // has passed gets no next time and no timer.
            Timestamp nextTime = null;

            // 如果是定时执行一次,并且开始时间未到,则在开始时间执行
            if (stocktakeTask.getTimerType() == 2 && (new Timestamp(new Date().getTime()).getTime() - stocktakeTask.getStartTime().getTime()) <= 0) {
                nextTime = stocktakeTask.getStartTime();
            } else if (stocktakeTask.getTimerType() == 1) {

                // 把周几转换出来
                List<Integer> weeks = Arrays.stream(stocktakeTask.getTimeInterval().split(",")).map(String::trim).map(Integer::parseInt).collect(Collectors.toList());

                // 获取今天的日期
                Calendar todayCalendar = Calendar.getInstance();
                todayCalendar.setTime(new Date());

                // 获取当前时间是周几
                int dayOfWeek = todayCalendar.get(Calendar.DAY_OF_WEEK) - 1;
                dayOfWeek = dayOfWeek == 0 ? 7 : dayOfWeek; // 周日转换为7
                // 如果开始时间今天已经过了，下次执行时间的天数,改成今天
                if (startTime.compareTo(now) < 0) {

                    // 获取今天具体的月日年
                    Calendar calendar = Calendar.getInstance();
                    // A start time in the past is moved to today at the same clock time, as in
                    // editStockTask.
                    calendar.setTime(new Date());

                    // 获取已经过去时间的小时,分钟和秒
                    Calendar startTimeCalendar = Calendar.getInstance();
                    startTimeCalendar.setTime(startTime);

                    // 把过了的小时,分钟和秒加到当天时间,作为下一次执行
                    calendar.set(Calendar.HOUR_OF_DAY, startTimeCalendar.get(Calendar.HOUR_OF_DAY));
                    calendar.set(Calendar.MINUTE, startTimeCalendar.get(Calendar.MINUTE));
                    calendar.set(Calendar.SECOND, startTimeCalendar.get(Calendar.SECOND));
                    startTime = new Timestamp(calendar.getTime().getTime());
                }

                // 如果是周几的配置里有今天,并且时间得大于今天
                if (weeks.contains(dayOfWeek) && startTime.compareTo(now) > 0) {
                    nextTime = startTime;

                } else {

                    // 取配置中今天之后的下一个周几,如果今天之后没有,则取配置中的第一个
                    final int today = dayOfWeek;
                    // Same choice as editStockTask: the first listed weekday after today, wrapping
                    // to the first entry.
                    int xingqi = weeks.stream().filter(week -> week > today).findFirst().orElse(weeks.get(0));

                    // 转换成星期几的格式
                    DayOfWeek weekDetails = null;
                    switch (xingqi) {
                        case 1:
                            weekDetails = DayOfWeek.MONDAY;
                            break;
                        case 2:
                            weekDetails = DayOfWeek.TUESDAY;
                            break;
                        case 3:
                            weekDetails = DayOfWeek.WEDNESDAY;
                            break;
                        case 4:
                            weekDetails = DayOfWeek.THURSDAY;
                            break;
                        case 5:
                            weekDetails = DayOfWeek.FRIDAY;
                            break;
                        case 6:
                            weekDetails = DayOfWeek.SATURDAY;
                            break;
                        default:
                            weekDetails = DayOfWeek.SUNDAY;
                    }


                    // 获取开始日期之后的下个星期几
                    LocalDate startDate = startTime.toLocalDateTime().toLocalDate();
                    LocalDate nextRunDate = startDate.with(TemporalAdjusters.next(weekDetails));

                    // 获取已经过去时间的小时,分钟和秒
                    Calendar startTimeCalendar = Calendar.getInstance();
                    startTimeCalendar.setTime(startTime);

                    // 下次执行时间
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, nextRunDate.getYear());
                    calendar.set(Calendar.MONTH, nextRunDate.getMonthValue() - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, nextRunDate.getDayOfMonth());
                    calendar.set(Calendar.HOUR_OF_DAY, startTimeCalendar.get(Calendar.HOUR_OF_DAY));
                    calendar.set(Calendar.MINUTE, startTimeCalendar.get(Calendar.MINUTE));
                    calendar.set(Calendar.SECOND, startTimeCalendar.get(Calendar.SECOND));
                    // 下次执行时间
                    nextTime = new Timestamp(calendar.getTime().getTime());
                }
                // 判断最后一次执行时间
                if (null!= stocktakeTask.getEndTime() && null!= nextTime && nextTime.compareTo(stocktakeTask.getEndTime()) > 0){
                    // The end time again limits weekly tasks only.
                    nextTime = null;
                }
            }
            // 下次执行时间
            stocktakeTask.setNextExecute(nextTime);
            // 保存数据
            stocktakeTask = stocktakeTaskRepository.saveAndFlush(stocktakeTask);

            // 无下次执行时间则不创建定时器
            if (stocktakeTask.getNextExecute() == null) {
                return;
            }
            // 创建定时器,并取消仍在登记的原定时器
            final String aTasksId = stocktakeTask.getId();
            final Timer timer = new Timer(aTasksId, false);
            // put returns the timer previously stored for this task, and that timer is cancelled,
            // so restarting a task that already has a timer does not leave two timers running.
            Optional.ofNullable(TIMERS.put(aTasksId, timer)).ifPresent(Timer::cancel);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    dingshi(aTasksId, timer);
                }
            }, stocktakeTask.getNextExecute());
        }
    }

    /**
     * 初始化盘点日志列表
     */
    @Override
    public Page<Map<String, Object>> initStockLogList(String taskId, Integer stockStatus, Integer stockType, String search, String startTime, String endTime, Pageable page) {
        // Blank filters become null and search becomes a %search% pattern; results are scoped to
        // the user's fonds.
        taskId = StringUtils.isEmpty(taskId) ? null : taskId;
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        startTime = StringUtils.isEmpty(startTime) ? null : startTime;
        endTime = StringUtils.isEmpty(endTime) ? null : endTime;

        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);

        return stocktakeTaskBillRepository.initStockLogList(taskId, fondsId, stockStatus, stockType, search, startTime, endTime, page);
    }

    /**
     * 初始化盘点日志详情
     */
    @Override
    public StocktakeTaskBill initStockLogDetails(String billId) {
        // An unknown id returns an empty bill object rather than null.
        return stocktakeTaskBillRepository.findById(billId).orElseGet(StocktakeTaskBill::new);
    }

    /**
     * 删除排队中的盘点单
     */
    @Override
    @Transactional
    public ApiResponse<Object> delStockBill(String billId) {
        StocktakeTaskBill bill = stocktakeTaskBillRepository.findById(billId).orElseGet(StocktakeTaskBill::new);
        // Only queued bills (state 1) may be deleted. The remaining queued bills of that fonds are
        // then renumbered from 1 in repository order; deleting position 2 of 1, 2, 3 leaves two
        // bills numbered 1 and 2.
        if (null != bill && bill.getState() == 1) {
            stocktakeTaskBillRepository.delete(bill);

            // 更改排序
            List<StocktakeTaskBill> bills = stocktakeTaskBillRepository.findAllByState(bill.getFondsId(), 1);
            int index = 1;
            for (StocktakeTaskBill thisBill : bills) {
                thisBill.setLineup(index);
                stocktakeTaskBillRepository.saveAndFlush(thisBill);
                index++;
            }

            return ApiResponse.success("删除成功");
        } else {
            // Any bill not in the queue, an unknown id included, is refused with code 500.
            return ApiResponse.error(500, "删除失败，盘点任务不在排队中");
        }
    }

    /**
     * 初始化日志详情的某一条
     */
    @Override
    public Page<Map<String, Object>> initStockTaskDetails(String billId, Pageable page) {
        // Paged detail rows of one bill, as returned by the repository.
        return stocktakeTaskDetailsRepository.findAllByBillId(billId, page);
    }

    /**
     * 根据单号初始化日志详情所有
     */
    @Override
    public List<Map<String, Object>> findDetailsAllByBillId(String billId) {
        // Unpaged counterpart of the detail list above, for one bill id.
        return stocktakeTaskDetailsRepository.findDetailsAllByBillId(billId);
    }

    /**
     * 获取层架盘点进度
     */
    @Override
    public String getProgressByStockBillAndGridCode(String stockBill, String gridCode) {
        // Asks the server for one grid's status within a bill through POST /bookshelf_status and
        // returns its status text. A non-200 reply or any exception returns the timeout message
        // instead, so callers get a string rather than an exception.
        String result = "";
        // 获取ip
        String ip = stocktakeSettingRepository.getByCode("ip");

        // post参数
        JSONObject jsonPOST = new JSONObject();
        jsonPOST.put("inventory_id", stockBill);
        jsonPOST.put("bookshelf_no", gridCode);

        try {
            URL requestURL = new URL("http://" + ip + "/bookshelf_status");
            HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            String jsonInputString = jsonPOST.toString();
            byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
            conn.setRequestProperty("Content-Length", Integer.toString(input.length));
            try (OutputStream os = conn.getOutputStream()) {
                os.write(input);
            }

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) { //success
                Scanner s = new Scanner(conn.getInputStream()).useDelimiter("\\A");
                String response = s.hasNext() ? s.next() : "";

                JSONObject returnJSON = new JSONObject(response);
                result = returnJSON.getStr("status");
            } else {
                result = "盘点服务器连接超时";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "盘点服务器连接超时";
        }

        return result;
    }

    /**
     * 根据盘点单号终止盘点
     */
    @Override
    @Transactional
    public ApiResponse<Object> stopStockBill(String billId) {
        StocktakeTaskBill bill = stocktakeTaskBillRepository.findById(billId).orElseGet(StocktakeTaskBill::new);
        // Only a bill in state 2 can be stopped, and only after the server confirms with "Task
        // stopped". The bill then becomes state 0 with zero totals, its details get state 0, and
        // the first queued bill is dispatched as in addStockResult.
        if (null != bill && bill.getState() == 2) {
            // 获取ip
            String ip = stocktakeSettingRepository.getByCode("ip");

            // post参数
            JSONObject jsonPOST = new JSONObject();
            jsonPOST.put("inventory_id", bill.getStockBill());

            try {
                URL requestURL = new URL("http://" + ip + "/stop");
                HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                String jsonInputString = jsonPOST.toString();
                byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
                conn.setRequestProperty("Content-Length", Integer.toString(input.length));
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(input);
                }
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) { // success
                    Scanner s = new Scanner(conn.getInputStream()).useDelimiter("\\A");
                    String response = s.hasNext() ? s.next() : "";
                    JSONObject returnJSON = new JSONObject(response);
                    String result = returnJSON.getStr("status");

                    if ("Task stopped".equals(result)) {
                        // 数据保存
                        bill.setState(0);
                        bill.setEndTime(new Timestamp(System.currentTimeMillis()));
                        bill.setOnShelfNum(0);
                        bill.setErrorOrderNum(0);
                        bill.setErrorShelfNum(0);
                        bill.setErrorShelfProba("0.00%");
                        bill.setErrorOrderProba("0.00%");
                        bill = stocktakeTaskBillRepository.saveAndFlush(bill);

                        // 详情中的数据同步
                        List<StocktakeTaskDetails> taskDetails = stocktakeTaskDetailsRepository.findAllByBillId(billId);
                        for (StocktakeTaskDetails details : taskDetails) {
                            details.setState(0);
                            stocktakeTaskDetailsRepository.saveAndFlush(details);
                        }

                        // 我本条数据完成后，第一条队列的将要执行
                        StocktakeTaskBill nextBill = stocktakeTaskBillRepository.findFirstByFondsIdLineup(bill.getFondsId());
                        // 如果有要执行的队列
                        if (nextBill != null) {
                            // post参数
                            JSONObject jsonPOST1 = new JSONObject();
                            jsonPOST1.put("inventory_id", nextBill.getStockBill());
                            jsonPOST1.put("library", libraryFloorRepository.findFondsCodeByFondsId(nextBill.getFondsId()));

                            String urlpython = "";
                            // 手机盘点
                            if (nextBill.getStockType() == 7){
                                urlpython = "http://" + ip + "/process_mobile";

                                List<StocktakeTaskDetails> detailsList = stocktakeTaskDetailsRepository.findAllByBillId(nextBill.getId());
                                StocktakeTaskDetails details = detailsList.get(0);
                                jsonPOST1.put("bookshelf", details.getGridCode());
                                jsonPOST1.put("imgpath", FileUploader.getImageUrls("library",nextBill.getStockBill()+"/"+details.getGridCode()));
                            }else{
                                urlpython = "http://" + ip + "/process";

                                // 图片
                                List<Map<String, Object>> addCameras = new ArrayList<>();
                                List<Map<String, Object>> cameras = deviceInfoRepository.findAllByStock(nextBill.getId());
                                for(int i=0;i<cameras.size();i++){
                                    Map<String, Object> map = new HashMap<>();
                                    map.putAll(cameras.get(i));
                                    map.put("shelves", stocktakeTaskDetailsRepository.findGridCodeByCameraId(""+cameras.get(i).get("deviceId"), nextBill.getId()));
                                    addCameras.add(map);
                                }
                                jsonPOST1.put("cameras", addCameras);
                            }

                            try {
                                URL requestURL1 = new URL(urlpython);
                                HttpURLConnection conn1 = (HttpURLConnection) requestURL1.openConnection();
                                conn1.setRequestMethod("POST");
                                conn1.setDoOutput(true);
                                conn1.setRequestProperty("Content-Type", "application/json");
                                String jsonInputString1 = jsonPOST1.toString();
                                byte[] input1 = jsonInputString1.getBytes(StandardCharsets.UTF_8);
                                conn1.setRequestProperty("Content-Length", Integer.toString(input1.length));

                                try (OutputStream os = conn1.getOutputStream()) {
                                    os.write(input1);
                                }
                                int responseCode1 = conn1.getResponseCode();
                                if (responseCode1 == HttpURLConnection.HTTP_OK) { //success
                                    Scanner s1 = new Scanner(conn1.getInputStream()).useDelimiter("\\A");
                                    String response1 = s1.hasNext() ? s1.next() : "";

                                    JSONObject returnJSON1 = new JSONObject(response1);
                                    String returnStatus1 = returnJSON1.getStr("status");
                                    // 上一个未完成
                                    if ("Previous task not completed".equals(returnStatus1)) {
                                        nextBill.setStartTime(null);
                                        nextBill.setState(1);
                                        nextBill.setLineup(stocktakeTaskBillRepository.findLineup(nextBill.getFondsId()) + 1);
                                    } else if ("Processing started".equals(returnStatus1)) {
                                        nextBill.setStartTime(new Timestamp(System.currentTimeMillis()));
                                        nextBill.setState(2);
                                        nextBill.setLineup(null);
                                    }
                                } else {
                                    nextBill.setStockRemarks("盘点服务器连接超时");
                                    nextBill.setStartTime(null);
                                    nextBill.setState(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                nextBill.setStockRemarks("盘点服务器连接超时");
                                nextBill.setStartTime(null);
                                nextBill.setState(0);
                            }
                            nextBill = stocktakeTaskBillRepository.saveAndFlush(nextBill);

                            // 更改排队状态
                            if (nextBill.getState() == 0) {
                                stocktakeTaskDetailsRepository.updateStateByBillState(nextBill.getId(), nextBill.getState());
                            }
                            if (nextBill.getStartTime() != null) {
                                stocktakeTaskBillRepository.lineupForward(nextBill.getFondsId());
                            }
                        }
                        return ApiResponse.success("终止盘点成功");
                    } else {
                        // Any other status from the server leaves the bill unchanged and is
                        // reported as the bill number not being found.
                        return ApiResponse.error(500, "终止失败，未找到盘点单号");
                    }
                } else {
                    return ApiResponse.error(500, "终止失败，盘点服务器连接超时");
                }
            } catch (Exception e) {
                // Failures of the next bill's POST are caught by the inner handler; this handler
                // reports errors in the stop request and the steps around it.
                e.printStackTrace();
                return ApiResponse.error(500, "终止失败，盘点服务器连接超时");
            }
        } else {
            return ApiResponse.error(500, "终止失败，盘点任务不在盘点中");
        }
    }

    /**
     * 获取新盘点单号
     */
    @Override
    public String getNewBillNo() {
        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);
        // A new number is generated for the user's fonds; no bill is created here.
        return stocktakeTaskRepository.getNewStockBill(fondsId);
    }

    /**
     * 获取盘点层架数
     */
    @Override
    public Integer getStockGirdNum(String regionId, String shelfId, Integer toward, String gridShelf, String gridId) {
        // Blank filters become null before counting within the user's fonds; toward is passed on
        // as given.
        regionId = StringUtils.isEmpty(regionId) ? null : regionId;
        shelfId = StringUtils.isEmpty(shelfId) ? null : shelfId;
        gridShelf = StringUtils.isEmpty(gridShelf) ? null : gridShelf;
        gridId = StringUtils.isEmpty(gridId) ? null : gridId;
        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);

        return bookShelfGridRepository.countBySearch(fondsId, regionId, shelfId, toward, gridShelf, gridId);
    }

    /**
     * 获取总层位数
     */
    @Override
    public Integer getTotalGirdNum(String regionId, String shelfId, Integer toward, String gridShelf, String gridId) {
        // Same null handling as the stocked-grid count, using the total-grid query.
        regionId = StringUtils.isEmpty(regionId) ? null : regionId;
        shelfId = StringUtils.isEmpty(shelfId) ? null : shelfId;
        gridShelf = StringUtils.isEmpty(gridShelf) ? null : gridShelf;
        gridId = StringUtils.isEmpty(gridId) ? null : gridId;
        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);

        return bookShelfGridRepository.getTotalGirdNum(fondsId, regionId, shelfId, toward, gridShelf, gridId);
    }

    /**
     * 创建盘点单
     */
    @Override
    @Transactional
    public Object createBill(StocktakeBillDTO dto) {
        // Creates a manual bill from the DTO rather than from a task. It follows the same queue
        // decision, per-grid details and immediate POST to /process as dingshi, but its grids come
        // from findAllBySearch over region, shelf, grid shelf and grid.
        Timestamp now = new Timestamp(System.currentTimeMillis());

        // 获取账号所在全宗
        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);

        // 新建一份盘点日志
        StocktakeTaskBill bill = new StocktakeTaskBill();
        bill.setFondsId(fondsId);
        bill.setStockBill(stocktakeTaskRepository.getNewStockBill(fondsId));
        bill.setStockType(dto.getStockType());
        bill.setStockRegion(dto.getStockRegion());
        bill.setStockGridNum(dto.getStockGridNum());
        bill.setTotalGridNum(dto.getTotalGridNum());
        bill.setOnShelfNum(0);
        bill.setErrorShelfNum(0);
        bill.setErrorShelfProba("0.00%");
        bill.setErrorOrderNum(0);
        bill.setErrorOrderProba("0.00%");
        Integer lineup = stocktakeTaskBillRepository.findLineup(fondsId);
        // 如果目前无待办
        if (lineup == 0) {
            // A zero from findLineup sends the bill now; otherwise it joins the queue at lineup +
            // 1 with a start time of now.
            bill.setState(2);
            // 如果目前有待定
        } else {
            bill.setStartTime(now);
            bill.setState(1);
            bill.setLineup(lineup + 1);
        }
        bill = stocktakeTaskBillRepository.save(bill);

        // 盘点详情
        List<Map<String, Object>> grids = bookShelfGridRepository.findAllBySearch(fondsId, dto.getRegionId(), dto.getShelfId(), dto.getGridShelf(), dto.getGridId());
        for (Map<String, Object> thisGrid : grids) {
            StocktakeTaskDetails details = new StocktakeTaskDetails();
            details.setFondsId(bill.getFondsId());
            details.setBillId(bill.getId());
            // Row keys differ from dingshi's shelf-grid rows: here floorId, regionId, shelfId and
            // gridId are read from the search row.
            details.setFloorId("" + thisGrid.get("floorId"));
            details.setRegionId("" + thisGrid.get("regionId"));
            details.setShelfId("" + thisGrid.get("shelfId"));
            details.setGridId("" + thisGrid.get("gridId"));
            details.setGridName("" + thisGrid.get("gridName"));
            details.setGridCode("" + thisGrid.get("gridCode"));
            details.setOnShelfNum(0);
            details.setErrorShelfNum(0);
            details.setErrorOrderNum(0);
            details.setState(bill.getState());

            if (thisGrid.get("cameraId") == null) {
                details.setState(3);
                details.setDetailsRemarks("该层位未绑定盘点设备");
            }
            details = stocktakeTaskDetailsRepository.save(details);
        }

        // 相机绑定的层位
        if (bill.getState() == 2) {
            // 获取ip
            String ip = stocktakeSettingRepository.getByCode("ip");

            // post参数
            JSONObject jsonPOST = new JSONObject();
            // Queued bills are not posted here; a finishing or stopped bill dispatches them later.
            // This POST body has the same shape as the one in dingshi.
            jsonPOST.put("inventory_id", bill.getStockBill());
            jsonPOST.put("library", libraryFloorRepository.findFondsCodeByFondsId(fondsId));

            // 图片
            List<Map<String, Object>> addCameras = new ArrayList<>();
            List<Map<String, Object>> cameras = deviceInfoRepository.findAllByStock(bill.getId());
            for (int i = 0; i < cameras.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.putAll(cameras.get(i));
                map.put("shelves", stocktakeTaskDetailsRepository.findGridCodeByCameraId("" + cameras.get(i).get("deviceId"), bill.getId()));
                addCameras.add(map);
            }
            jsonPOST.put("cameras", addCameras);

            try {
                URL requestURL = new URL("http://" + ip + "/process");
                HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                String jsonInputString = jsonPOST.toString();
                byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
                conn.setRequestProperty("Content-Length", Integer.toString(input.length));
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(input);
                }
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) { // success
                    Scanner s = new Scanner(conn.getInputStream()).useDelimiter("\\A");
                    String response = s.hasNext() ? s.next() : "";

                    JSONObject returnJSON = new JSONObject(response);
                    String returnStatus = returnJSON.getStr("status");
                    // 上一个未完成
                    if ("Previous task not completed".equals(returnStatus)) {
                        bill.setStartTime(null);
                        bill.setState(1);
                        bill.setLineup(stocktakeTaskBillRepository.findLineup(fondsId) + 1);
                    } else if ("Processing started".equals(returnStatus)) {
                        bill.setStartTime(new Timestamp(System.currentTimeMillis()));
                    }
                } else {
                    bill.setStockRemarks("盘点服务器连接超时");
                    bill.setStartTime(null);
                    bill.setState(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                bill.setStockRemarks("盘点服务器连接超时");
                bill.setStartTime(null);
                bill.setState(0);
            }
            bill = stocktakeTaskBillRepository.saveAndFlush(bill);
            if (bill.getState() == 0) {
                stocktakeTaskDetailsRepository.updateStateByBillState(bill.getId(), bill.getState());
            }
        }

        // Returns the saved bill; its state shows whether it was sent, queued or failed.
        return bill;
    }

    /**
     * 手机盘点建单推送图片
     */
    @Override
    public ApiResponse<Object> moveBill(MoveBillDTO dto) {

        // Mobile stocktake: creates a type 7 bill for one grid, uploads the photos and, if nothing
        // is queued, posts the image paths to /process_mobile. The returned map carries the bill
        // id, library, inventory id and bookshelf that setCorrection reads back from its DTO.
        Map<String, Object> returnStringMap = new HashMap<>();

        Timestamp now = new Timestamp(System.currentTimeMillis());

        // 获取账号所在全宗
        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);

        // 新建一份盘点日志
        StocktakeTaskBill bill = new StocktakeTaskBill();
        bill.setFondsId(fondsId);
        bill.setStockBill(stocktakeTaskRepository.getNewStockBill(fondsId));
        bill.setStockType(7);
        bill.setStockRegion(dto.getStockRegion());
        bill.setStockGridNum(1);
        bill.setTotalGridNum(1);
        bill.setOnShelfNum(0);
        bill.setErrorShelfNum(0);
        bill.setErrorShelfProba("0.00%");
        bill.setErrorOrderNum(0);
        bill.setErrorOrderProba("0.00%");
        Integer lineup = stocktakeTaskBillRepository.findLineup(fondsId);
        // 如果目前无待办
        if (lineup == 0) {
            bill.setState(2);
            // 如果目前有待定
        } else {
            bill.setStartTime(now);
            bill.setState(1);
            bill.setLineup(lineup + 1);
        }
        bill = stocktakeTaskBillRepository.save(bill);

        String fondsCode = libraryFloorRepository.findFondsCodeByFondsId(fondsId);
        List<Map<String, Object>> grids = bookShelfGridRepository.findAllBySearch(fondsId, null, null, null, dto.getGridId());
        // One detail object is reused for every row, and each save reassigns it, so with several
        // matching rows the path and the POST use the grid code of the last one.
        StocktakeTaskDetails details = new StocktakeTaskDetails();
        for (Map<String, Object> thisGrid : grids) {
            details.setFondsId(bill.getFondsId());
            details.setBillId(bill.getId());
            details.setFloorId("" + thisGrid.get("floorId"));
            details.setRegionId("" + thisGrid.get("regionId"));
            details.setShelfId("" + thisGrid.get("shelfId"));
            details.setGridId("" + thisGrid.get("gridId"));
            details.setGridName("" + thisGrid.get("gridName"));
            details.setGridCode("" + thisGrid.get("gridCode"));
            details.setOnShelfNum(0);
            details.setErrorShelfNum(0);
            details.setErrorOrderNum(0);
            details.setState(bill.getState());

            if (thisGrid.get("cameraId") == null) {
                details.setState(3);
                details.setDetailsRemarks("该层位未绑定盘点设备");
            }
            details = stocktakeTaskDetailsRepository.save(details);
        }

        // 上传图片
        String objectPath = bill.getStockBill() + "/" + details.getGridCode();
        List<String> filePaths = new ArrayList<>();
        try {
            for (MultipartFile file : dto.getFiles()){
                // Images are named result_LSD.jpg, then result_LSD_1.jpg, result_LSD_2.jpg and so
                // on, numbered by successful uploads. A failed upload is not counted, so the next
                // file reuses its name.
                String thisPath = objectPath+"/result_LSD"+(filePaths.isEmpty()?"":"_"+filePaths.size())+".jpg";
                boolean isok = FileUploader.addImage("library",thisPath, file.getInputStream(),"application/octet-stream");
                if (isok){
                    filePaths.add(thisPath);
                }
            }

        } catch (Exception e) {
            // An upload exception returns an error. This method is not transactional, so the bill
            // and detail saved above remain.
            e.printStackTrace();
            return ApiResponse.error(500, "上传图片失败");
        }

        if (bill.getState() == 2) {
            // 获取ip
            String ip = stocktakeSettingRepository.getByCode("ip");

            // post参数
            JSONObject jsonPOST = new JSONObject();
            jsonPOST.put("inventory_id", bill.getStockBill());
            jsonPOST.put("library", fondsCode);
            jsonPOST.put("bookshelf", details.getGridCode());
            jsonPOST.put("imgpath", filePaths);

            // The map is filled only when the bill is sent now; a queued bill returns an empty
            // map.
            returnStringMap.put("billId", bill.getId());
            returnStringMap.put("library", fondsCode);
            returnStringMap.put("inventoryId", bill.getStockBill());
            returnStringMap.put("bookshelf", details.getGridCode());

            try {
                URL requestURL = new URL("http://" + ip + "/process_mobile");
                HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                String jsonInputString = jsonPOST.toString();
                byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
                conn.setRequestProperty("Content-Length", Integer.toString(input.length));
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(input);
                }
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) { // success
                    Scanner s = new Scanner(conn.getInputStream()).useDelimiter("\\A");
                    String response = s.hasNext() ? s.next() : "";

                    JSONObject returnJSON = new JSONObject(response);
                    String returnStatus = returnJSON.getStr("status");
                    // 上一个未完成
                    if ("Previous task not completed".equals(returnStatus)) {
                        // Server replies are handled as in createBill: back to the queue, start
                        // time stamped, or failed.
                        bill.setStartTime(null);
                        bill.setState(1);
                        bill.setLineup(stocktakeTaskBillRepository.findLineup(fondsId) + 1);
                    } else if ("Processing started".equals(returnStatus)) {
                        bill.setStartTime(new Timestamp(System.currentTimeMillis()));
                    }
                } else {
                    bill.setStockRemarks("盘点服务器连接超时");
                    bill.setStartTime(null);
                    bill.setState(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                bill.setStockRemarks("盘点服务器连接超时");
                bill.setStartTime(null);
                bill.setState(0);
            }
            bill = stocktakeTaskBillRepository.saveAndFlush(bill);
            if (bill.getState() == 0) {
                stocktakeTaskDetailsRepository.updateStateByBillState(bill.getId(), bill.getState());
            }
        }

        return ApiResponse.success(returnStringMap);
    }

    /**
     * 设置矫偏
     */
    @Override
    public Object setCorrection(MoveBillDTO dto) {
        // Re-sends a mobile bill to /process_mobile with correction points, using the identifiers
        // moveBill returned. The response body is not read; only a non-200 status or an exception
        // marks the bill failed.
        JSONObject jsonPOST = new JSONObject();
        jsonPOST.put("inventory_id", dto.getInventoryId());
        jsonPOST.put("library", dto.getLibrary());
        jsonPOST.put("bookshelf", dto.getBookshelf());
        jsonPOST.put("points", dto.getPoints());

        // get() throws if the bill id is unknown, before any request is made.
        StocktakeTaskBill bill = stocktakeTaskBillRepository.findById(dto.getBillId()).get();

        try {
            // 获取ip
            String ip = stocktakeSettingRepository.getByCode("ip");

            URL requestURL = new URL("http://" + ip + "/process_mobile");
            HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            String jsonInputString = jsonPOST.toString();
            byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
            conn.setRequestProperty("Content-Length", Integer.toString(input.length));
            try (OutputStream os = conn.getOutputStream()) {
                os.write(input);
            }
            int responseCode = conn.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                bill.setStockRemarks("盘点服务器连接超时");
                bill.setStartTime(null);
                bill.setState(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bill.setStockRemarks("盘点服务器连接超时");
            bill.setStartTime(null);
            bill.setState(0);
        }
        bill = stocktakeTaskBillRepository.saveAndFlush(bill);
        if (bill.getState() == 0) {
            stocktakeTaskDetailsRepository.updateStateByBillState(bill.getId(), bill.getState());
        }

        return bill;
    }

    /**
     * 初始化层架错误概率管理(降序)
     */
    @Override
    public Page<Map<String, Object>> initErrorProbaDesc(String floorId, String regionId, Pageable page) {
        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);
        // Blank floor and region become null; rows are scoped to the user's fonds.
        floorId = StringUtils.isEmpty(floorId) ? null : floorId;
        regionId = StringUtils.isEmpty(regionId) ? null : regionId;
        return bookShelfGridRepository.initErrorProbaDesc(fondsId, floorId, regionId, page);
    }

    /**
     * 批量导出错误率管理
     */
    @Override
    public List<Map<String, Object>> exportErrorProbaDesc(String floorId, String regionId) {
        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);
        // Same filters as the paged error-rate list, without paging.
        floorId = StringUtils.isEmpty(floorId) ? null : floorId;
        regionId = StringUtils.isEmpty(regionId) ? null : regionId;
        return bookShelfGridRepository.exportErrorProbaDesc(fondsId, floorId, regionId);
    }

    /**
     * 初始化层放置倾斜建议(orderType: 1是降序)
     */
    @Override
    public List<Map<String, Object>> initSuggestTilting(String floorId, String regionId, Integer orderType) {
        // shelfMaxNum is parsed before either query runs, so a missing or non-numeric setting
        // fails early. orderType 1 selects the descending query and any other value the ascending
        // one.
        Integer maxNum = Integer.parseInt(stocktakeSettingRepository.getByCode("shelfMaxNum"));
        floorId = StringUtils.isEmpty(floorId) ? null : floorId;
        regionId = StringUtils.isEmpty(regionId) ? null : regionId;
        List<Map<String, Object>> returnList = new ArrayList<>();

        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);
        if (orderType == 1) {
            returnList = bookShelfGridRepository.initSuggestTiltingDesc(fondsId, floorId, regionId, maxNum);
        } else {
            returnList = bookShelfGridRepository.initSuggestTiltingAsc(fondsId, floorId, regionId, maxNum);
        }
        return returnList;
    }

    /**
     * 上下架日志分页
     */
    @Override
    public Page<Map<String, Object>> initUpDownShelfLog(Integer udType, Integer udWay, String search, String startTime, String endTime, Pageable page) {
        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);
        // Search becomes a %search% pattern and blank dates become null. udType (1 up, 2 down) and
        // udWay (1 from stocktake results, 2 manual, as written in this class) pass through as
        // given.
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        startTime = StringUtils.isEmpty(startTime) ? null : startTime;
        endTime = StringUtils.isEmpty(endTime) ? null : endTime;
        return upDownShelfLogRepository.initUpDownShelfLog(fondsId, udType, udWay, search, startTime, endTime, page);
    }

    /**
     * 批量导出上下架日志
     */
    @Override
    public List<Map<String, Object>> exportUpDownShelfLog(Integer udType, Integer udWay, String search, String startTime, String endTime) {
        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);
        // Same filters as the paged up-down shelf log list, without paging.
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        startTime = StringUtils.isEmpty(startTime) ? null : startTime;
        endTime = StringUtils.isEmpty(endTime) ? null : endTime;
        return upDownShelfLogRepository.exportUpDownShelfLog(fondsId, udType, udWay, search, startTime, endTime);
    }

    /**
     * 获取AI推理端ip以及设置最大在架数
     */
    @Override
    public Map<String, Object> initSetting() {
        // Both values are returned as the stored strings; shelfMaxNum is not parsed here.
        Map<String, Object> map = new HashMap<>();
        String ip = stocktakeSettingRepository.getByCode("ip");
        String maxNum = stocktakeSettingRepository.getByCode("shelfMaxNum");
        map.put("ip", ip);
        map.put("maxNum", maxNum);
        return map;
    }

    /**
     * 编辑设置(ip以及最大在架数)
     */
    @Override
    @Transactional
    public void editSetting(StocktakeSettingDTO dto) {
        // Updates the "ip" and "shelfMaxNum" settings by code, both within one transaction.
        stocktakeSettingRepository.updateByCode("ip", dto.getIp());
        stocktakeSettingRepository.updateByCode("shelfMaxNum", dto.getMaxNum());
    }

    /**
     * AI视觉端服务状态查询
     */
    @Override
    public String AITerminalStatusQuery(String ip) {

        // Sends GET /service_status to the given address and returns the response as JSON
        // re-serialized by Hutool, or null on a non-200 reply or any exception, which is
        // swallowed.
        String returnStatus = null;

        try {
            // 创建 URL 对象
            URL requestURL = new URL("http://" + ip + "/service_status");

            // 打开连接
            HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
            conn.setRequestMethod("GET");

            // 获取响应代码
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) { // success
                // 读取响应内容
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // Lines are joined without separators before the JSON parse.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                JSONObject returnJSON = new JSONObject(response);
                returnStatus = returnJSON.toString();
            }
        } catch (Exception e) {}

        return returnStatus;
    }

    /**
     * 根据单号、书架、层和方向查看结果
     */
    @Override
    public JSONObject showByBillIdAndShelfIdAndGridShelf(String billId, String shelfId, String gridShelf, Integer toward) {
        // Returns the matching detail rows under shelfDetails and, under gridShelfList, each row's
        // arrange logs keyed by grid id. Rows that share a grid id keep only the last lookup.
        JSONObject returnJson = new JSONObject();
        gridShelf = StringUtils.isEmpty(gridShelf) ? null : gridShelf;
        List<Map<String, Object>> shelfDetails = stocktakeTaskDetailsRepository.findAllByBillIdAndShelfIdAndGridShelf(billId, shelfId, gridShelf, toward);
        returnJson.put("shelfDetails", shelfDetails);

        Map<String, Object> gridShelfList = new HashMap<>();
        for (Map<String, Object> map : shelfDetails) {
            List<Map<String, Object>> logs = stocktakeArrangeBookLogRepository.findAllByBillNoAndGridId("" + map.get("stockBill"), "" + map.get("gridId"));
            gridShelfList.put("" + map.get("gridId"), logs);
        }
        returnJson.put("gridShelfList", gridShelfList);
        return returnJson;
    }

    /**
     * 批量导出盘点详情
     */
    @Override
    public List<Map<String, Object>> exportStockCheck(String floorId, String regionId, String shelfId, String gridRow, Integer toward, String gridShelf) {
        // Filters pass through unchanged, blanks included, and the export is scoped to the user's
        // fonds.
        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);
        return bookShelfGridRepository.exportStockCheck(fondsId, floorId, regionId, shelfId, gridRow, toward, gridShelf);
    }

    /**
     * 批量导出盘点结果
     */
    @Override
    public List<Map<String, Object>> exportStockDetailsCheck(String shelfId, String gridRow, Integer toward, String gridShelf) {
        // Not scoped by fonds; the filters pass through unchanged.
        return bookDetailsRepository.exportStockDetailsCheck(shelfId, gridRow, toward, gridShelf);
    }

    @Override
    public StocktakeTaskBill getNewBillByGridId(String gridId) {
        // Bill lookup by grid id, returned just as the repository yields it.
        return stocktakeTaskBillRepository.getNewBillByGridId(gridId);
    }
}
