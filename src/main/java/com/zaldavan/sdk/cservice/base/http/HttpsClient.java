package com.zaldavan.sdk.cservice.base.http;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * https请求。url中是IP时，用非空的mHostName校验证书
 */
public class HttpsClient extends HttpClient {
    private String mHostName;

    public static HttpsClient builder() {
        return new HttpsClient();
    }

    public HttpsClient setmHostName(String hostName) {
        mHostName = hostName;
        return this;
    }

    @Override
    public HttpsClient setUrl(String url) {
        super.setUrl(url);
        return this;
    }

    @Override
    protected HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = super.openConnection(url);
        if (conn instanceof HttpsURLConnection && !TextUtils.isEmpty(mHostName)) {
            ((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(mHostName, session);
                }
            });
        }
        return conn;
    }
}
