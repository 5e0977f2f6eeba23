package com.norteMex.modules.stocktake.service;

import cn.hutool.json.JSONObject;

import com.norteMex.modules.device.service.dto.ManualShelvingDTO;
import com.norteMex.modules.stocktake.domain.StocktakeReceiveResult;
import com.norteMex.modules.stocktake.domain.StocktakeSetting;
import com.norteMex.modules.stocktake.domain.StocktakeTask;
import com.norteMex.modules.stocktake.domain.StocktakeTaskBill;
import com.norteMex.modules.stocktake.service.dto.MoveBillDTO;
import com.norteMex.modules.stocktake.service.dto.StocktakeBillDTO;
import com.norteMex.modules.stocktake.service.dto.StocktakeSettingDTO;
import com.norteMex.utils.ApiResponse;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 盘点任务操作接口
 **/
public interface StocktakeTaskService {
    /**
     * 初始化主页信息
     * @param floorId  楼层id
     * @param regionId 库区id
     * @return
     */
    Object initHomeInfo(String floorId, String regionId);

    /**
     * 初始化库存信息
     * @param floorId   楼层id
     * @param regionId  库区id
     * @param shelfId   书架id
     * @param gridId    书格id
     * @param gridShelf 书格或者书架的编号
     * @return
     */
    Object initStockInfo(String floorId, String regionId, String shelfId, String gridId, String gridShelf);

    /**
     * 初始化库存信息
     * @param fondsCode 全宗编码
     * @param floorId   楼层id
     * @param regionId  库区id
     * @param shelfId   书架id
     * @param gridId    书格id
     * @param gridShelf 书格或者书架的编号
     * @return
     */
    Object initStockInfo(String fondsCode, String floorId, String regionId, String shelfId, String gridId, String gridShelf);

    /**
     * 初始化热门图书列表
     * @param floorId  楼层id
     * @param regionId 库区id
     * @param shelfId  书架id
     * @param gridId   书格id
     * @param size     返回数量
     * @return
     */
    Object initHotBookList(String floorId, String regionId, String shelfId, String gridId, Integer size);

    /**
     * 初始化热门图书列表
     * @param fondsCode 全宗编码
     * @param floorId  楼层id
     * @param regionId 库区id
     * @param shelfId  书架id
     * @param gridId   书格id
     * @param size     返回数量
     * @return
     */
    Object initHotBookList(String fondsCode, String floorId, String regionId, String shelfId, String gridId, Integer size);

    /**
     * 初始化热门书架
     * @param floorId  楼层id
     * @param regionId 库区id
     * @param size     返回数量
     * @return
     */
    Object initHotShelfList(String floorId, String regionId, Integer size);

    /**
     * 初始化热门书架
     * @param fondsCode 全宗编码
     * @param floorId  楼层id
     * @param regionId 库区id
     * @param size     返回数量
     * @return
     */
    Object initHotShelfList(String fondsCode, String floorId, String regionId, Integer size);

    /**
     * 根据书格编码集合 查询图书详情
     * @param gridIds  书格数据集合
     * @return
     */
    Object initBookDetailsByGrids(List<String> gridIds);

    /**
     * The size value is the number of bills returned, 5 when null.
     */
    Object getBillByShelfIdAndGridShelf(String shelfId, String gridShelf, Integer size);

    /**
     * 初始化盘点任务列表
     * @param taskName 任务名称
     * @param status   任务状态
     * @param pageable 分页对象
     * @return 分页对象
     */
    Page<Map<String, Object>> initStockTaskList(String taskName, Integer status, Pageable pageable);

    /**
     * 根据单据编号和书格id 判断书格在该单据下是否完成
     * @param billNo 单据编号
     * @param gridId 书格id
     * @return 是否完成：true false
     */
    Boolean getIsGoodcutByBillNoAndGridId(String billNo, String gridId);

    /**
     * 初始化盘点任务设定
     * @param task 实体对象
     * @return 实体对象
     */
    StocktakeTask editStockTask(StocktakeTask task);

    /**
     * 批量删除盘点任务
     * @param ids id集合
     */
    void delStockTask(List<String> ids);

    /**
     * 修改任务状态
     * @param id     参数id
     * @param status 任务状态
     */
    void updateStockTaskStatus(String id, Integer status);

    /**
     * 导出盘点任务
     * @param ids id集合
     * @return 导出数据
     */
    List<Map<String, Object>> exportStockTask(List<String> ids);

    /**
     * 查询智能设置()
     * @return 实体对象
     */
    List<StocktakeSetting> initStockSetting();

    /**
     * 编辑智能设置()
     * @return 实体对象
     */
    List<StocktakeSetting> editStockSetting(List<StocktakeSetting> list);

    /**
     * 智能设备盘点结果发送(智能盘点下架)
     * @param receiveData 盘点接收数据
     */
    StocktakeReceiveResult addStockResult(String receiveData);

    /**
     * 智能设备盘点结果发送(现场盘点显示)
     * @param receiveData 盘点接收数据
     */
    StocktakeReceiveResult addStockResultOne(String receiveData);

    /**
     * 发送人工上架数据
     * @param manualShelvingDTO 上架数据dto
     * @return 成功数量
     */
    Integer manualShelving(ManualShelvingDTO manualShelvingDTO);

    /**
     * 清理定时任务
     */
    void clearNextExecute();

    /**
     * 修改盘点任务的使用状态
     * @param taskId      任务id
     * @param status      使用状态
     */
    void changeStocktakesStatus(String taskId,Integer status);

    /**
     * 查询盘点记录
     * @param taskId      任务id
     * @param stockStatus 盘点结果:-1盘点前，1未盘点、2已盘点
     * @param stockType   盘点类型
     * @param search      关键字
     * @param startTime     开始时间
     * @param endTime     结束时间
     * @param pageable    分页对象
     * @return 分页对象
     */
    Page<Map<String, Object>> initStockLogList(String taskId, Integer stockStatus, Integer stockType, String search, String startTime, String endTime, Pageable pageable);

    /**
     * 查询盘点记录明细
     * @return StocktakeTaskBill
     */
    StocktakeTaskBill initStockLogDetails(String billId);

    /**
     * 作废盘点单
     * @param billId  单据id
     * @return 有成功失败的作废书格数
     */
    ApiResponse<Object> delStockBill(String billId);

    /**
     * 根据billId查询盘点明细
     * @param billId  单据id
     * @return 分页对象
     */
    Page<Map<String, Object>> initStockTaskDetails(String billId,Pageable pageable);

    /**
     * 查询指定盘点任务详细情况
     * @param billId 单据id
     * @return 实体集合
     */
    List<Map<String, Object>> findDetailsAllByBillId(String billId);

    /**
     * nextExecute进度
     * @param stockBill 盘点单号
     * @param gridCode 书格编号
     * @return T F
     */
    String getProgressByStockBillAndGridCode(String stockBill, String gridCode);

    /**
     * 按单据中止
     * @param billId 单据id
     * @return string
     */
    ApiResponse<Object> stopStockBill(String billId);
    /**
     * 获取供盘点任务使用的最新书单编号
     * @return 书单编号
     */
    String getNewBillNo();

    /**
     * 按单据，查询已经盘点的书格数量
     * @param regionId    库区id
     * @param shelfId     书架id
     * @param toward      书架朝向
     * @param gridShelf   书格/书架编号
     * @param gridId      书格id
     * @return Integer    已经盘点的书格数
     */
    Integer getStockGirdNum(String regionId, String shelfId, Integer toward, String gridShelf, String gridId);

    /**
     * 按单据，查询未盘点的书格数量数量
     * @param regionId    库区id
     * @param shelfId     书架id
     * @param toward      书架朝向
     * @param gridShelf   书格/书架编号
     * @param gridId      书格id
     * @return Integer    未盘点的书格数
     */
    Integer getTotalGirdNum(String regionId, String shelfId, Integer toward, String gridShelf, String gridId);

    /**
     * 新建盘点单
     * @param stocktakeBillParam  要新建的单据参数
     */
    Object createBill(StocktakeBillDTO stocktakeBillParam);

    /**
     * 移动或者合并单据
     * @param moveBillDTO 移动或者合并参数
     * @return 处理结果
     */
    ApiResponse<Object> moveBill(MoveBillDTO moveBillDTO);

    /**
     * 批量矫正指定书格入账明细。
     * @return Integer    错误数量
     */
    Object setCorrection(MoveBillDTO input);

    /**
     * 倾斜提示（返回放错提示-概率分析）
     * @param floorId  楼层id
     * @return 分页对象
     */
    Page<Map<String, Object>> initErrorProbaDesc(String floorId, String regionId, Pageable pageable);

    /**
     * 导出倾斜提示（返回放错提示-概率分析）
     * @param floorId  楼层id
     * @param regionId 库区id
     * @return List<Map<String, Object>>
     */
    List<Map<String, Object>> exportErrorProbaDesc(String floorId, String regionId);

    /**
     * 倾斜提示（返回建议摆正的书格集合）
     * @param floorId   楼层id
     * @param orderType 排序方式
     * @return List<Map<String, Object>>
     */
    List<Map<String, Object>> initSuggestTilting(String floorId, String regionId, Integer orderType);

    /**
     * 分页查询上下架记录
     * @param udType    类型
     * @param udWay     方式
     * @param search    检索词
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param pageable  分页对象
     * @return 分页对象
     */
    Page<Map<String, Object>> initUpDownShelfLog(Integer udType, Integer udWay, String search, String startTime, String endTime, Pageable pageable);

    /**
     * 导出上下架记录
     * @param udType    类型
     * @param udWay     方式
     * @param search    检索词
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return list数据
     */
    List<Map<String, Object>> exportUpDownShelfLog(Integer udType, Integer udWay, String search, String startTime, String endTime);

    /**
     * 初始化设置
     * @return 前端数据集合
     */
    Map<String, Object> initSetting();

    /**
     * 编辑设置
     * @param settingDTO 参数值
     */
    void editSetting(StocktakeSettingDTO settingDTO);

    /**
     * 请求AI状态
     * @param ip 地址
     * @return String
     */
    String AITerminalStatusQuery(String ip);

    /**
     * 根据billId查询盘点书格信息
     * @param billId    单据id
     * @param shelfId   书架id
     * @param gridShelf 书格或者书架的编号
     * @param toward    书架朝向
     * @return list数据
     */
    JSONObject showByBillIdAndShelfIdAndGridShelf(String billId, String shelfId, String gridShelf, Integer toward);

    /**
     * 根据billId导出盘点书格信息
     * @param floorId   楼层id
     * @param regionId  库区id
     * @param shelfId   书架id
     * @param gridRow   书格排号
     * @param toward    书架朝向
     * @param gridShelf 书格或者书架的编号
     * @return list数据
     */
    List<Map<String, Object>> exportStockCheck(String floorId, String regionId, String shelfId, String gridRow, Integer toward, String gridShelf);

    /**
     * 根据billId和shelfId导出盘点详情数据(实际书籍盘点情况)
     * @param shelfId   书架id
     * @param gridRow   书格排号
     * @param toward    书架朝向
     * @param gridShelf 书格或者书架的编号
     * @return list数据
     */
    List<Map<String, Object>> exportStockDetailsCheck(String shelfId, String gridRow, Integer toward, String gridShelf);

    /**
     * 新增单据盘点与自定义books_bill
     * @param gridId 书格id
     * @return StocktakeTaskBill
     */
    StocktakeTaskBill getNewBillByGridId(String gridId);
}
