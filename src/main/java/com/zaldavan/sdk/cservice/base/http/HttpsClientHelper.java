/*
 * Mirrors the GET and POST entry points of HttpClientHelper, but builds each request on
 * HttpsClient, whose builder is given a host name before the URL. The private httpSend overloads
 * set POST when asked, attach the body, the optional user agent and encoding type, and, in one
 * overload, the caller's headers. They then return the client's response. Exceptions propagate to
 * the caller.
 */
package com.zaldavan.sdk.cservice.base.http;

import android.text.TextUtils;

import java.util.Map;

public class HttpsClientHelper {
    /*
     * HttpGet
     */
    public static HttpResponse httpGet(String url, String agent) throws Exception {
        return httpSend("get", url, null, agent, null);
    }

    /*
     * HttpPost
     */

    public static HttpResponse httpPost(String url, Map<String, String> params, String agent) throws Exception {
        return httpSend("post", url, params, agent, null);
    }

    private static HttpResponse httpSend(String method, String url, Map<String, String> params, String agent
            , String enctyType) throws Exception {
        // Each call builds a new client, so no settings carry over from one request to the next.
        HttpsClient httpClient = HttpsClient.builder().setmHostName("").setUrl(url);

        if (method.equals("post")) {
            // The method constant comes from HttpClient, not HttpsClient, and is set only when
            // method is exactly "post".
            httpClient.setRequestMethod(HttpClient.METHOD_POST);
        }

        httpClient.setRequestBody(params);

        if (!TextUtils.isEmpty(agent)) {
            httpClient.setUserAgent(agent);
        }

        // Null or empty encoding type leaves the client's own setting in place.
        if (!TextUtils.isEmpty(enctyType)) {
            httpClient.setEnctyType(enctyType);
        }
        return httpClient.request();
    }

    /**
     * Variant that also takes headers.
     */
    private static HttpResponse httpSend(String method, String url, Map<String, String> params, Map<String, String> headers,
                                         String agent, String enctyType) throws Exception {

        HttpsClient httpClient = HttpsClient.builder().setmHostName("").setUrl(url);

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


        // A null or empty header map adds no headers; otherwise each entry is set on the client in
        // map iteration order.
        if (headers != null && headers.size() != 0) {

            for (Map.Entry<String, String> entry : headers.entrySet()) {

                httpClient.setRequestHeader(entry.getKey(), entry.getValue());

            }
        }
        return httpClient.request();
    }

}
