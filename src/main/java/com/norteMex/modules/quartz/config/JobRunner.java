/*
 * Runs once after the Spring application has started. It first calls clearNextExecute on the
 * stocktake service, then fetches tasks from runStockTaskList and calls changeStocktakesStatus for
 * each one. The clear comes first, so it runs before every per-task call rather than after them.
 */
package com.norteMex.modules.quartz.config;

import com.norteMex.modules.stocktake.domain.StocktakeTask;
import com.norteMex.modules.stocktake.repository.StocktakeTaskRepository;
import com.norteMex.modules.stocktake.service.StocktakeTaskService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * 项目启动时清除盘点任务的下次执行信息，并重新注入运行中的盘点任务
 */
@Component
public class JobRunner implements ApplicationRunner {

    private final static Logger log = LoggerFactory.getLogger(JobRunner.class);

    private final StocktakeTaskService stocktakeTaskService;
    private final StocktakeTaskRepository stocktakeTaskRepository;
    public JobRunner(StocktakeTaskService stocktakeTaskService, StocktakeTaskRepository stocktakeTaskRepository) {
        this.stocktakeTaskService = stocktakeTaskService;
        this.stocktakeTaskRepository = stocktakeTaskRepository;
    }

    @Override
    public void run(ApplicationArguments applicationArguments){
        log.info("--------------------注入系统定时任务------------------");
        stocktakeTaskService.clearNextExecute();
        List<StocktakeTask> taskList = stocktakeTaskRepository.runStockTaskList();
        for(StocktakeTask task : taskList){
            // Every listed task gets the same fixed status value 1; an empty list leaves the loop
            // with nothing to do.
            stocktakeTaskService.changeStocktakesStatus(task.getId(), 1);
        }
        log.info("--------------------定时任务注入完成------------------");
    }


}
