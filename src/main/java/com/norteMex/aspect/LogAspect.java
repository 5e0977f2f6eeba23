/*
 * Wraps each method that carries the Log annotation, times the call and saves one sys_log row per
 * call. The arguments are serialized to JSON before the call runs. Save then fills in the
 * description, method name, username and client IP, and persists the row through the repository. A
 * normal return gives an INFO row; any throwable gives an ERROR row with the stack trace, and the
 * same throwable is then rethrown.
 */
package com.norteMex.aspect;

import cn.hutool.json.JSONUtil;

import com.norteMex.domain.Log;
import com.norteMex.repository.LogRepository;
import com.norteMex.utils.SecurityUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;

/**
 * 记录 @Log 接口的操作日志（INFO）与报错日志（ERROR）
 */
@Aspect
@Component
public class LogAspect {

    private final LogRepository logRepository;

    public LogAspect(LogRepository logRepository) {
        this.logRepository = logRepository;
    }

    @Around("@annotation(com.norteMex.annotation.Log)")
    public Object logAround(ProceedingJoinPoint joinPoint) throws Throwable {
        long start = System.currentTimeMillis();
        // Servlet requests, responses and uploaded files are dropped before JSON serialization, so
        // only plain arguments are recorded; for example, args (request, 5, "x") become [5,"x"].
        String params = JSONUtil.toJsonStr(Arrays.stream(joinPoint.getArgs())
                .filter(arg -> !(arg instanceof ServletRequest || arg instanceof ServletResponse || arg instanceof MultipartFile))
                .collect(Collectors.toList()));
        try {
            Object result = joinPoint.proceed();
            // The elapsed time is taken after proceed returns, so it covers the target method but
            // not the save.
            save(joinPoint, params, new Log("INFO", System.currentTimeMillis() - start));
            return result;
        } catch (Throwable e) {
            Log log = new Log("ERROR", System.currentTimeMillis() - start);
            StringWriter detail = new StringWriter();
            e.printStackTrace(new PrintWriter(detail));
            // The printed stack trace is stored as UTF-8 bytes in the blob column.
            log.setExceptionDetail(detail.toString().getBytes(StandardCharsets.UTF_8));
            save(joinPoint, params, log);
            // Rethrowing leaves the caller's exception handling unchanged; the aspect only records
            // the failure.
            throw e;
        }
    }

    private void save(ProceedingJoinPoint joinPoint, String params, Log log) {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        // The annotation is read from the resolved method so that its value becomes the
        // description; the empty default gives an empty description.
        log.setDescription(signature.getMethod().getAnnotation(com.norteMex.annotation.Log.class).value());
        log.setMethod(signature.getDeclaringTypeName() + "." + signature.getName() + "()");
        log.setParams(params);
        log.setUsername(SecurityUtils.getCurrentUsername());
        // Request attributes are null outside a web request thread, and in that case the IP stays
        // unset.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (attributes != null) {
            log.setRequestIp(attributes.getRequest().getRemoteAddr());
        }
        logRepository.save(log);
    }
}
