// Stand-in server's seed data: a few users, topics, groups, photos, a card of the day, today's events and a weather table.
package zone.yes.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;

import zone.yes.stub.server.YSStubServer.Req;

final class YSStubSeed {

    public static final String TAG = YSStubSeed.class.getName();

    private YSStubSeed() {
    }

    /** Builds the seed through the server's own paths, as its users, at times in the last three days. */
    static void seed(YSStubApi api) throws Exception {
        long start = System.currentTimeMillis();
        String[] names = {"Yes小助手", "阿青", "木木"};
        int[] colors = {0xE8584F, 0x3F8FD2, 0x5DB075};
        JSONObject[] u = new JSONObject[names.length];
        // Each call below is stamped with mClock, so it is set back before each step: users three
        // days before start, each photo at its own hours-ago value, and the later actions one hour
        // before start.
        api.mClock = start - 3 * 24 * 3600 * 1000L;
        for (int i = 0; i < names.length; i++) {
            JSONObject me = call(api, null, "POST", "/user/sign/qq", "uid", "seed-" + (i + 1), "name", names[i]).getJSONObject("user");
            u[i] = api.mUsers.get(me.getInt("_id"));
            call(api, u[i], "POST", "/i/avatar", "avatar", api.picture("/seed/avatar/" + (i + 1) + ".png", 180, 180, colors[i]));
            call(api, u[i], "POST", "/i/signature", "signature", i == 0 ? "每天一张好照片" : "在路上");
        }
        u[0].put("flag", 99);
        u[1].put("banner", api.picture("/seed/banner/2.png", 640, 320, 0x2D6FA8));

        JSONObject travel = api.newTopic(1, "旅行", api.picture("/seed/topic/travel.png", 320, 320, 0x4AA3DF), "走过的路，看过的风景", id(u[0]), 16, 16, Collections.singletonList("旅行"), Collections.singletonList("旅行"));
        JSONObject food = api.newTopic(1, "美食", api.picture("/seed/topic/food.png", 320, 320, 0xF0A030), "好吃的都在这里", id(u[0]), 16, 16, Collections.singletonList("美食"), Collections.singletonList("美食"));
        JSONObject street = api.newTopic(1, "街拍", api.picture("/seed/topic/street.png", 320, 320, 0x777777), "城市的街角", id(u[0]), 16, 16, Collections.singletonList("城市"), Collections.singletonList("街拍"));
        JSONObject ride = api.newTopic(2, "周末骑行", api.picture("/seed/topic/ride.png", 320, 320, 0x44AA66), "每周六早上出发", id(u[1]), 8, 16, Collections.singletonList("运动"), Collections.singletonList("骑行"));
        api.newTopic(2, "胶片小组", api.picture("/seed/topic/film.png", 320, 320, 0x8E6E53), "只发胶片", id(u[2]), 8, 1, Collections.singletonList("摄影"), Collections.singletonList("胶片"));

        call(api, u[2], "POST", "/user/" + id(u[1]) + "/follow");
        call(api, u[1], "POST", "/user/" + id(u[2]) + "/follow");
        call(api, u[1], "POST", "/topic/" + id(travel) + "/follow");
        call(api, u[2], "POST", "/topic/" + id(food) + "/follow");
        call(api, u[2], "POST", "/topic/" + id(ride) + "/follow");
        int album = call(api, u[1], "PUT", "/album", "title", "西湖一周", "intro", "七天的西湖",
                "cover", api.picture("/seed/album/cover.png", 320, 320, 0x6FB7C9), "banner", "").getJSONObject("album").getInt("_id");

        // {author, hours ago, title, picture color, tag topic, album}
        Object[][] photos = {
                {1, 60, "西湖的早晨", 0x9CC8E8, travel, album}, {1, 50, "断桥", 0x7FA7C9, travel, album},
                {2, 30, "一碗拌川", 0xE0B070, food, 0}, {2, 20, "街角", 0x999999, street, 0},
                {1, 6, "周六的路线", 0x66BB77, ride, 0}, {0, 2, "今日卡片：晚霞", 0xF08860, travel, 0}};
        int[] items = new int[photos.length];
        for (int i = 0; i < photos.length; i++) {
            Object[] p = photos[i];
            JSONObject topic = (JSONObject) p[4];
            api.mClock = start - ((Integer) p[1]) * 3600 * 1000L;
            String thumb = api.picture("/seed/item/" + (i + 1) + ".png", 640, 480, (Integer) p[3]);
            items[i] = call(api, u[(Integer) p[0]], "PUT", "/item", "cat", "1", "title", (String) p[2], "content", (String) p[2],
                    "thumb", thumb, "w", "640.0", "h", "480.0", "b", "1024", "origin", "1", "scope", "256", "aid", p[5].toString(),
                    "loc", "30.2590,120.1388", "tags", new JSONArray().put(new JSONObject().put("n", topic.getString("name"))
                            .put("t", topic.getInt("_id"))).toString()).getJSONObject("item").getInt("_id");
        }
        api.mCards.add(items[5]);
        api.mClock = start - 3600 * 1000L;
        call(api, u[2], "PUT", "/note", "content", "今天的光线特别好，出门走走吧。", "scope", "256", "aid", "0");
        call(api, u[2], "POST", "/item/" + items[0] + "/like");
        call(api, u[1], "POST", "/item/" + items[2] + "/like");
        call(api, u[2], "POST", "/item/" + items[0] + "/comment", "to", String.valueOf(id(u[1])), "content", "好美的早晨");
        call(api, u[1], "POST", "/item/" + items[0] + "/comment", "to", String.valueOf(id(u[2])), "content", "@木木  谢谢，六点起的");
        call(api, u[0], "POST", "/item/" + items[0] + "/nice");
        int group = call(api, u[1], "PUT", "/imgroup", "uids[0]", String.valueOf(id(u[2]))).getJSONObject("group").getInt("_id");
        call(api, u[1], "POST", "/imgroup/" + group + "/name", "name", "Yes茶话会");
        call(api, u[1], "POST", "/imgroup/" + group + "/avatar", "avatar", api.picture("/seed/imgroup/1.png", 180, 180, 0xB070C0));

        // today's events: the card, a topic, the weather, today's photos and active people
        Object[][] events = {{1, items[5], "今日卡片"}, {2, id(travel), "今日话题"}, {30, 0, "天气"},
                {31, 0, "今日照片"}, {33, 0, "活跃的人"}};
        String today = YSStubApi.iso(start).substring(0, 10);
        for (Object[] e : events) {
            api.add(api.mEvents).put("type", e[0]).put("oid", e[1]).put("title", e[2]).put("badge", "")
                    .put("thumb", api.picture("/seed/event/" + e[0] + ".png", 320, 200, 0xDDDDDD)).put("extra", "")
                    .put("releaseDate", today + "T00:00:00.000Z").put("expireDate", today + "T23:59:59.999Z");
        }

        // weather by the pinyin city name the client sends
        String sunny = api.picture("/seed/weather/sunny.png", 96, 96, 0xFFC107);
        String cloudy = api.picture("/seed/weather/cloudy.png", 96, 96, 0x90A4AE);
        String bg = api.picture("/seed/weather/bg.png", 640, 360, 0x87CEEB);
        // Weather is a fixed table for these six cities, set once when the seed runs, so it does
        // not change while the server keeps running.
        Object[][] weather = {{"beijing", 1, 12, 3, 15}, {"shanghai", 2, 18, 14, 21}, {"hangzhou", 1, 20, 13, 23},
                {"guangzhou", 2, 26, 22, 29}, {"shenzhen", 1, 27, 23, 30}, {"chengdu", 2, 16, 12, 18}};
        for (Object[] w : weather) {
            boolean sun = (Integer) w[1] == 1;
            api.mWeather.put((String) w[0], new JSONObject().put("type", w[1]).put("temp", w[2].toString())
                    .put("ltmp", w[3].toString()).put("htmp", w[4].toString()).put("desc", sun ? "晴" : "多云")
                    .put("icon", sun ? sunny : cloudy).put("backgroundImage", bg));
        }
    }

    private static int id(JSONObject d) {
        return YSStubApi.id(d);
    }

    private static JSONObject call(YSStubApi api, JSONObject me, String method, String path, String... kv) throws Exception {
        Req r = new Req();
        r.method = method;
        r.me = me;
        r.segs.addAll(Arrays.asList(path.substring(1).split("/")));
        for (int i = 0; i < kv.length; i += 2) {
            r.params.put(kv[i], Collections.singletonList(kv[i + 1]));
        }
        return api.handle(r);
    }
}
