/*
 * Sends form-encoded POSTs to the prefix plus path on a new thread per call, parses the JSON reply
 * into a Resp and hands it back through SHandler. Any exception on the way, whether from
 * connecting, an HTTP error status or unparsable text, becomes a Resp with err -1 and the
 * exception message. The callback then gets onDone only when err is 0 and onError otherwise, so a
 * server error and a local failure arrive the same way.
 */
package com.velsadex.slib.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsadex.slib.core.SHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Form POSTs to the API server off the main thread. The answer is {"err":int,"msg":"…","data":…};
 * the callback runs on the main thread.
 */
public class SHttpApi {
    private static final String TAG = "SHttpApi";
    private static final boolean DEBUG = false;
    private static final int TIMEOUT_MS = 10000;

    private final String mPrefix;

    public interface Callback {
        Class<?> getParseClass();
        void onDone(Resp resp);
        void onError(int err, String msg);
    }

    public static class Resp {
        public int err;
        public String msg;
        /** Raw JSON text of "data", null when absent. */
        public String data;
        /** data parsed to the callback's parse class, or null. */
        public Object obj;
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    public SHttpApi(String prefix) {
        mPrefix = prefix;
    }

    public void post(String path, HashMap<String, String> args, Callback cb) {
        // The parse class is read on the calling thread, before the worker thread starts.
        final Class<?> parseClass = cb.getParseClass();
        new Thread(() -> {
            Resp resp;
            try {
                resp = request(mPrefix + path, args, parseClass);
            } catch (Exception e) {
                log("post " + path + " failed: " + e);
                resp = new Resp();
                resp.err = -1;
                // String.valueOf turns a null exception message into the text "null" instead of
                // leaving msg null.
                resp.msg = String.valueOf(e.getMessage());
            }
            final Resp r = resp;
            new SHandler().post(() -> {
                if (r.err == 0) {
                    cb.onDone(r);
                } else {
                    cb.onError(r.err, r.msg);
                }
            });
        }).start();
    }

    private static Resp request(String url, HashMap<String, String> args, Class<?> parseClass) throws Exception {
        StringBuilder body = new StringBuilder();
        if (args != null) {
            for (Map.Entry<String, String> e : args.entrySet()) {
                if (body.length() > 0) body.append('&');
                // Keys and values are URL-encoded as UTF-8, and a null value is sent as empty;
                // {"q":"a b"} becomes q=a+b, and the pairs follow the map's iteration order.
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        log("post " + url + " " + body);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // getInputStream throws for an error status such as 404 or 500, which post reports as
            // err -1.
            try (InputStream is = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
            }
            String text = bos.toString("UTF-8");
            log("answer " + text);

            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            Resp resp = new Resp();
            // A reply without err counts as a failure, -1.
            resp.err = json.has("err") ? json.get("err").getAsInt() : -1;
            JsonElement msg = json.get("msg");
            resp.msg = msg == null || msg.isJsonNull() ? "" : msg.getAsString();
            JsonElement data = json.get("data");
            if (data != null && !data.isJsonNull()) {
                resp.data = data.toString();
                // data keeps its raw JSON text even on an error, but is parsed into obj only when
                // err is 0 and a parse class was given.
                if (resp.err == 0 && parseClass != null) {
                    resp.obj = new Gson().fromJson(data, parseClass);
                }
            }
            return resp;
        } finally {
            // disconnect runs in finally, so the connection is released on both success and
            // failure.
            conn.disconnect();
        }
    }
}
