/*
 * Runs under Robolectric with a plain Application, so RongIMContext and DBManager are set up on
 * the test's app. The first test writes one user and one group under the same ids twice with
 * different names and expects a single row each that holds the second name. The second test checks
 * the JSON forms: the user's id loses its prefix in "_id" and gets it back when parsed, and a
 * parsed group gains its prefix and keeps its member count and oid.
 */
package io.rong.imkit;

import android.app.Application;

import io.rong.imkit.database.DBManager;
import io.rong.imkit.database.DaoSession;
import io.rong.imkit.modle.GroupEntity;
import io.rong.imkit.modle.UserEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The local user and group cache keeps one row per id, and the JSON forms keep the id prefixes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RongIMContextTest {

    @Test
    public void storingAgainReplacesTheRowOfThatId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RongIMContext.init(app);
        RongIMContext context = RongIMContext.getInstance();
        DaoSession session = DBManager.getInstance(app).getDaoSession();
        // Both tables are emptied first, so a count of 1 depends only on the writes below.
        session.getUserInfosDao().deleteAll();
        session.getGroupInfosDao().deleteAll();

        // Same ids on both passes: the second write must replace the first, not add a row.
        for (String name : new String[]{"first", "second"}) {
            UserEntity user = new UserEntity();
            user.setUserid("YSU7");
            user.setUsername(name);
            user.setPortrait("http://images.example/a.jpg");
            context.insertOrReplaceUserInfos(user);

            GroupEntity group = new GroupEntity();
            group.setGroupid("YSG5");
            group.setGroupname(name);
            group.setPortrait("http://images.example/g.jpg");
            group.setMember("(3)");
            context.insertOrReplaceGroupInfos(group);
        }
        // The session is cleared so the counts and lookups below read what was stored.
        session.clear();

        assertEquals(1, session.getUserInfosDao().count());
        assertEquals("second", context.getUserInfoById("YSU7").getName());
        assertEquals(1, session.getGroupInfosDao().count());
        assertEquals("second", context.getGroupInfoById("YSG5").getName());
    }

    @Test
    public void messageJsonKeepsTheIdPrefixesAndThePlainMemberCount() throws Exception {
        UserEntity user = new UserEntity();
        user.setUserid("YSU42");
        user.setUsername("Ann");
        // "YSU42" is written as "42"; the next line parses it back to "YSU42".
        assertEquals("42", user.toJsonObject().getString("_id"));
        assertEquals("YSU42", new UserEntity(user.toJsonObject()).getUserid());

        // A numeric _id of 5 becomes "YSG5", and the numeric member 12 comes back as the string
        // "12".
        GroupEntity group = new GroupEntity(new JSONObject("{\"_id\":5,\"name\":\"g\",\"member\":12,\"intro\":\"hi\",\"oid\":42}"));
        assertEquals("YSG5", group.getGroupid());
        assertEquals(12, Integer.parseInt(group.getMember()));
        assertEquals(42, group.oid);
    }
}
