// Stand-in for the app's HTTP server, the UpYun form upload, the image host and the geocoder: one JDK HttpServer, data in memory.
package zone.yes.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YSStubServer {

    public static final String TAG = YSStubServer.class.getName();

    private static HttpServer mServer;
    private static YSStubApi mApi;
    private static boolean mVerbose;

    /** Usage: java ... zone.yes.stub.server.YSStubServer [port] (default 8080). */
    public static void main(String[] args) throws IOException {
        mVerbose = true;
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(TAG + " listening on http://127.0.0.1:" + port);
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one) with fresh seed data; returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        mApi = new YSStubApi();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", YSStubServer::exchange);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    private static void exchange(HttpExchange ex) {
        try {
            Req r = read(ex);
            int code = 200;
            byte[] body;
            String type = "application/json; charset=utf-8";
            YSStubApi api = mApi;
            // Requests are handled one at a time, because each holds the lock on the same
            // YSStubApi for its whole handling; start puts in a new YSStubApi, and a request that
            // already took the old one finishes on it.
            synchronized (api) {
                try {
                    String path = ex.getRequestURI().getRawPath();
                    YSStubApi.Pic pic = "GET".equals(r.method) ? api.file(path) : null;
                    if (pic != null && path.endsWith("!info")) {
                        body = api.info(pic).toString().getBytes(StandardCharsets.UTF_8);
                    } else if (pic != null) {
                        body = pic.bytes;
                        type = pic.mime();
                    } else {
                        JSONObject out;
                        // Upload, geocoder and API calls share one host and are told apart only by
                        // these checks, so any request carrying a file part, or any path
                        // containing "/geocoder", goes to those handlers instead of the API.
                        if (r.files.size() > 0 || path.endsWith("/yes-img/")) {
                            out = api.upload(r);
                        } else if (path.contains("/geocoder")) {
                            out = api.geocode(r.str("location"));
                        } else {
                            r.me = api.caller(ex.getRequestHeaders().getFirst("Authorization"));
                            out = api.handle(r);
                        }
                        body = out.toString().getBytes(StandardCharsets.UTF_8);
                    }
                } catch (YSStubApi.Fail f) {
                    // A Fail becomes a JSON body with success false, and its code is also sent as
                    // the HTTP status.
                    code = f.code;
                    JSONObject out = new JSONObject();
                    out.put("success", false);
                    out.put("code", f.code);
                    out.put("message", f.getMessage());
                    body = out.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            if (mVerbose) {
                System.out.println(r.method + " " + ex.getRequestURI() + " " + code);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** Reads the path segments (decoded one by one), the query string and a form or multipart body. */
    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        for (String s : ex.getRequestURI().getRawPath().split("/")) {
            if (!s.isEmpty()) {
                // URLDecoder turns + into a space, so + is escaped first to keep it literal in a
                // path segment, e.g. "a+b" stays "a+b".
                r.segs.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
            }
        }
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void form(String text, Map<String, List<String>> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            if (head.contains("filename=")) {
                r.files.put(name, data);
            } else if (name != null) {
                r.params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** One request: method, decoded path segments, params (query and body), uploaded files, and the caller. */
    static class Req {
        String method;
        final List<String> segs = new ArrayList<>();
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        JSONObject me;

        String str(String k) {
            List<String> v = params.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String str(String k, String def) {
            String v = str(k);
            return v == null ? def : v;
        }

        boolean has(String k) {
            return params.containsKey(k);
        }

        /** Numbers may come as "640.0"; a missing or bad value is 0. */
        long num(String k) {
            try {
                return (long) Double.parseDouble(str(k, "0"));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** Values sent as k, k[] or k[0], k[1], ... in their order. */
        List<String> list(String k) {
            List<String> out = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                String key = e.getKey();
                if (key.equals(k) || key.startsWith(k + "[") && key.endsWith("]")) {
                    out.addAll(e.getValue());
                }
            }
            return out;
        }

        /** The paging cursor in epoch ms; absent, empty or unreadable means the first page. */
        long before() {
            try {
                return Long.parseLong(str("before", "").trim());
            } catch (NumberFormatException e) {
                return Long.MAX_VALUE;
            }
        }
    }
}
