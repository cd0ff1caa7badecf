package com.dalrira.magazine.been;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalrira.magazine.network.UserActionProtocol;
import com.dalrira.magazine.utils.MagazineContentProvider;
import com.dalrira.magazine.utils.Values;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A user action is queued in t_user_action and read back for upload by UserActionProtocol. */
@RunWith(RobolectricTestRunner.class)
public class UserActionTest {

    @Test
    public void queuedActionIsReadBackAsTheJsonThatIsSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MagazineContentProvider.class, Values.AUTHORITY);
        UserAction action = new UserAction.Builder().action(5).imgId(42).sid(7).imgType(3)
                .tm(1000L).nt("wifi").la("").lo("").versionCode("10").build();
        context.getContentResolver().insert(Values.TABLE_USER_ACTION_URI, action.toContentValues());

        List<UserAction> queued = UserActionProtocol.getUserActions(context);
        assertEquals(1, queued.size());
        JSONObject json = queued.get(0).toJson();
        assertEquals(42, json.getInt("img_id"));
        assertEquals(7, json.getInt("sid"));
        assertEquals(3, json.getInt("img_type"));
        assertEquals(5, json.getInt("action"));
        assertEquals(1000L, json.getLong("tm"));
        assertEquals("wifi", json.getString("nt"));
        assertEquals("10", json.getString("versionCode"));

        UserActionProtocol.deleteUserActionById(context, queued.get(0).getId());
        assertEquals(0, UserActionProtocol.getUserActions(context).size());
    }
}
