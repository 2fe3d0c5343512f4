/*
 * Exercises the SDK's HTTP helpers against CServiceStubServer. A file is uploaded and then
 * downloaded back through HttpClientHelper. A POST to a host name that does not resolve is tried
 * with and without an HTTP DNS server registered in HttpDnsManager. postToUnresolvableHost waits
 * on the main looper for either callback and returns the body or the failure's state code as text,
 * so each test compares one string.
 */
package com.zaldavan.sdk.cservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.luck.picture.lib.entity.LocalMedia;
import com.zaldavan.sdk.cservice.base.http.HttpClientHelper;
import com.zaldavan.sdk.cservice.request.HttpCallback;
import com.zaldavan.sdk.cservice.request.HttpDnsManager;
import com.zaldavan.sdk.cservice.request.HttpRequest;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class HttpTest extends SdkTestBase {

    /** Posts the demo product to the stand-in's types through an unresolvable host name. */
    private AtomicReference<String> postToUnresolvableHost() throws InterruptedException {
        GlobalData.cacheContext(app);
        final AtomicReference<String> result = new AtomicReference<>();
        // cservice.test is under the reserved .test domain, so system DNS has no answer for it.
        // The port is the local server's, so the request can reach it only through an IP obtained
        // another way.
        HttpRequest.requestHttpByPost("http://cservice.test:" + server.getPort() + "/api/v1/question/types",
                Collections.singletonMap("productId", "demo"), new HttpCallback<String>() {
                    @Override
                    public void onResponseSuccess(String body) {
                        result.set(body);
                    }

                    @Override
                    public void onResponedFail(Throwable throwable, int stateCode) {
                        result.set(String.valueOf(stateCode));
                    }
                });
        await(() -> result.get() != null);
        return result;
    }

    @Test
    public void downloadSavesFile() throws Exception {
        File source = File.createTempFile("clip", ".jpg");
        Files.write(source.toPath(), "clip bytes".getBytes("UTF-8"));
        // The upload comes first so that the download names a file the server holds. The server
        // answers with a generated name in data.picNames.
        String body = HttpClientHelper.httpUpload(api + "/system/upload",
                Collections.singletonMap("productId", "demo"), Collections.singletonList(source.getPath())).getBody();
        String name = new JSONObject(body).getJSONObject("data").getJSONArray("picNames")
                .getJSONObject(0).getString("picName");

        final File target = File.createTempFile("download", ".mp4");
        final AtomicReference<Object> result = new AtomicReference<>();
        HttpClientHelper.DownLoadListener listener = new HttpClientHelper.DownLoadListener() {
            @Override
            public void onSuccess(LocalMedia localMedia) {
                result.set(localMedia);
            }

            @Override
            public void onFail(String msg) {
                result.set(msg);
            }
        };
        HttpClientHelper.httpDownLoad(api + "/system/file/" + name, target.getPath(), listener);
        // There is no await here: the result is read as soon as httpDownLoad returns, so the
        // listener is expected to have been called synchronously. A failure message here would
        // make the cast throw.
        LocalMedia media = (LocalMedia) result.get();
        assertEquals(target.getPath(), media.getPath());
        // The bytes came from a .jpg, yet video/mp4 is expected, so the mime type is taken to
        // follow the target's .mp4 name rather than the content.
        assertEquals("video/mp4", media.getMimeType());
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(target.toPath()));

        // The same listener and target are reused. The server answers an unknown file with status
        // 404 and an empty body, and the failure message is expected to carry that 404.
        HttpClientHelper.httpDownLoad(api + "/system/file/missing.jpg", target.getPath(), listener);
        assertTrue(String.valueOf(result.get()).contains("404"));
    }

    @Test
    public void unresolvableHostRetriesOnHttpDnsIp() throws Exception {
        HttpDnsManager.addDnsMappingServers("cservice.test", api.replace("/api/v1", "/dns"));
        // Payment is a type of the demo product, so finding it shows the post reached
        // /question/types.
        assertTrue(postToUnresolvableHost().get().contains("\"name\":\"Payment\""));
    }

    @Test
    public void noHttpDnsServerFailsWithMinusOne() throws Exception {
        // With an empty domain and server registered, the request is expected to fail with state
        // code -1 instead of returning a body.
        HttpDnsManager.addDnsMappingServers("", "");
        assertEquals("-1", postToUnresolvableHost().get());
    }
}
