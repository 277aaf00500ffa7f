/*
 * Blocking HTTP helpers on HttpURLConnection: form POST, GET with a query string, and a file
 * download with progress and cancel. Each opens its connection through open for the shared
 * timeouts and always disconnects in finally. IOExceptions become a ResponseObj with code ERROR
 * and the exception text, so callers check code instead of catching.
 */
package com.drararia.analytics.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求: 参数以表单提交 (列表, Map, JSONArray 等写成 JSON 文本), 失败时返回非 200 的 code, 不抛异常
 */
public class HttpHelper {

    /**
     * 请求没有得到服务器的回答 (无网络, 连接失败, 超时)
     */
    private static final int ERROR = -1;

    /**
     * 下载被取消
     */
    private static final int CANCELLED = -2;

    private static final int TIMEOUT = 15 * 1000;

    /**
     * code is the HTTP status, ERROR or CANCELLED; result is the reply text, the exception text,
     * or the file path of a finished download.
     */
    public static class ResponseObj {
        public int code;
        public String result;

        ResponseObj(int code, String result) {
            this.code = code;
            this.result = result;
        }
    }

    public static ResponseObj post(String url, Map<String, Object> params) {
        HttpURLConnection conn = null;
        try {
            byte[] body = encode(params).getBytes("UTF-8");
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Must equal the bytes written; URL-encoded form text is pure ASCII, so its byte count
            // is its length.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                StreamUtil.closeQuietly(out);
            }
            return readResponse(conn);
        } catch (IOException e) {
            // Only IOExceptions become ERROR; unchecked exceptions still reach the caller.
            return new ResponseObj(ERROR, e.toString());
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    public static ResponseObj get(String url, Map<String, Object> params) {
        HttpURLConnection conn = null;
        try {
            String query = encode(params);
            // Adds "?" when the URL has no query yet and "&" otherwise: "/list?page=1" plus
            // "size=20" gives "/list?page=1&size=20".
            if (query.length() > 0)
                url += (url.indexOf('?') < 0 ? "?" : "&") + query;
            conn = open(url);
            conn.setRequestMethod("GET");
            return readResponse(conn);
        } catch (IOException e) {
            return new ResponseObj(ERROR, e.toString());
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * 下载文件到 dirPath, 文件名取自 url; 成功时 result 为文件路径, 取消或失败时不保留文件
     */
    public static ResponseObj download(String url, String dirPath, OnProgressListener listener) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        File file = null;
        boolean complete = false;
        try {
            conn = open(url);
            int code = conn.getResponseCode();
            // Any status other than 200 ends the download with that status and the error body, or
            // "" when there is none; no file has been created yet.
            if (code != HttpURLConnection.HTTP_OK)
                return new ResponseObj(code, readText(conn.getErrorStream()));
            File dir = new File(dirPath);
            // The mkdirs result is ignored; if the folder is still missing, FileOutputStream
            // throws and the call returns ERROR.
            dir.mkdirs();
            String name = new URL(url).getPath();
            // The file name is the last path segment: "/files/app.apk" gives "app.apk", while a
            // path ending in "/" gives "" and so the name "download".
            name = name.substring(name.lastIndexOf('/') + 1);
            file = new File(dir, name.length() > 0 ? name : "download");
            // -1 when the server sends no length.
            long total = conn.getContentLength();
            long current = 0;
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Checked after each read and before that chunk is written; returning here leaves
                // complete false, so finally deletes the partial file.
                if (listener.isCancelled())
                    return new ResponseObj(CANCELLED, "cancelled");
                out.write(buffer, 0, len);
                current += len;
                listener.onProgress(current, total, false);
            }
            // Closed before complete is set, so a failure while closing still counts as an error
            // and the file is deleted.
            out.close();
            complete = true;
            listener.onProgress(current, total, true);
            return new ResponseObj(HttpURLConnection.HTTP_OK, file.getAbsolutePath());
        } catch (IOException e) {
            return new ResponseObj(ERROR, e.toString());
        } finally {
            StreamUtil.closeQuietly(in);
            StreamUtil.closeQuietly(out);
            if (!complete && file != null)
                file.delete();
            if (conn != null)
                conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static ResponseObj readResponse(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Statuses of 400 and above take the body from the error stream, since getInputStream
        // throws for them; a 404 page comes back as result with code 404.
        InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
        return new ResponseObj(code, readText(in));
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null)
            return "";
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            return bytes.toString("UTF-8");
        } finally {
            StreamUtil.closeQuietly(in);
        }
    }

    /**
     * key=value&..., 值为列表, Map, 数组或 JSON 时写成 JSON 文本, null 写成空串
     */
    private static String encode(Map<String, Object> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // JSONObject.wrap turns lists, arrays and maps into JSON values and returns strings
            // and numbers as they are; when it gives null, the value's own toString is used. A
            // list of 1 and 2 under ids is sent as ids=%5B1%2C2%5D, a null value as "ids=", and
            // pairs follow the map's iteration order.
            Object value = entry.getValue() == null ? "" : JSONObject.wrap(entry.getValue());
            if (sb.length() > 0)
                sb.append('&');
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(value == null ? entry.getValue() : value), "UTF-8"));
        }
        return sb.toString();
    }
}
