/*
 * Wraps a MinIO client for storing, fetching, zipping and listing objects in buckets. Spring
 * creates the component from the minio properties, and its constructor fills static fields. The
 * static methods therefore work only after the Spring context has built this bean. The HTTP client
 * uses long timeouts and a pool that keeps no idle connection. Read errors are not thrown:
 * getImage returns null, and getImageUrls returns whatever URLs it gathered before the failure.
 */
package com.norteMex.utils;

import com.norteMex.modules.system.vo.SizeEnum;
import io.minio.GetObjectArgs;
import io.minio.ListObjectsArgs;
import io.minio.MinioClient;
import io.minio.PutObjectArgs;
import io.minio.Result;
import io.minio.http.HttpUtils;
import io.minio.messages.Item;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * MinIO对象存储
 */
@Component
public class FileUploader {

    private static MinioClient minioClient;
    private static String endpoint;

    public FileUploader(@Value("${minio.endpoint}") String endpoint, @Value("${minio.access-key}") String accessKey,
                        @Value("${minio.secret-key}") String secretKey) {
        FileUploader.endpoint = endpoint;
        // 服务端可能已关闭空闲连接，故不复用空闲连接，避免上传读到断开的连接
        OkHttpClient httpClient = HttpUtils.newDefaultHttpClient(300000, 300000, 300000).newBuilder()
                .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS)).build();
        FileUploader.minioClient = MinioClient.builder().endpoint(endpoint).credentials(accessKey, secretKey).region("us-east-1")
                .httpClient(httpClient).build();
    }

    /**
     * 上传图片
     */
    public static boolean addImage(String bucketName, String objectName, InputStream stream, String contentType) throws Exception {
        // A size of -1 means the length is unknown, so the client uploads in parts of ten
        // SizeEnum.MB units.
        minioClient.putObject(PutObjectArgs.builder().bucket(bucketName).object(objectName)
                .stream(stream, -1, 10 * SizeEnum.MB.getSize()).contentType(contentType).build());
        // Failures surface as exceptions, so the method never returns false.
        return true;
    }

    /**
     * 获取图片，不存在时返回null
     */
    public static byte[] getImage(String bucketName, String objectName) {
        // Any failure, including a missing object or bucket, yields null. The whole object is read
        // into memory.
        try (InputStream in = minioClient.getObject(GetObjectArgs.builder().bucket(bucketName).object(objectName).build())) {
            return in.readAllBytes();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 下载多张图片，打包为zip
     */
    public static ByteArrayOutputStream zipImages(String bucketName, List<String> objectNames) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(baos)) {
            // The LinkedHashSet drops duplicate names while keeping their order, because a second
            // zip entry with the same name would make putNextEntry throw. Objects that cannot be
            // read are skipped, so the archive may hold fewer entries than were requested.
            for (String objectName : new LinkedHashSet<>(objectNames)) {
                byte[] data = getImage(bucketName, objectName);
                if (data != null) {
                    zip.putNextEntry(new ZipEntry(objectName));
                    zip.write(data);
                    zip.closeEntry();
                }
            }
        }
        // The stream is returned after the try block, so closing the zip has already written its
        // central directory.
        return baos;
    }

    /**
     * 前缀下所有图片的访问地址
     */
    public static List<String> getImageUrls(String bucketName, String prefix) {
        List<String> urls = new ArrayList<>();
        try {
            for (Result<Item> result : minioClient.listObjects(ListObjectsArgs.builder().bucket(bucketName).prefix(prefix).recursive(true).build())) {
                // The URLs are plain paths, not presigned ones. For example, bucket img with
                // object a/b.png gives the endpoint followed by /img/a/b.png.
                urls.add(endpoint + "/" + bucketName + "/" + result.get().objectName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urls;
    }
}
