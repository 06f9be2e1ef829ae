// Stand-in for the maker's API server (it cannot be had): JDK only, see the class comment.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's API server (cannot be had): a small JDK-only HTTP server with the three
 * calls the app makes (form POSTs, answers {"err":int,"msg":"…","data":…}):
 * groups/setparams {id, token, gid, pkg, params} stores the params of the account;
 * users/stat {id, token, pkg} answers {"params": stored or null, "reddot": bits};
 * discovery/count {pkg, since} answers {"count": items newer than since}.
 * An unknown id/token answers err 100007.
 * Run: java stubs/server/stubserver/StubApiServer.java --port 8765 --acc 7:tok7 --reddot 7:65536 --item 1700000000
 * Tests: StubApiServer.start(args) … stop().
 */
public class StubApiServer {
    private final HttpServer mServer;
    private final Map<Integer, String> mTokens = new HashMap<>();
    private final Map<Integer, Integer> mRedDots = new HashMap<>();
    private final List<Long> mItems = new ArrayList<>();
    private final Map<Integer, String> mParams = new HashMap<>();

    private StubApiServer(String[] args) throws IOException {
        int port = 8765;
        for (int i = 0; i + 1 < args.length; i += 2) {
            String v = args[i + 1];
            switch (args[i]) {
                case "--port": port = Integer.parseInt(v); break;
                case "--acc": mTokens.put(Integer.parseInt(v.split(":", 2)[0]), v.split(":", 2)[1]); break;
                case "--reddot": mRedDots.put(Integer.parseInt(v.split(":")[0]), Integer.parseInt(v.split(":")[1])); break;
                case "--item": mItems.add(Long.parseLong(v)); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
    }

    public static StubApiServer start(String[] args) throws IOException {
        StubApiServer s = new StubApiServer(args);
        s.mServer.start();
        return s;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The params stored for an account id, or null. */
    public synchronized String stored(int id) {
        return mParams.get(id);
    }

    public static void main(String[] args) throws IOException {
        start(args);
        System.out.println("StubApiServer listening");
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String answer = answer(ex.getRequestURI().getPath().replaceFirst("^/+", ""), form);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private synchronized String answer(String path, Map<String, String> form) {
        switch (path) {
            case "groups/setparams":
                if (!validAccount(form)) return invalid();
                mParams.put(Integer.parseInt(form.get("id")), form.get("params"));
                return ok("{}");
            case "users/stat":
                if (!validAccount(form)) return invalid();
                int id = Integer.parseInt(form.get("id"));
                return ok("{\"params\":" + quote(mParams.get(id)) + ",\"reddot\":" + mRedDots.getOrDefault(id, 0) + "}");
            case "discovery/count":
                long since = 0;
                try {
                    since = Long.parseLong(form.getOrDefault("since", "0"));
                } catch (NumberFormatException ignored) {
                }
                int count = 0;
                for (long t : mItems) if (t > since) count++;
                return ok("{\"count\":" + count + "}");
            default:
                return "{\"err\":404,\"msg\":\"not found\"}";
        }
    }

    private boolean validAccount(Map<String, String> form) {
        try {
            String token = mTokens.get(Integer.parseInt(form.get("id")));
            return token != null && token.equals(form.get("token"));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String invalid() {
        return "{\"err\":100007,\"msg\":\"invalid account\"}";
    }

    private static String ok(String data) {
        return "{\"err\":0,\"msg\":\"ok\",\"data\":" + data + "}";
    }

    private static String quote(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
