/*
 * Checks the parameters and callback order of TagsRequest, a small request subclass, under
 * Robolectric. The first test expects getParams to merge common keys (application, hwid,
 * device_type) with the subclass's own keys, and the subclass value wins on a shared key. userId
 * is expected to appear only once the preferences hold a user_id. The second test expects the
 * listener to hear nothing before it is set, then the request itself, then the recorded exception.
 */
package com.pushwoosh.internal.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vmg.mtk.StartApp;

@RunWith(RobolectricTestRunner.class)
public class RequestBaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    static class TagsRequest extends h {
        @Override
        public String getMethod() {
            return "setTags";
        }

        @Override
        protected void buildParams(Context context, Map<String, Object> params) {
            // buildParams adds "v" as well as "tags"; the test expects the value "override" to
            // survive into getParams.
            params.put("tags", "zodiac");
            params.put("v", "override");
        }
    }

    @Test
    public void paramsCarryCommonKeysAndSubclassOverrides() throws Exception {
        // prepareHost sets the ANDROID_ID that hwid is compared with and repoints every URLDetails
        // endpoint at this address.
        StartApp.prepareHost("http://127.0.0.1:8080");
        Map<String, Object> params = new TagsRequest().getParams(context);
        assertEquals("00000-00000", params.get("application"));
        assertEquals(StartApp.ANDROID_ID, params.get("hwid"));
        assertEquals(3, params.get("device_type"));
        assertFalse(params.containsKey("userId"));
        assertEquals("zodiac", params.get("tags"));
        assertEquals("override", params.get("v"));

        // commit() writes synchronously, so the next getParams call already sees user_id.
        context.getSharedPreferences(com.pushwoosh.internal.utils.h.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString("user_id", "user-7").commit();
        assertEquals("user-7", new TagsRequest().getParams(context).get("userId"));
    }

    @Test
    public void processedReportsSuccessThenFailure() {
        final List<Object> heard = new ArrayList<>();
        i listener = new i() {
            @Override
            public void a(h request) {
                heard.add(request);
            }

            @Override
            public void a(Exception exception) {
                heard.add(exception);
            }
        };
        TagsRequest request = new TagsRequest();
        // Called before setListener, so nothing may be recorded; the final count of two depends on
        // it.
        request.setProcessed(); // no listener yet: nothing to hear
        request.setListener(listener);
        request.setProcessed();
        Exception failure = new Exception("offline");
        // Once an exception is set, the next setProcessed is expected to deliver the exception
        // instead of the request.
        request.setException(failure);
        request.setProcessed();
        assertEquals(2, heard.size());
        assertSame(request, heard.get(0));
        assertSame(failure, heard.get(1));
    }
}
