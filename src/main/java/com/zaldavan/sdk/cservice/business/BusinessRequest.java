package com.zaldavan.sdk.cservice.business;

import android.content.Context;
import android.text.TextUtils;

import com.zaldavan.sdk.BuildConfig;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.base.utils.CpLog;
import com.zaldavan.sdk.cservice.base.utils.ThreadHelper;
import com.zaldavan.sdk.cservice.constant.SubmitEntryModelEnum;
import com.zaldavan.sdk.cservice.data.FaqTypeItem;
import com.zaldavan.sdk.cservice.data.Picture;
import com.zaldavan.sdk.cservice.data.ProductUIConfigEntity;
import com.zaldavan.sdk.cservice.listener.CSSExistNewReplyCallback;
import com.zaldavan.sdk.cservice.request.HttpCallback;
import com.zaldavan.sdk.cservice.request.HttpRequest;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客服服务的业务请求。应答为{"code":0,"msg":"...","data":...}，code不为0时以msg和code失败
 */
public class BusinessRequest {

    /**
     * 解析应答中的data
     */
    private interface Parser<T> {
        T parse(Object data) throws Exception;
    }

    private static String getUrl(String path) {
        return System.getProperty("cservice.api", BuildConfig.CSERVICE_API) + path;
    }

    private static Map<String, String> commonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("productId", GlobalData.getProductId());
        params.put("userId", GlobalData.getUserId());
        params.put("ggid", GlobalData.getGgid());
        params.put("lang", GlobalData.getLanguage());
        return params;
    }

    private static <T> HttpCallback<String> wrap(final RequestCallback<T> callback, final Parser<T> parser) {
        return new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String body) {
                int code;
                String msg;
                T result = null;
                try {
                    JSONObject json = new JSONObject(body);
                    code = json.optInt("code", -1);
                    msg = json.optString("msg");
                    Object data = json.opt("data");
                    if (code == 0 && data != null && data != JSONObject.NULL) {
                        result = parser.parse(data);
                    }
                } catch (Exception e) {
                    callback.onFail("bad response: " + e.getMessage(), -102);
                    return;
                }
                // The callback runs outside the try, so its own exceptions are not reported as a bad response.
                if (code != 0) {
                    callback.onFail(msg, code);
                } else {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onResponedFail(Throwable throwable, int stateCode) {
                callback.onFail(throwable.getMessage(), stateCode);
            }
        };
    }

    /**
     * 请求产品UI配置
     */
    public static void getProductUIConfig(RequestCallback<ProductUIConfigEntity> callback) {
        HttpRequest.requestHttpByPost(getUrl(BuildConfig.PRODUCT_URL + "/config"), commonParams(),
                wrap(callback, new Parser<ProductUIConfigEntity>() {
                    @Override
                    public ProductUIConfigEntity parse(Object data) {
                        JSONObject json = (JSONObject) data;
                        ProductUIConfigEntity entity = new ProductUIConfigEntity();
                        entity.color = json.optString("color");
                        String model = json.optString("model");
                        entity.modelEnum = TextUtils.isEmpty(model) ? null : SubmitEntryModelEnum.valueOf(model);
                        entity.showDelayTime = json.optInt("showDelayTime");
                        return entity;
                    }
                }));
    }

    /**
     * 请求问题类型列表
     */
    public static void getFaqTypeList(RequestCallback<List<FaqTypeItem>> callback) {
        HttpRequest.requestHttpByPost(getUrl(BuildConfig.QUESTION_URL + "/types"), commonParams(),
                wrap(callback, new Parser<List<FaqTypeItem>>() {
                    @Override
                    public List<FaqTypeItem> parse(Object data) throws Exception {
                        JSONArray array = (JSONArray) data;
                        List<FaqTypeItem> items = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            items.add(new FaqTypeItem(item.optString("id"), item.optString("name")));
                        }
                        return items;
                    }
                }));
    }

    /**
     * 提交问题
     *
     * @param picState 有已上传的图片时为0，否则为-1
     * @param videos   已上传的视频，与pics一样以名字提交
     */
    public static void feedBackCustom(Context context, int picState, String type, String playerId, String scene,
                                      String customParams, String content, List<Picture> pics, List<Picture> videos,
                                      RequestCallback<String> callback) {
        Map<String, String> params = commonParams();
        params.put("type", type);
        params.put("content", content);
        params.put("playerId", playerId);
        params.put("scene", scene);
        params.put("customParams", customParams);
        if (GlobalData.getCpInfo() != null) {
            params.put("cpInfo", new JSONObject(GlobalData.getCpInfo()).toString());
        }
        params.put("pics", joinNames(pics));
        params.put("picState", String.valueOf(picState));
        params.put("videos", joinNames(videos));
        HttpRequest.requestHttpByPost(getUrl(BuildConfig.QUESTION_URL + "/submit"), params,
                wrap(callback, new Parser<String>() {
                    @Override
                    public String parse(Object data) {
                        return ((JSONObject) data).optString("questionId");
                    }
                }));
    }

    private static String joinNames(List<Picture> pictures) {
        if (pictures == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (Picture picture : pictures) {
            names.add(picture.getPicName());
        }
        return TextUtils.join(",", names);
    }

    /**
     * 查询是否有新回复，结果在主线程通知，失败只记录日志
     */
    public static void getExistNewReply(final CSSExistNewReplyCallback callback) {
        HttpRequest.requestHttpByPost(getUrl(BuildConfig.QUESTION_URL + "/newReply"), commonParams(),
                wrap(new RequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(final Boolean exist) {
                        ThreadHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onExistNewReply(Boolean.TRUE.equals(exist));
                            }
                        });
                    }

                    @Override
                    public void onFail(String msg, int code) {
                        CpLog.e("getExistNewReply failed, msg: " + msg + " code: " + code);
                    }
                }, new Parser<Boolean>() {
                    @Override
                    public Boolean parse(Object data) {
                        return ((JSONObject) data).optBoolean("exist");
                    }
                }));
    }

    /**
     * 上传图片，结果中Constants.JSON_PICNAME为已上传图片的列表
     */
    public static void uploadPics(List<String> picPaths, RequestCallback<Map<String, List<Picture>>> callback) {
        HttpRequest.requestUploadByPost(getUrl(BuildConfig.SYSTEM_URL + "/upload"), commonParams(), picPaths,
                wrap(callback, new Parser<Map<String, List<Picture>>>() {
                    @Override
                    public Map<String, List<Picture>> parse(Object data) throws Exception {
                        JSONArray array = ((JSONObject) data).getJSONArray(Constants.JSON_PICNAME);
                        List<Picture> pictures = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            Picture picture = new Picture();
                            picture.setPicName(array.getJSONObject(i).optString("picName"));
                            pictures.add(picture);
                        }
                        Map<String, List<Picture>> result = new HashMap<>();
                        result.put(Constants.JSON_PICNAME, pictures);
                        return result;
                    }
                }));
    }
}
