/*
 * Runs SDK HTTP requests on HttpThread and reports results through HttpCallback. Each public
 * method hands a RunWrapper-wrapped task to HttpThread and calls HttpClientHelper. Status 200 is
 * passed to onResponseSuccess with the body; anything else goes to onResponedFail with the status
 * or a negative code. When a POST fails with UnknownHostException while the network is up,
 * retryRequestByHttpDns asks HttpDnsManager for addresses of the configured domain.
 * doRequestByHttpAfterDnsGot then tries them in order, recursing to the next address after each
 * thrown error until a limit is reached.
 */
package com.zaldavan.sdk.cservice.request;

import android.text.TextUtils;

import com.zaldavan.sdk.cservice.base.http.HttpClientHelper;
import com.zaldavan.sdk.cservice.base.http.HttpResponse;
import com.zaldavan.sdk.cservice.base.http.HttpsClientHelper;
import com.zaldavan.sdk.cservice.base.utils.LogUtils;
import com.zaldavan.sdk.cservice.base.utils.NetUtils;
import com.zaldavan.sdk.cservice.base.utils.Utils;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class HttpRequest {
    public static void requestUploadByPost(final String url, final Map<String, String> params,
                                           final List<String> files,
                                           final HttpCallback<String> callback) {
        // The work runs through HttpThread.execute, and results are delivered only through
        // callback.
        HttpThread.execute(new RunWrapper(new Runnable() {

            @Override
            public void run() {
                try {
                    // result stays null unless the code is 200, so the non-200 log line prints
                    // null.
                    String result = null;
                    HttpResponse response =
                            HttpClientHelper.httpUpload(url, params, files);
                    int responseCode = response.getResponseCode();
                    if (responseCode == 200) {
                        result = response.getBody();
                        LogUtils.i("requestUploadByPost: code " + responseCode + " result :" + result);

                    } else {
                        LogUtils.i("requestUploadByPost: code " + responseCode + " result :" + result);
                    }

                    // callback may be null, in which case the outcome is only logged.
                    if (callback != null) {

                        if (200 == responseCode) {

                            callback.onResponseSuccess(result);

                        } else {

                            // Non-200 statuses are passed as the state code, with an exception
                            // that names the URL.
                            callback.onResponedFail(new Exception("Url is:" + url), responseCode);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (callback != null) {
                        // Every thrown error here, including one raised inside the callback, is
                        // reported with -102. Unlike requestHttpByPost, there is no
                        // network-availability check.
                        callback.onResponedFail(e, -102);
                    }
                }
            }
        }));
    }

    public static void requestHttpByPost(final String url, final Map<String, String> params,
                                         final HttpCallback<String> callback) {

        HttpThread.execute(new RunWrapper(new Runnable() {

            @Override
            public void run() {
                String result = null;
                int responseCode;
                String body;
                // Only the network call sits in this try, so an exception thrown later by the
                // callback is not handled by these catch blocks.
                try {
                    HttpResponse response =
                            HttpClientHelper.httpPost(url, params, null);
                    responseCode = response.getResponseCode();
                    body = response.getBody();
                } catch (UnknownHostException e) {
                    // An unknown host with a Context present and the network reported available is
                    // treated as a DNS failure and retried through HttpDnsManager. Otherwise a
                    // non-null callback gets -104. The retry path calls callback without a null
                    // check, so that path needs a non-null callback.
                    if (GlobalData.getContext() != null && NetUtils.isNetworkAvailable(GlobalData.getContext())) {
                        retryRequestByHttpDns(url, params, callback, e);
                    } else if (callback != null) {
                        callback.onResponedFail(e, -104);
                    }
                    // The return is required because responseCode and body are unassigned on this
                    // path.
                    return;
                } catch (Throwable e) {
                    if (callback != null) {
                        // -104 is chosen only when a Context exists and reports no network; a
                        // missing Context falls through to -102. For example, a socket timeout on
                        // a working connection gives -102.
                        if (GlobalData.getContext() != null && !NetUtils.isNetworkAvailable(GlobalData.getContext())) {
                            callback.onResponedFail(e, -104);
                        } else {
                            callback.onResponedFail(e, -102);
                        }
                    }
                    return;
                }

                if (responseCode == 200) {
                    result = body;
                }

                if (callback != null) {
                    if (200 == responseCode) {

                        callback.onResponseSuccess(result);

                    } else {

                        callback.onResponedFail(new Exception("Url is:" + url), responseCode);
                    }
                }

            }
        }));
    }

    /**
     * Fetches client DNS addresses from HttpDnsManager, then starts the address walk at index 0
     * for the configured domain. callback must be non-null, since every branch calls it directly.
     */
    private static void retryRequestByHttpDns(final String url, final Map<String, String> params,
                                              final HttpCallback<String> callback, final Exception exception) {

        // Mapping servers are registered only while HttpDnsManager reports no URL domain.
        if (TextUtils.isEmpty(HttpDnsManager.getUrlDomain())) {
            HttpDnsManager.addDnsMappingServers("", "");
        }

        HttpDnsManager.callForClientDnsIp(new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String data) {
                try {

                    String urlDomain = HttpDnsManager.getUrlDomain();

                    if (!TextUtils.isEmpty(urlDomain)) {

                        // The address list for the domain comes from Utils.getShuffleList. A null
                        // or empty result ends the retry with -1 and the original exception's
                        // message.
                        ArrayList<String> dnsList = Utils.getShuffleList(HttpDnsManager.getDnsMap().get(urlDomain));

                        if (dnsList == null || dnsList.isEmpty()) {

                            callback.onResponedFail(new Exception("HttpRequest has error: " + exception.getMessage()), -1);

                            return;
                        }

                        // Starting at index 0 needs a non-empty dnsList, which the check above
                        // ensures.
                        doRequestByHttpAfterDnsGot(url, params, urlDomain, 0, callback, dnsList);


                    } else {
                        // With no domain known after the DNS call, the original
                        // UnknownHostException is reported with -1.
                        callback.onResponedFail(exception, -1);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Anything thrown here that doRequestByHttpAfterDnsGot does not catch itself,
                    // such as a failure in the DNS map lookup, is reported with -1.
                    callback.onResponedFail(e, -1);
                }
            }

            @Override
            public void onResponedFail(Throwable throwable, int stateCode) {
                // DNS lookup failures are forwarded unchanged, with HttpDnsManager's own state
                // code.
                callback.onResponedFail(throwable, stateCode);
            }
        });
    }

    private static void doRequestByHttpAfterDnsGot(String url, Map<String, String> params, String domain,
                                                   int index, HttpCallback<String> callback, ArrayList<String> serverList) {
        LogUtils.i("HttpRequest doRequestByHttpAfterDnsGot index is " + index);
        String newUrl = url.replace(domain, serverList.get(index));

        LogUtils.i("HttpRequest doRequestByHttpAfterDnsGot url is \n" + newUrl);

        try {

            HttpResponse response;

            if (url.startsWith("http://")) {
                response = HttpClientHelper.httpPost(newUrl, params, null);
            } else {
                response = HttpsClientHelper.httpPost(newUrl, params, null);
            }

            int responseCode = response.getResponseCode();
            // A server response of any status ends the walk; only a thrown error moves on to the
            // next address.
            if (responseCode == 200) {
                callback.onResponseSuccess(response.getBody());
            } else {
                callback.onResponedFail(new Exception("orginalUrl is:" + url + ", newUrl is :" + newUrl), responseCode);
            }
        } catch (Throwable e) {
            // Without a Context, or with no network, no further addresses are tried and -104 is
            // reported.
            if (GlobalData.getContext() == null || !NetUtils.isNetworkAvailable(GlobalData.getContext())) {
                callback.onResponedFail(e, -104);
                return;
            }

            String exceptionMsg = e.getMessage();
            // Ordinary errors try at most 3 addresses in total, while SocketTimeoutException or
            // TimeoutException allows the whole list. For example, with 5 addresses and a
            // non-timeout error at index 2, newIndex 3 is not below min(3, 5) = 3, so the walk
            // stops.
            int maxRetryTime = 3;

            if (e instanceof SocketTimeoutException) {
                maxRetryTime = serverList.size();
            } else if (e instanceof TimeoutException) {
                maxRetryTime = serverList.size();
            }
            LogUtils.i(" Throwable in HttpRequest doRequestByHttpAfterDnsGot url is \n" + e.getMessage());

            int newIndex = index + 1;

            // Taking the minimum with serverList.size() keeps newIndex inside the list when it
            // holds fewer than 3 entries. Recursion depth equals the number of addresses tried.
            if (newIndex < Math.min(maxRetryTime, serverList.size())) {

                doRequestByHttpAfterDnsGot(url, params, domain, newIndex, callback, serverList);

            } else {

                // Only the last error's message is kept; its type is dropped and the code is -1.
                callback.onResponedFail(new Exception(exceptionMsg), -1);
            }
        }
    }

    private static void doRequestByHttpAfterDnsGot2(String url, Map<String, String> params,
                                                    Map<String, String> headers, String domain,
                                                    int index, HttpCallback<String> callback,
                                                    ArrayList<String> serverList) {
        // Same address walk as doRequestByHttpAfterDnsGot, but every attempt goes through
        // HttpClientHelper whatever the URL scheme. It also forwards the caller's headers and sets
        // UTF-8 as the encoding type.
        String newUrl = url.replace(domain, serverList.get(index));
        LogUtils.i("HttpRequest doRequestByHttpAfterDnsGot2 url is \n" + newUrl);

        try {

            HttpResponse response = HttpClientHelper.httpPost(newUrl, params, headers, null, "UTF-8");

            int responseCode = response.getResponseCode();
            if (responseCode == 200) {
                callback.onResponseSuccess(response.getBody());
            } else {
                callback.onResponedFail(new Exception("orginalUrl is:" + url + ", newUrl is :" + newUrl), responseCode);
            }
        } catch (Throwable e) {
            if (GlobalData.getContext() == null || !NetUtils.isNetworkAvailable(GlobalData.getContext())) {
                callback.onResponedFail(e, -104);
                return;
            }

            String exceptionMsg = e.getMessage();

            // The same limits apply: 3 addresses for ordinary errors, the whole list for
            // SocketTimeoutException or TimeoutException.
            int maxRetryTime = 3;

            if (e instanceof SocketTimeoutException) {
                maxRetryTime = serverList.size();
            } else if (e instanceof TimeoutException) {
                maxRetryTime = serverList.size();
            }

            int newIndex = index + 1;

            if (newIndex < Math.min(maxRetryTime, serverList.size())) {

                doRequestByHttpAfterDnsGot2(url, params, headers, domain, newIndex, callback, serverList);
            } else {

                callback.onResponedFail(new Exception(exceptionMsg), -1);
            }
        }
    }
}
