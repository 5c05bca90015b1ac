package com.jalnoria.eber.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParseContentTest {

    @Test
    public void loginReplyStoresSessionTokenAndUserId() {
        ParseContent parseContent = ParseContent.getInstance();
        parseContent.init(RuntimeEnvironment.getApplication());
        UserDataResponse response = new Gson().fromJson(
                "{\"success\":true,\"user_id\":\"u1\",\"token\":\"tok\"}", UserDataResponse.class);
        assertTrue(parseContent.applyUserDataResponse(response, true, true));
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("tok", preferenceHelper.getSessionToken());
        assertEquals("u1", preferenceHelper.getUserId());
    }
}
