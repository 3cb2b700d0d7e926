/*
 * Exercises the helper classes directly, without any screen: Gson round trips for beans, lists and
 * maps, the multipart parts built by UploadUtils, and which RxBaseObserver callback each kind of
 * error reaches, along with the toast it leaves behind.
 */
package com.zenvevik.benben;

import static com.zenvevik.benben.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonSyntaxException;
import com.zenvevik.benben.http.repository.rx.RxApiException;
import com.zenvevik.benben.http.repository.rx.RxBaseObserver;
import com.zenvevik.benben.utils.GsonUtils;
import com.zenvevik.benben.utils.UploadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    /**
     * Package-private fields are enough, since Gson reads and writes fields by reflection.
     */
    static class Lesson {
        String name;
        int room;

        Lesson(String name, int room) {
            this.name = name;
            this.room = room;
        }
    }

    @Test
    public void gsonUtilsConvertsObjectsListsAndMaps() {
        String json = GsonUtils.GsonString(new Lesson("数学", 7));
        Lesson back = GsonUtils.GsonToBean(json, Lesson.class);
        assertEquals("数学", back.name);
        assertEquals(7, back.room);

        // The second element is written as literal JSON, so parsing is not checked only against
        // GsonString's own output.
        List<Lesson> list = GsonUtils.GsonToList("[" + json + ",{\"name\":\"语文\",\"room\":8}]", Lesson.class);
        assertEquals(8, list.get(1).room);
        List<Map<String, Object>> maps = GsonUtils.GsonToListMaps("[" + json + "]");
        assertEquals("数学", maps.get(0).get("name"));
        Map<String, Object> map = GsonUtils.GsonToMaps(json);
        // Into a Map<String, Object>, Gson reads every JSON number as a Double, so room comes back
        // as 7.0 rather than 7.
        assertEquals(7.0, map.get("room"));
    }

    @Test
    public void uploadUtilsMakesOneFilePartPerFile() throws Exception {
        // Only the first file gets content and the second stays empty, so the body check below can
        // tell the parts apart: the first body must be 3 bytes.
        File a = File.createTempFile("aaa", ".jpg");
        File b = File.createTempFile("bbb", ".png");
        Files.write(a.toPath(), new byte[]{1, 2, 3});
        List<MultipartBody.Part> parts = UploadUtils.getUploadParams(Arrays.asList(a, b));
        assertEquals(2, parts.size());
        for (int i = 0; i < 2; i++) {
            String disposition = parts.get(i).headers().get("Content-Disposition");
            // Each part uses the form name file[] and the file's own name, for example
            // filename="aaa123.jpg".
            assertEquals("form-data; name=\"file[]\"; filename=\"" + (i == 0 ? a : b).getName() + "\"", disposition);
        }
        Buffer body = new Buffer();
        parts.get(0).body().writeTo(body);
        assertEquals(3, body.size());
    }

    /** Records which callback an error reached. */
    static class Recorder extends RxBaseObserver<Object> {
        /**
         * Stays null until some callback runs, so a missed callback shows up as null.
         */
        String seen;

        @Override
        protected void success(Object o) {
            seen = "success";
        }

        @Override
        protected void error(int code, String errorMsg) {
            seen = code + ":" + errorMsg;
            // Calls through to the base class so its toast still appears for the toast assertions.
            super.error(code, errorMsg);
        }

        @Override
        protected void timeOut() {
            seen = "timeout";
            super.timeOut();
        }
    }

    /**
     * Feeds the error straight into onError without any Observable, then idles so posted toasts
     * run before the result is read.
     */
    private static String reach(Throwable e) {
        Recorder r = new Recorder();
        r.onError(e);
        idle();
        return r.seen;
    }

    @Test
    public void rxBaseObserverMapsEachErrorToItsCallback() {
        assertEquals("timeout", reach(new SocketTimeoutException()));
        // A refused connection is treated as a timeout too.
        assertEquals("timeout", reach(new ConnectException("refused")));
        assertEquals("网络链接超时", ShadowToast.getTextOfLatestToast());
        // Parse failures arrive as code -1 with a fixed prefix; only the prefix is checked.
        assertTrue(reach(new JsonSyntaxException("bad")).startsWith("-1:Json 解析出错"));
        assertEquals("103:登录失效", reach(new RxApiException(103, "登录失效")));
        assertEquals("0:标签不存在", reach(new RxApiException(0, "标签不存在")));
        assertEquals("标签不存在", ShadowToast.getTextOfLatestToast());
        // Any other exception falls through to -1 with the exception's own message.
        assertEquals("-1:boom", reach(new IllegalStateException("boom")));
    }
}
