package com.zaldavan.sdk.cservice.request;

import android.text.TextUtils;

import com.zaldavan.sdk.BuildConfig;
import com.zaldavan.sdk.cservice.base.http.HttpClientHelper;
import com.zaldavan.sdk.cservice.base.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HTTP DNS：向DNS服务查询域名的IP列表
 */
public class HttpDnsManager {
    private static String urlDomain;
    private static String dnsUrl;
    private static final Map<String, List<String>> DNS_MAP = new ConcurrentHashMap<>();

    /**
     * 设置域名和DNS服务地址，空值时使用BuildConfig中的配置
     */
    public static void addDnsMappingServers(String domain, String dnsServerUrl) {
        urlDomain = TextUtils.isEmpty(domain) ? BuildConfig.CSERVICE_DOMAIN : domain;
        dnsUrl = TextUtils.isEmpty(dnsServerUrl) ? BuildConfig.CSERVICE_DNS_URL : dnsServerUrl;
    }

    public static String getUrlDomain() {
        return urlDomain;
    }

    public static Map<String, List<String>> getDnsMap() {
        return DNS_MAP;
    }

    /**
     * 查询域名的IP列表并存入DNS_MAP，没有DNS地址或域名时以-1失败
     */
    public static void callForClientDnsIp(HttpCallback<String> callback) {
        String domain = urlDomain;
        String url = dnsUrl;
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(url)) {
            callback.onResponedFail(new Exception("no http dns server for domain: " + domain), -1);
            return;
        }
        HttpResponse response;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("domain", domain);
            response = HttpClientHelper.httpPost(url, params, null);
            if (response.getResponseCode() == 200) {
                JSONArray ips = new JSONObject(response.getBody()).getJSONObject("data").getJSONArray("ips");
                List<String> list = new ArrayList<>();
                for (int i = 0; i < ips.length(); i++) {
                    list.add(ips.getString(i));
                }
                DNS_MAP.put(domain, list);
            }
        } catch (Exception e) {
            callback.onResponedFail(e, -102);
            return;
        }
        if (response.getResponseCode() != 200) {
            callback.onResponedFail(new Exception("Url is:" + url), response.getResponseCode());
        } else {
            callback.onResponseSuccess(response.getBody());
        }
    }
}
