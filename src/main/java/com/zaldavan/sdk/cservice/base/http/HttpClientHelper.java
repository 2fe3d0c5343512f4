/*
 * Wraps single HTTP calls for the SDK. The public GET, POST and upload methods each configure a
 * fresh HttpClient from its builder and return its HttpResponse. The download path instead opens
 * its own HttpURLConnection and streams the body to a local file. The two private httpSend
 * overloads hold the shared setup: request method, body, optional user agent and encoding type,
 * and, for one of them, the caller's headers. Exceptions from HttpClient propagate to callers,
 * while the download reports its outcome through its listener and the log.
 */
package com.zaldavan.sdk.cservice.base.http;

import android.text.TextUtils;

import com.zaldavan.sdk.cservice.base.utils.LogUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * http请求工具类
 *
 */
public class HttpClientHelper {
    /**
     * 上传文件连接超时时间
     */
    private static int UPLOAD_TIMEOUT = 1000 * 120;

    /**
     * 下载回调
     */
    public interface DownLoadListener {
        /**
         * Receives a LocalMedia whose path is the saved file and whose MIME type is set to
         * video/mp4 whatever was downloaded.
         */
        void onSuccess(LocalMedia localMedia);

        /**
         * Receives a message carrying either the non-200 status code or the exception message.
         */
        void onFail(String msg);

    }


    /**
     * 下载文件
     *
     * @param url       文件下载路劲
     * @param file_save 文件保存路径
     * @param listener  下载回调
     */

    private static void downloadFile(String url, String file_save, DownLoadListener listener) {
        // Any Exception, from a malformed URL to an I/O error while writing, is caught and turned
        // into an onFail call plus an info log, so the method does not throw it.
        try {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            // Connect and read each time out after 5 seconds; a longer stall between reads ends in
            // the catch block.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.setUseCaches(true);
            // post请求
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            // 在头中定义Connection为Keep-Alive
            conn.addRequestProperty("Connection", "Keep-Alive");
            conn.connect();
            // Only status 200 writes the file; any other code, including other 2xx codes, goes to
            // onFail without touching the file.
            if (conn.getResponseCode() == 200) {
                File file = new File(file_save);
                // Opening the stream creates or truncates the file at file_save before any byte is
                // read.
                FileOutputStream os = new FileOutputStream(file);
                // Copies in 1024-byte chunks; read returns -1 only at end of stream, and a read
                // may return fewer bytes than the buffer holds, hence write(b, 0, length).
                byte[] b = new byte[1024];
                int length;
                try {
                    InputStream is = conn.getInputStream();
                    while ((length = is.read(b)) != -1) {
                        os.write(b, 0, length);
                    }
                } finally {
                    // Closes the output stream even when reading throws, before the exception
                    // reaches the outer catch.
                    os.close();
                }
                // The listener is optional; with null the file is still written.
                if (listener != null) {
                    LocalMedia info = new LocalMedia();
                    info.setPath(file_save);
                    info.setMimeType("video/mp4");
                    listener.onSuccess(info);
                }
                conn.disconnect();
            } else {
                String error = "fail in download video, error : " + conn.getResponseCode();
                if (listener != null) {
                    listener.onFail(error);
                }
                LogUtils.i(error);
            }

        } catch (Exception e) {
            String error = "has error in download video " + e.getMessage();
            if (listener != null) {
                listener.onFail(error);
            }
            LogUtils.i(error);
        }

    }


    /**
     * POST 文件下载
     *
     * @param url       文件下载路径
     * @param file_save 文件保存路径
     * @param listener  下载回调
     * @throws Exception
     */
    public static void httpDownLoad(String url, String file_save, DownLoadListener listener) throws Exception {
        // Delegates directly; although declared to throw, downloadFile catches exceptions itself.
        downloadFile(url, file_save, listener);
    }





    /*
     * HttpGet
     */
    public static HttpResponse httpGet(String url, String agent) throws Exception {
        // Method "get" is not mapped to any setter in httpSend, so HttpClient's own default method
        // applies, and params and encoding type are null.
        return httpSend("get", url, null, agent, null);
    }


    /*
     * HttpPost
     */

    public static HttpResponse httpPost(String url, Map<String, String> params, String agent) throws Exception {
        // Method "post" makes httpSend set METHOD_POST and send params as the body.
        return httpSend("post", url, params, agent, null);
    }

    /*
     * HttpUpload
     */
    public static HttpResponse httpUpload(String url, Map<String, String> params, List<String> filePaths) throws Exception {

        // Upload builds its own client instead of using httpSend: no request method or user agent
        // is set, caching is off, and both timeouts use UPLOAD_TIMEOUT before requestUpload sends
        // params and the listed files.
        HttpClient httpClient =
                HttpClient.builder()
                        .setUrl(url);
        httpClient.setConnectTimeout(UPLOAD_TIMEOUT);
        httpClient.setReadTimeout(UPLOAD_TIMEOUT);
        httpClient.setUseCaches(false);
        return httpClient.requestUpload(params, filePaths);
    }

    public static HttpResponse httpPost(String url, Map<String, String> params, Map<String, String> headers,
                                        String agent, String enctyType) throws Exception {

        // This overload reaches the httpSend variant that also copies caller headers.
        return httpSend("post", url, params, headers, agent, enctyType);
    }

    private static HttpResponse httpSend(String method, String url, Map<String, String> params, String agent
            , String enctyType) throws Exception {


        HttpClient httpClient = HttpClient.builder()
                .setUrl(url);

        // Only the exact lowercase string "post" switches to METHOD_POST; any other value keeps
        // the client's default method.
        if (method.equals("post")) {
            httpClient.setRequestMethod(HttpClient.METHOD_POST);
        }

        httpClient.setRequestBody(params);

        // A null or empty agent or encoding type is skipped, so the client keeps its own setting.
        if (!TextUtils.isEmpty(agent)) {
            httpClient.setUserAgent(agent);
        }

        if (!TextUtils.isEmpty(enctyType)) {
            httpClient.setEnctyType(enctyType);
        }

        return httpClient.request();
    }

    private static HttpResponse httpSend(String method, String url, Map<String, String> params, Map<String, String> headers,
                                         String agent, String enctyType) throws Exception {

        HttpClient httpClient = HttpClient.builder()
                .setUrl(url);

        if (method.equals("post")) {
            httpClient.setRequestMethod(HttpClient.METHOD_POST);
        }

        httpClient.setRequestBody(params);

        if (!TextUtils.isEmpty(agent)) {
            httpClient.setUserAgent(agent);
        }

        if (!TextUtils.isEmpty(enctyType)) {
            httpClient.setEnctyType(enctyType);
        }

        // Headers are applied one by one after the other settings; a null or empty map adds none.
        if (headers != null && headers.size() != 0) {
            Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                httpClient.setRequestHeader(entry.getKey(), entry.getValue());
            }
        }
        return httpClient.request();
    }
}
