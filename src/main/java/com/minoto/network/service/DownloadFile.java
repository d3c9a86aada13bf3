/*
 * Downloads a resource URL to a local file path. sync() is overridden to request a raw
 * ResponseBody instead of a String. It streams the body into a temporary file beside the target,
 * then renames that file onto the target path. Failures become a BaseServiceApiException carrying
 * one of the RESULT_CODE constants, are reported to analytics and are rethrown. callService is
 * never reached because sync() supplies its own service callback, while async() from the base
 * class still wraps this sync().
 */
package com.minoto.network.service;

import com.minoto.common.utils.StreamUtils;
import com.minoto.network.ApiRequest;
import com.minoto.network.ApiResponse;
import com.minoto.network.exception.BaseServiceApiException;
import com.minoto.network.util.HostConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class DownloadFile extends BaseServiceApi<DownloadFile.Service, DownloadFile.Result>
{

    /**
     * Codes carried by the BaseServiceApiException this class throws; code 1 covers any failure
     * while opening or copying the stream.
     */
    public static final int RESULT_CODE_ERROR_UNKNOWN = 1; // 未知错误

    public static final int RESULT_CODE_ERROR_NULL_RESPONSE = 2; // 服务器资源存在问题

    public static final int RESULT_CODE_ERROR_HTTP_READ_DATA = 3; // 读取本地资源存在问题

    public static final int RESULT_CODE_ERROR_HTTP_RENAME_FILE = 4; // 重命名本地文件失败

    public static final int RESULT_CODE_ERROR_HTTP_NOT_SUCCESSFUL = 5; // 服务器返回响应没有被确认接收

    private final String mResourceUrl;
    private final String mFilePath;
    private final String mCookies;

    public DownloadFile(String mResourceUrl, String mFilePath)
    {
        this(mResourceUrl, mFilePath, "");
    }

    public DownloadFile(String mResourceUrl, String mFilePath, String cookies)
    {
        super(DownloadFile.Service.class, Result.class, false);
        this.mResourceUrl = mResourceUrl;
        this.mFilePath = mFilePath;
        this.mCookies = cookies;
    }

    /**
     * Replaces the base flow: always the CDN host, with no session or common parameters, and no
     * BaseResult checks.
     */
    @Override
    public Result sync() throws Exception
    {

        ServiceApiAnalytics analytics = new ServiceApiAnalytics(DownloadFile.Service.class);
        analytics.onStart();

        ApiRequest.Builder<DownloadFile.Service, ResponseBody> builder = new ApiRequest.Builder<>();

        builder.setServiceClass(DownloadFile.Service.class);
        builder.setPath(HostConfig.getCdnHost());
        // The cookies string is handed to the request as its auth token.
        builder.setAuthToken(mCookies);
        // The full resource URL goes through @Url, which overrides the base host path for this
        // call.
        builder.setService((DownloadFile.Service service) -> service.call(DownloadFile.this.mResourceUrl));

        try {
            ApiRequest<DownloadFile.Service, ResponseBody> request = builder.build();
            ApiResponse<ResponseBody> response = request.execute();

            // A response not marked successful fails with code 5 before its body is read.
            if (!response.success) {
                throw new BaseServiceApiException(RESULT_CODE_ERROR_HTTP_NOT_SUCCESSFUL, "response is not successful");
            }

            DownloadFile.Result downloadResult = this.parseResponse(response.getData());
            analytics.onSuccess();
            return downloadResult;
        } catch (Exception e) {
            analytics.onError(e);
            throw e;
        }
    }

    @Override
    protected Call<String> callService(DownloadFile.Service service)
    {
        throw new RuntimeException("Should not reach this line");
    }

    /**
     * Checks run in order: a missing temp file gives code 3, a failed rename gives code 4, and a
     * target missing after the rename gives code 3.
     */
    private DownloadFile.Result parseResponse(ResponseBody body) throws BaseServiceApiException
    {
        File data = this.downloadFromWeb(body);
        if (data != null && data.exists()) {
            File file = new File(this.mFilePath);
            // renameTo reports failure by returning false rather than throwing, so its result
            // decides between success and code 4.
            if (data.renameTo(file)) {
                if (file.exists()) {
                    return new Result(file);
                }
                throw new BaseServiceApiException(RESULT_CODE_ERROR_HTTP_READ_DATA, "Resource file not exists");
            }
            throw new BaseServiceApiException(RESULT_CODE_ERROR_HTTP_RENAME_FILE, "Rename file failed");
        }
        throw new BaseServiceApiException(RESULT_CODE_ERROR_HTTP_READ_DATA, "Temp file does not exists");
    }


    private File downloadFromWeb(ResponseBody body) throws BaseServiceApiException
    {
        File tempFile;
        OutputStream outputStream = null;
        InputStream inputStream = null;

        try {
            if (body != null) {
                inputStream = body.byteStream();
            }

            if (inputStream == null) {
                // Thrown when there is no body or the body gives no stream.
                throw new BaseServiceApiException(RESULT_CODE_ERROR_NULL_RESPONSE, "response is null");
            }

            // 将数据写入本地文件
            String name = UUID.randomUUID().toString();
            // The temp name is the target path with a random UUID appended, so the temp file sits
            // in the target's directory; for example, /x/a.jpg becomes /x/a.jpg followed by the
            // UUID.
            String tempFilePath = this.mFilePath + name;
            tempFile = new File(tempFilePath);
            // The parent directory is created first so the FileOutputStream can open the file.
            this.ensureParentDir(tempFile);
            if (tempFile.exists()) {
                tempFile.delete();
            }
            outputStream = new FileOutputStream(tempFile);
            byte[] data = new byte[4096];
            int count;
            // Writes only count bytes each time, because a read may fill just part of the
            // 4096-byte buffer.
            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }
        } catch (Throwable e) {
            // Any failure here is rewrapped with code 1 and the original message appended.
            throw new BaseServiceApiException(RESULT_CODE_ERROR_UNKNOWN, "Resource download failed:" + e.getMessage());
        } finally {
            // Both streams are closed in finally, on success and on failure alike.
            StreamUtils.closeQuietly(outputStream);
            StreamUtils.closeQuietly(inputStream);
        }

        // tempFile is assigned whenever the try completes, since every failure path throws.
        return tempFile;
    }

    private File ensureParentDir(File file)
    {
        // The result of mkdirs is not checked; if it fails, opening the output stream fails and is
        // reported with code 1.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return parent;
    }

    interface Service
    {

        @GET
        Call<ResponseBody> call(@Url String resourceUrl);
    }

    /**
     * Holds the final file at the requested path once the rename has succeeded.
     */
    public static class Result extends BaseResult
    {
        public final File data;

        Result(File data)
        {
            this.data = data;
        }
    }
}
