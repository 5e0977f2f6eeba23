/*
 * Stores and serves images through FileUploader buckets. An upload saves the file under a new
 * random UUID in "isbnimg" or "library" and returns that UUID as its handle. The first getImg
 * streams one image back, choosing the bucket by imgType, and the second, mapped to /uploadImgs,
 * sends several images from "library" as one zip built in memory. Both getImg methods answer
 * anonymous GET requests.
 */
package com.norteMex.modules.device.controller;

import com.norteMex.annotaion.rest.AnonymousGetMapping;
import com.norteMex.utils.ApiResponse;
import com.norteMex.utils.FileUploader;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@Api(tags = "文件管理")
@RequestMapping("/api/fileRelevant")
public class FileController {

    /**
     * This bucket holds the uploadOtherImg uploads and is the source for the zip download, and it
     * is the same name getImg picks for imgType 1.
     */
    private String bucketName = "library";

    @ApiOperation("上传图片")
    @PostMapping("/uploadBookImg")
    public ApiResponse<Object> uploadBookImg(@Validated @RequestParam("file") MultipartFile file) {
        // A fresh UUID per call gives repeated uploads of the same file distinct names; the client
        // must keep the returned id in order to fetch the image later.
        String fileNameUUID = UUID.randomUUID().toString();
        try {
            // Every upload is stored with the generic binary content type, whatever the file
            // really is.
            FileUploader.addImage("isbnimg", fileNameUUID, file.getInputStream(), "application/octet-stream");
            return ApiResponse.success(fileNameUUID);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading or storing the file returns code 500 with the message
            // "读取文件流失败" (failed to read the file stream).
            return ApiResponse.error(500,"读取文件流失败");
        }
    }

    @ApiOperation("上传图片")
    @PostMapping("/uploadOtherImg")
    public ApiResponse<Object> uploadOtherImg(@Validated @RequestParam("file") MultipartFile file) {
        String fileNameUUID = UUID.randomUUID().toString();
        try {
            FileUploader.addImage(bucketName, fileNameUUID, file.getInputStream(), "application/octet-stream");
            return ApiResponse.success(fileNameUUID);
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResponse.error(500,"读取文件流失败");
        }
    }

    @ApiOperation("获取图片")
    @AnonymousGetMapping("/getImg")
    public String getImg(HttpServletResponse response, String imgId, Integer imgType) {
        // Only imgType 1 selects "library"; any other value, or none, selects "isbnimg".
        String bucketName1 = Objects.equals(imgType, 1)?"library":"isbnimg";
        // When no data comes back, nothing is written to the response and only the fallback string
        // is returned.
        byte[] data = FileUploader.getImage(bucketName1, imgId);
        if (null != data) {
            InputStream inputStream = new ByteArrayInputStream(data);
            OutputStream out = null;
            try {
                out = response.getOutputStream();
                int len = 0;
                // The copy runs in 1024-byte chunks: 2500 bytes go out as 1024, 1024 and then 452.
                byte[] b = new byte[1024];
                while ((len = inputStream.read(b)) != -1) {
                    out.write(b, 0, len);
                }
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The output stream is closed in finally, whether or not the copy succeeded.
                try {
                    if (out!=null){
                        out.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The same path string is returned in every case, including after image bytes were
        // streamed.
        return "~@/assets/images/cover-bg.png";
    }

    /**
     * @Description:下载文件
     */
    @ApiOperation("下载桶图片")
    @AnonymousGetMapping("/uploadImgs")
    public String getImg(HttpServletResponse response,@RequestParam List<String> imgIds ) throws IOException {
        // The zip for all requested ids is assembled in memory before anything is written to the
        // response.
        ByteArrayOutputStream baos = FileUploader.zipImages(bucketName,imgIds);
        //把数据写入response输出流
        OutputStream out = response.getOutputStream();
        // writeTo copies the whole buffered zip into the response at once.
        baos.writeTo(out);
        baos.close();
        out.close();
        // "ok" is returned only after both streams are closed; an IOException is thrown out of the
        // method instead.
        return "ok";
    }
}
