/*
 * Exposes POST endpoints under /api/es that call ESService to bulk-sync books not yet synced, look
 * a book up by id, or delete one by id. Each result is wrapped in ApiResponse.success.
 */
package com.norteMex.modules.bookstore.controller;

import com.norteMex.annotation.Log;
import com.norteMex.modules.bookstore.service.ESService;
import com.norteMex.utils.ApiResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "es图书数据管理")
@RequestMapping("/api/es")
@RequiredArgsConstructor
public class ESController {

    private final ESService esService;

    @Log("批量同步未同步图书")
    @ApiOperation("批量同步未同步图书")
    @PostMapping("/syncBatchBookBasice")
    public ApiResponse<Object> syncBatchBookBasice(){
        // Takes no input; the service decides which books to sync.
        return ApiResponse.success(esService.syncBatchBookBasice());
    }

    @ApiOperation("根据id查看es数据")
    @PostMapping("/findEsBookBasiceById")
    public ApiResponse<Object> findEsBookBasiceById(String id){
        return ApiResponse.success(esService.findBookById(id));
    }

    @Log("根据id删除es数据")
    @ApiOperation("根据id删除es数据")
    @PostMapping("/delEsBookBasice")
    public ApiResponse<Object> delEsBookBasice(String id){
        return ApiResponse.success(esService.delBook(id));
    }
}
