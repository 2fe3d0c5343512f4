/*
 * Exposes static entry points for a customer-service feature: initialization, opening the FAQ or
 * question screens, submitting a question with optional screenshots, and querying for new replies.
 * initSdk validates its arguments, then init chains two requests, product UI config first and then
 * the FAQ type list. Only when the second request succeeds does it set the static initSuccessed
 * flag, which commonEnter checks before launching any screen. Settings and the cached Context are
 * kept in GlobalData, shared by all methods. Results of network work are posted to the main thread
 * through ThreadHelper, while the argument checks in submitCustomQuestion report failure
 * synchronously on the caller's thread.
 */
package com.zaldavan.sdk.cservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.aly.sdk.ALYAnalysis;
import com.zaldavan.sdk.cservice.activity.FaqActivity;
import com.zaldavan.sdk.cservice.activity.LoadingActivity;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.base.utils.CpLog;
import com.zaldavan.sdk.cservice.base.utils.LogUtils;
import com.zaldavan.sdk.cservice.base.utils.ThreadHelper;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.constant.SubmitEntryModelEnum;
import com.zaldavan.sdk.cservice.data.FaqTypeItem;
import com.zaldavan.sdk.cservice.data.Picture;
import com.zaldavan.sdk.cservice.data.ProductUIConfigEntity;
import com.zaldavan.sdk.cservice.listener.CSSExistNewReplyCallback;
import com.zaldavan.sdk.cservice.userdata.AASHelper;
import com.zaldavan.sdk.cservice.userdata.AlyTokenHelper;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.luck.picture.lib.app.IApp;
import com.luck.picture.lib.app.PictureAppMaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * CService SDK相关接口
 */

public class CServiceSdk {
    // 初始化标记
    private static boolean initSuccessed = false;

    /**
     * cp通过该api传递必要的厂商或者玩家的其他信息（可选），用于客服系统辅助处理，
     * 建议通过该接口提供的信息有：玩家ID，厂商内部用户ID,渠道等。
     *
     * @param extraMsgs 其他玩家或者厂商的辅助信息，为空时忽略，建议填入玩家ID，厂商账号ID等辅助信息。
     */
    public static void addExtraMsg(Map extraMsgs) {
        // 设置额外消息
        if (extraMsgs != null && extraMsgs.size() > 0) {
            // Only a non-null, non-empty map reaches GlobalData.setCpInfo, so an empty map cannot
            // clear earlier info through this method.
            GlobalData.setCpInfo(extraMsgs);
        }
    }

    /**
     * 获取检测图片信息
     * @param pics
     * @return
     */
    private static String checkPic(List<String> pics) {
        // Returns an empty string when every path passes; each failing check overwrites errorMsg,
        // so only the last failure found is reported, and the caller treats any non-empty result
        // as a rejection.
        String errorMsg = "";
        for (String pic : pics) {
            File picFile = new File(pic);
            if (!picFile.exists()) {
                errorMsg = "pis is not exist : " + pic;
                // A missing file skips the remaining format and size checks for that path.
                continue;
            }

            // The suffix is whatever follows the last dot, compared case-insensitively: "shot.PNG"
            // yields "PNG" and passes. A path with no dot has lastIndexOf -1, so substring(0)
            // returns the whole path and it fails the format check.
            String suffix = pic.substring(pic.lastIndexOf(".") + 1);
            if (!suffix.equalsIgnoreCase("jpg") && !suffix.equalsIgnoreCase("png") && !suffix.equalsIgnoreCase("jpeg")) {
                errorMsg = "Image format is not correct";
            }

            // 单张图片不能超过10MB
            if (picFile.length() > 10485760L){
                // 10485760 bytes is 10 × 1024 × 1024; a file of exactly that size passes because
                // the test is strictly greater.
                errorMsg = "picture can't more than 10 MB";
            }
        }
        return errorMsg;
    }

    /**
     * Selects which activity commonEnter launches.
     */
    private enum EnterType {
        QUEST,
        FAQLIST
    }

    /**
     * 通用进入逻辑模块
     */
    private static void commonEnter(Context context, EnterType type, Bundle bundle) {
        // Every screen entry funnels through here; until init has set initSuccessed, the call only
        // logs and returns without opening anything.
        if (!initSuccessed) {
            CpLog.e("No initialized ");
            return;
        }
        // Parameters are refreshed before the availability check so that the check sees the
        // refreshed values; if required parameters are still missing, nothing is launched.
        AlyTokenHelper.freshPramaters();
        if (!GlobalData.isNecessaryParamtersAvailable()) {
            return;
        }
        // The passed context is cached only when none is cached yet, so the context stored by init
        // normally stays in GlobalData.
        if (GlobalData.getContext() == null) {
            GlobalData.cacheContext(context);
        }
        // The caller's context wins, and the cached one is the fallback for a null argument; with
        // neither there is nothing to start an activity from.
        Context using_context = context != null?  context : GlobalData.getContext();
        if (using_context == null) {
        return;
        }
        // setConfig receives the same context that is used for launching.
        GlobalData.setConfig(using_context);
        Intent intent = null;
        if (type == EnterType.QUEST) {
            intent = new Intent(using_context, LoadingActivity.class);
            // The question screen carries the optional extras built by showQuestionWithParameter;
            // showQuestion passes null and launches without extras.
            if (bundle != null) {
                intent.putExtras(bundle);
            }
        } else if (type == EnterType.FAQLIST){
            intent = new Intent(using_context, FaqActivity.class);
            // The FAQ screen is always told it was opened with act_from_none.
            intent.putExtra("act_from", "act_from_none");
        }
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity, such
        // as an application context or the cached one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        using_context.startActivity(intent);
    }


    /**
     * 打开帮助中心入口
     */
    public static void feedback(Context context) {
        // Opens the FAQ list; does nothing until initialization has succeeded.
        commonEnter(context, EnterType.FAQLIST, null);
    }

    /**
     * 初始化CService SDK
     *
     * @param productId 玩家应用归属指定为产品ID
     */
    private static void init(final Context context, String productId, final InitCallback callback) {
        // A call after success returns at once without invoking the new callback; a call made
        // while a first init is still pending is not stopped by this check.
        if (initSuccessed) {
            return;
        }
        // Product ID and context are stored before the library check, so they stay set even if
        // initialization then fails.
        GlobalData.setProductId(productId);
        GlobalData.cacheContext(context);
        // The picture library is given an app object whose getAppContext returns the context
        // passed to init.
        PictureAppMaster.getInstance().setApp(new IApp() {
            @Override
            public Context getAppContext() {
                return context;
            }
        });

        try {
            // 如果没有alynasis库，则不能初值化CService SDK
            if (!AlyTokenHelper.isExistAlyLib()) {
                CpLog.e("missed alynasis SDK, can't init CServiceSdk.");
                notifyInitCallback(callback, false, "missed alynasis SDK, can't init CServiceSdk.");
                return;
            }

            // 如果有AAS库，则获取最新的GGID
            if (AASHelper.isExistAASLib()) {
                // The GGID refresh happens only when the AAS library is present; its absence is
                // not treated as an error.
                AASHelper.freshGgid();
            }

            AlyTokenHelper.freshPramaters();

            // 请求产品配置
            BusinessRequest.getProductUIConfig(new RequestCallback<ProductUIConfigEntity>() {
                @Override
                public void onFail(String msg, int code) {
                    // A failed config request ends initialization, and the FAQ type list is never
                    // requested.
                    notifyInitCallback(callback,false,"failed to init CServiceSdk error msg: "+msg+" code : "+code);
                }

                @Override
                public void onSuccess(ProductUIConfigEntity result) {
                    LogUtils.i("onSuccess in getProductUIConfig"+result);
                    // With no config at all, the defaults are colour #3291F8, the WEAK submit
                    // model and a show delay of 2.
                    if (result == null) {
                        // 默认颜色值
                        GlobalData.setUiColor("#3291F8");
                        GlobalData.setSubmitModel(SubmitEntryModelEnum.WEAK);
                        GlobalData.setShowDelayTime(2);

                    } else {
                        // A config without a colour falls back to the same default colour.
                        if (!TextUtils.isEmpty(result.color)) {
                            GlobalData.setUiColor(result.color);
                        } else {
                            GlobalData.setUiColor("#3291F8");
                        }

                        // A missing model here becomes NORMAL, unlike the WEAK default used when
                        // the whole config is null.
                        GlobalData.setSubmitModel(result.modelEnum == null ?
                                SubmitEntryModelEnum.NORMAL : result.modelEnum);

                        // showDelayTime is taken as is, with no default applied.
                        GlobalData.setShowDelayTime(result.showDelayTime);

                    }

                    // 请求问题类型
                    BusinessRequest.getFaqTypeList(new RequestCallback<List<FaqTypeItem>>() {
                        @Override
                        public void onFail(String msg, int code) {
                            // Code 20110 gets its own message; any other code reports the server
                            // message and code.
                            if (code == 20110){
                                notifyInitCallback(callback,false,"can't get online config for your product ");
                            }else {
                                notifyInitCallback(callback,false,"failed to init CServiceSdk error msg: "+msg+" code : "+code);
                            }


                        }

                        @Override
                        public void onSuccess(List<FaqTypeItem> result) {
                            // The flag is set only here, so commonEnter works only after both the
                            // config request and the FAQ type request have succeeded.
                            initSuccessed = true;
                            GlobalData.setTypeItems(result);
                            notifyInitCallback(callback,true,"");

                        }
                    });
                }

            });
        } catch (Exception e) {
            // Any exception raised inside the try is reported as a failure with its message rather
            // than propagated to the caller.
            notifyInitCallback(callback, false, "failed to init CServiceSdk, exception: " + e.getMessage());
        }

    }

    /**
     * @param context
     * @param productId
     * @param callback
     */
    public static void initSdk(Context context, String productId, final InitCallback callback) {
        // A null context or empty productId is only logged; the callback is not called in either
        // case.
        if (context == null) {
            CpLog.e("context is null, can't init CServiceSdk.");
            return;
        }

        if (TextUtils.isEmpty(productId)) {
            CpLog.e("productId is null, can't init CServiceSdk.");
            return;
        }
        init(context,productId,callback);
    }

    /**
     * 通知到cp
     * @param callback
     * @param success
     * @param msg
     */
    private static void notifyInitCallback(final InitCallback callback, final boolean success, final String msg) {
        // Without a callback there is nothing to notify.
        if (callback == null){
            return;
        }
        // Every init outcome is delivered on the main thread, whichever thread the request
        // callback ran on.
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (success){
                    callback.onInitSuccess();
                }else {
                    callback.onInitFailed(msg);
                }
            }
        });

    }

    /**
     * 设置新回复回调，用于查询是否存在新回复
     * <p>
     * 必须在alynasis sdk初始化之后调用
     *
     * @param callback 回调
     */
    public static void setNewReplayCallback(CSSExistNewReplyCallback callback) {
        // A null callback is logged and ignored.
        if (callback == null) {
            CpLog.w("CSSExistNewReplyCallback should not be s null");
            return;
        }

        // 如果没有userid，则无需检查
        if (TextUtils.isEmpty(ALYAnalysis.getUserId())) {
            // The query needs a non-empty user ID from ALYAnalysis; without one it is skipped and
            // the callback is never invoked.
            CpLog.w("please  call setNewReplayCallback after initializating analysis sdk");
            return;
        }

        // 查询是否有新消息
        BusinessRequest.getExistNewReply(callback);
    }

    /**
     * 打开问题描述提交界面
     */
    public static void showQuestion(Context context) {
        // Opens the question screen with no extras.
        commonEnter(context, EnterType.QUEST, null);
    }

    /**
     * 打开问题描述提交界面
     *
     * @param gameAccountId        游戏账号
     * @param scene        特殊场景信息
     * @param customParams 自定义参数
     */
    public static void showQuestionWithParameter(Context context,
                                               String gameAccountId, String scene, String customParams) {
        // gameAccountId is required; scene and customParams are added to the bundle only when
        // non-empty, so the screen sees absent keys rather than empty strings.
        if (TextUtils.isEmpty(gameAccountId)){
            CpLog.e(" gameAccountId can't be nullOrempty in showQuestionWithParameter ");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(Constants.FeedBack_GameAccountId, gameAccountId);
        if (!TextUtils.isEmpty(scene)) {
            bundle.putString(Constants.FeedBack_Scene, scene);
        }
        if (!TextUtils.isEmpty(customParams)) {
            bundle.putString(Constants.FeedBack_CustomParams, customParams);
        }
        commonEnter(context, EnterType.QUEST, bundle);
    }



    /**
     * 自定义问题提交接口，可配合faq信息完成自己的界面交互，并提交问题
     *
     * @param context
     * @param type             问题类型
     * @param questionContent  投诉内容，不能超过500个字符
     * @param playerId         玩家游戏账号ID
     * @param scene            场景数据
     * @param picPathesList    玩家截图文件地址数组，不能超过3张，并且每张图片不能超过10MB。
     * @param customParams     自定义参数
     * @param finishedCallback 提交完成结果通知回调
     */
    public static void submitCustomQuestion(final Context context, final String type, final String questionContent,
                                            final String playerId, final String scene, List<String> picPathesList, final String customParams,
                                            final RequestCallback finishedCallback) {
        // Checks run in a fixed order (picture count, empty content, length), and the first
        // failure is reported synchronously with code 0; for example, four paths fail here even if
        // the content is also empty.
        if (picPathesList != null && picPathesList.size()>3){
            CpLog.e("pic max length is 3");
            if (finishedCallback != null) {
                finishedCallback.onFail("pic max length is 3", 0);
            }
            return;
        }
        if (TextUtils.isEmpty(questionContent)){
            CpLog.e("questionContent is empty");
            if (finishedCallback != null) {
                finishedCallback.onFail("content is empty", 0);
            }
            return;
        }
        // Length is counted in Java chars: 500 passes, 501 fails.
        if (questionContent.length() > 500){
            CpLog.e("questionContent is too large, max length is 500");
            if (finishedCallback != null) {
                finishedCallback.onFail("content max length is 500", 0);
            }
            return;
        }
        // 有图片时先校验并上传图片
        if (picPathesList != null && picPathesList.size() > 0) {
            // Every picture is checked locally before any upload starts; a failing check reports
            // its message with code 0 and nothing is sent.
            String checkError = checkPic(picPathesList);
            if (!TextUtils.isEmpty(checkError)){
                if (finishedCallback != null) {
                    finishedCallback.onFail(checkError, 0);
                }
                return;
            }
            // Pictures are uploaded first because the submission carries the picture names that
            // the upload returns.
            uploadPics(picPathesList, new RequestCallback<List<String>>() {
                @Override
                public void onFail(final String errorMsg, final int errorCode) {
                    ThreadHelper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (finishedCallback != null) {
                                finishedCallback.onFail(errorMsg, errorCode);
                            }
                            LogUtils.i("submitCustomQuestion uploadPics fail" + errorMsg+"code"+errorCode);
                        }
                    });
                }
                @Override
                public void onSuccess(List<String> picNames) {
                    // uploadPics already calls back on the main thread, so this submission is
                    // started from there.
                    LogUtils.i("submitCustomQuestion uploadPics success" + picNames.toString());
                    // Each returned name is wrapped in a Picture that holds only that name.
                    List<Picture> pics = new ArrayList<>();
                    for (String name : picNames) {
                        Picture pic = new Picture();
                        pic.setPicName(name);
                        pics.add(pic);
                    }
                    // With pictures the second argument is 0; the picture-free branch passes -1
                    // and a null picture list.
                    BusinessRequest.feedBackCustom(context, 0, type, playerId, scene, customParams,
                            questionContent, pics, null, new RequestCallback<String>() {
                                @Override
                                public void onFail(final String errorMsg, final int errorCode) {
                                    ThreadHelper.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (finishedCallback != null) {
                                                finishedCallback.onFail(errorMsg, errorCode);
                                            }
                                            LogUtils.i("submitCustomQuestion fail" + errorMsg+"code"+errorCode);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(String result) {
                                    // The server result string is not passed on; the caller always
                                    // receives the literal "success".
                                    ThreadHelper.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (finishedCallback != null) {
                                                finishedCallback.onSuccess("success");
                                            }
                                            LogUtils.i("submitCustomQuestion success");
                                        }
                                    });
                                }
                            });
                }
            });
        } else {
            // An empty list takes this branch as well as null, so the question is submitted
            // directly without an upload.
            BusinessRequest.feedBackCustom(context, -1, type, playerId, scene, customParams,
                    questionContent, null, null, new RequestCallback<String>() {
                        @Override
                        public void onFail(final String errorMsg, final int errorCode) {
                            ThreadHelper.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (finishedCallback != null) {
                                        finishedCallback.onFail(errorMsg, errorCode);
                                    }
                                    LogUtils.i("submitCustomQuestion fail" + errorMsg+"code"+errorCode);
                                }
                            });

                        }

                        @Override
                        public void onSuccess(String result) {
                            ThreadHelper.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (finishedCallback != null) {
                                        finishedCallback.onSuccess("success");
                                    }
                                    LogUtils.i("submitCustomQuestion success");

                                }
                            });

                        }
                    });
        }
    }

    /**
     * 上传图片
     */
    private static void uploadPics(final List<String> picPathsList, final RequestCallback<List<String>> callback) {
        // Delegates the upload and reduces the response to a list of picture names for the caller,
        // delivered on the main thread.
        BusinessRequest.uploadPics(picPathsList, new RequestCallback<Map<String, List<Picture>>>() {
            @Override
            public void onFail(final String errorMsg,final int errorCode) {
                ThreadHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(errorMsg, errorCode);
                        }
                    }
                });

            }

            @Override
            public void onSuccess(final Map<String, List<Picture>> result) {
                ThreadHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Names are read from the list stored under Constants.JSON_PICNAME in
                            // the response map, keeping its order.
                            List<Picture> list = result.get(Constants.JSON_PICNAME);
                            List<String> picNames = new ArrayList<>();
                            for (Picture pic : list) {
                                picNames.add(pic.getPicName());
                            }
                            callback.onSuccess(picNames);
                        }
                    }
                });
            }
        });
    }
}
