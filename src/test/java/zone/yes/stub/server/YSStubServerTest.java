/*
 * Exercises a local HTTP server, started once for the class and stopped after it, the way the app
 * calls it: sign-in, the Authorization header, paged lists, likes, comments, notifications,
 * visibility scope and image upload. Every request goes through call, which builds a form or query
 * string, and then send, which records the status in mStatus and returns the body as text. signIn
 * turns a sign-in reply into the header value that later calls pass back. Server state lasts
 * across tests, so each test signs in under its own id.
 */
package zone.yes.stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.imageio.ImageIO;

/** The rules of the stand-in server that the app's screens rest on, through HTTP as the app calls it. */
public class YSStubServerTest {

    /**
     * Static because it is set once in startServer and read by every test instance; start's return
     * value becomes the port.
     */
    private static String sBase;
    /**
     * JUnit makes a new instance per test, so this holds only the status of the latest send in the
     * current test and must be checked right after the call.
     */
    private int mStatus;

    @BeforeClass
    public static void startServer() throws Exception {
        sBase = "http://127.0.0.1:" + YSStubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        YSStubServer.stop();
    }

    @Test
    public void authHeaderNamesTheCallerAndAWrongTokenIsRefused() throws Exception {
        String auth = signIn("auth");
        // Without a header the rename is refused; call still parses the body as JSON, so the 401
        // reply must carry a JSON body too.
        call("POST", "/i/nickname", null, "nickname=x");
        assertEquals(401, mStatus);
        // Keeps the id prefix but replaces the last four Base64 characters, so the token no longer
        // matches and the server must refuse it.
        call("POST", "/i/nickname", auth.substring(0, auth.length() - 4) + "AAA=", "nickname=x");
        assertEquals(401, mStatus);
        assertTrue(call("POST", "/i/nickname", auth, "nickname=Renamed").getBoolean("success"));
        assertEquals("Renamed", call("GET", "/i", auth, null).getJSONObject("user").getString("nickname"));
    }

    @Test
    public void listsAreNewestFirstAndPagedByBefore() throws Exception {
        String auth = signIn("pager");
        // Posts t0 to t29 in that order, so t29 is the newest.
        for (int i = 0; i < 30; i++) {
            call("PUT", "/item", auth, "cat=1&thumb=/p/" + i + "&w=640.0&h=480.0&scope=256&aid=0&title=t" + i);
        }
        // A before of the current time includes all 30 posts, yet a page holds only 24: t29 down
        // to t6.
        JSONArray first = call("GET", "/i/item", auth, "before=" + System.currentTimeMillis()).getJSONArray("items");
        assertEquals(24, first.length());
        assertEquals("t29", first.getJSONObject(0).getString("title"));
        // The oldest post on the page (t6) gives the cursor for the next page.
        String cursor = first.getJSONObject(23).getString("cdate");
        // before is exclusive: t6 is not repeated, and the remaining six run from t5 down to t0.
        JSONArray next = call("GET", "/i/item", auth, "before=" + YSStubApi.millis(cursor)).getJSONArray("items");
        assertEquals(6, next.length());
        assertEquals("t5", next.getJSONObject(0).getString("title"));
        assertTrue(next.getJSONObject(0).getString("cdate").compareTo(cursor) < 0);
    }

    @Test
    public void aPostShowsInTheListsAndItsActionsReachTheAuthorsLetters() throws Exception {
        String author = signIn("author"), reader = signIn("reader");
        // scope=256 makes the post public; the thumb is sent as a full URL with a host.
        call("PUT", "/item", author, "cat=1&thumb=http://img.example//p/x&w=10.0&h=10.0&scope=256&aid=0&title=mine&loc=30.5,120.25");
        JSONObject item = call("GET", "/item", null, null).getJSONArray("items").getJSONObject(0);
        assertEquals("mine", item.getString("title"));
        // The server keeps only the path of the thumb and drops the scheme and host.
        assertEquals("/p/x", item.getString("thumb"));
        int id = item.getInt("_id");
        call("POST", "/item/" + id + "/like", reader, null);
        // The comment is addressed to the author's user id, taken from the item's embedded user.
        call("POST", "/item/" + id + "/comment", reader, "to=" + item.getJSONObject("user").getInt("_id") + "&content=nice");
        assertEquals(id, call("GET", "/i/like", reader, null).getJSONArray("items").getJSONObject(0).getInt("_id"));
        JSONObject detail = call("GET", "/item/" + id, reader, null).getJSONObject("item");
        assertTrue(detail.getBoolean("liked"));
        assertEquals("nice", detail.getJSONArray("comments").getJSONObject(0).getString("content"));
        // The like and the comment each leave the author one notification, of types 20 and 21, and
        // the first names the liked item.
        JSONArray letters = call("GET", "/i/notification", author, null).getJSONArray("notifications");
        assertEquals(20, letters.getJSONObject(0).getInt("type"));
        assertEquals(21, letters.getJSONObject(1).getInt("type"));
        assertEquals(id, letters.getJSONObject(0).getJSONObject("item").getInt("_id"));
        // scope=1 makes the post private, so it must not appear in another user's public list.
        call("PUT", "/item", author, "cat=1&thumb=/p/y&scope=1&aid=0&title=private");
        assertFalse(call("GET", "/item", reader, null).toString().contains("private"));
    }

    @Test
    public void anUploadIsStoredAndServedWithItsSize() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(33, 21, BufferedImage.TYPE_INT_RGB), "png", png);
        // The policy is Base64 of a JSON object naming the save key and the bucket; the bucket
        // also appears in the upload path.
        String policy = Base64.getEncoder().encodeToString("{\"save-key\":\"/user/1/item/abc\",\"bucket\":\"yes-img\"}".getBytes(StandardCharsets.UTF_8));
        StringBuilder sig = new StringBuilder();
        // The signature is the lowercase hex MD5 of the policy, an ampersand and the shared
        // secret, two digits per byte.
        for (byte b : MessageDigest.getInstance("MD5").digest((policy + "&" + YSStubApi.UPYUN_SECRET).getBytes(StandardCharsets.UTF_8))) {
            sig.append(String.format("%02x", b));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The multipart body is built by hand with boundary B, giving the policy, signature and
        // file parts in that order.
        body.write(("--B\r\nContent-Disposition: form-data; name=\"policy\"\r\n\r\n" + policy + "\r\n--B\r\nContent-Disposition: form-data; name=\"signature\"\r\n\r\n" + sig
                + "\r\n--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(png.toByteArray());
        body.write("\r\n--B--\r\n".getBytes(StandardCharsets.UTF_8));
        JSONObject up = new JSONObject(send("POST", "/yes-img/", null, "multipart/form-data; boundary=B", body.toByteArray()));
        // The reply names the stored path, which equals the save key, and the width read from the
        // 33x21 PNG.
        assertEquals("/user/1/item/abc", up.getString("url"));
        assertEquals(33, up.getInt("image-width"));
        // The !info suffix on the served path asks for the image's dimensions rather than its
        // bytes.
        JSONObject info = call("GET", "/img/user/1/item/abc!info", null, null);
        assertEquals(21, info.getInt("height"));
    }

    /**
     * Uses the same string as uid and name, so each distinct openid gives a separate account.
     */
    private String signIn(String openid) throws Exception {
        JSONObject user = call("POST", "/user/sign/qq", null, "uid=" + openid + "&name=" + openid).getJSONObject("user");
        // The header is the word Base followed by Base64 of id:token; for example, id 7 with token
        // k encodes 7:k.
        String plain = user.getInt("_id") + ":" + user.getString("token");
        return "Base " + Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A GET with a form sends it as a query string and no body; other methods send the form as a
     * url-encoded body, and a null form sends nothing.
     */
    private JSONObject call(String method, String path, String auth, String form) throws Exception {
        boolean query = "GET".equals(method) && form != null;
        return new JSONObject(send(method, query ? path + "?" + form : path, auth, "application/x-www-form-urlencoded",
                form == null || query ? null : form.getBytes(StandardCharsets.UTF_8)));
    }

    private String send(String method, String path, String auth, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(sBase + path).openConnection();
        c.setRequestMethod(method);
        if (auth != null) {
            c.setRequestProperty("Authorization", auth);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body);
            }
        }
        // Reading the code before the stream lets error replies be read too: codes of 400 and
        // above come from getErrorStream.
        mStatus = c.getResponseCode();
        try (InputStream in = mStatus < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
