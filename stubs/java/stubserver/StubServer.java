/*
 * Stand-in for the app's servers, which cannot be reached from here: the dynamic-info server
 * (https://www.dynamic-info.example), the web shell's update (https) and licence (http) server
 * (www.webshell.example), the ad server (http://ads.example:8089) and the push/app-store, device
 * report and analytics servers (https://push., report. and i.analytics.example:8089). One small
 * server on 127.0.0.1 (127.0.0.2 for the https hosts on port 8089), in the same JVM as the app,
 * answers for all of them from the data files in stubs/data (system property "stubserver.data");
 * the JVM maps their host names to it with -Djdk.net.hosts.file=stubs/hosts and trusts the
 * certificate made here at start. The app's URLs stay as they are.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class StubServer implements HttpHandler, Runnable {
    private static final String[] HTTPS_HOSTS = {"www.dynamic-info.example", "www.webshell.example",
            "push.example", "report.example", "i.analytics.example"};
    private static final char[] PASS = "stubserver".toCharArray();
    private static final File DATA = new File(System.getProperty("stubserver.data", "stubs/data"));
    /** path and body (the query string for a GET) of each request, in order of arrival */
    private static final List<String[]> RECEIVED = new ArrayList<String[]>();
    /** device (imei/mac/serial/model/fingerprint) to the uuid handed out for it */
    private static final Map<String, String> UUIDS = new HashMap<String, String>();
    private static final List<HttpServer> SERVERS = new ArrayList<HttpServer>();
    private static SSLContext tls;
    private static int adsServed;

    /**
     * Starts the servers unless they run: port 80 (www.webshell.example), 443 HTTPS
     * (www.dynamic-info.example, www.webshell.example), 8089 (ads.example) and 8089 HTTPS on
     * 127.0.0.2 (push., report., i.analytics.example). A server that cannot start is reported and
     * left out; the app then sees its requests fail.
     */
    public static synchronized void start() {
        try {
            if (!onShared("start") && SERVERS.isEmpty()) {
                // Servers made on a daemon thread run on daemon threads, so they never hold the JVM.
                Thread thread = new Thread(new StubServer(), "stubserver");
                thread.setDaemon(true);
                thread.start();
                thread.join();
            }
        } catch (Exception e) {
            System.err.println("StubServer: " + e);
        }
    }

    /** Stops the servers (the app's requests then fail) until the next start(); what they received stays. */
    public static synchronized void stop() throws Exception {
        if (!onShared("stop")) {
            for (HttpServer server : SERVERS) {
                server.stop(0);
            }
            SERVERS.clear();
        }
    }

    /** The bodies (the query string for a GET) received on a path, or on paths ending with it, in order. */
    @SuppressWarnings("unchecked")
    public static List<String> received(String path) {
        try {
            if (shared() != StubServer.class) {
                return (List<String>) shared().getMethod("received", String.class).invoke(null, path);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        List<String> bodies = new ArrayList<String>();
        synchronized (RECEIVED) {
            for (String[] r : RECEIVED) {
                if (r[0].endsWith(path)) {
                    bodies.add(r[1]);
                }
            }
        }
        return bodies;
    }

    /** Robolectric loads this class again in each sandbox; one copy, the system class loader's, serves. */
    private static Class<?> shared() {
        try {
            return Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return StubServer.class;
        }
    }

    private static boolean onShared(String method) throws Exception {
        if (shared() == StubServer.class) {
            return false;
        }
        shared().getMethod(method).invoke(null);
        return true;
    }

    @Override
    public void run() {
        InetAddress local = InetAddress.getLoopbackAddress();
        try {
            listen(HttpServer.create(), new InetSocketAddress(local, 80));
            listen(HttpServer.create(), new InetSocketAddress(local, 8089));
            if (tls == null) {
                tls = trustOwnCertificate();
            }
            HttpsServer https = HttpsServer.create();
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            listen(https, new InetSocketAddress(local, 443));
            https = HttpsServer.create();
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            listen(https, new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 8089));
        } catch (Exception e) {
            System.err.println("StubServer: " + e);
        }
    }

    private void listen(HttpServer server, InetSocketAddress address) {
        try {
            server.bind(address, 0);
            server.createContext("/", this);
            server.start();
            SERVERS.add(server);
        } catch (IOException e) {
            System.err.println("StubServer: port " + address.getPort() + ": " + e);
        }
    }

    /** Makes a self-signed certificate for HTTPS_HOSTS and makes the JVM trust it beside its own CAs. */
    private static SSLContext trustOwnCertificate() throws Exception {
        File store = new File(Files.createTempDirectory("stubserver").toFile(), "key.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=" + HTTPS_HOSTS[0], "-ext", "SAN=dns:" + String.join(",dns:", HTTPS_HOSTS), "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                .redirectErrorStream(true).start();
        String output = new String(read(keytool.getInputStream()), "UTF-8");
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASS);
        } finally {
            store.delete();
            store.getParentFile().delete();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASS);
        TrustManagerFactory jdk = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        jdk.init((KeyStore) null);
        KeyStore trusted = KeyStore.getInstance("PKCS12", "SUN");
        trusted.load(null, null);
        trusted.setCertificateEntry("stub", keys.getCertificate("stub"));
        int i = 0;
        for (X509Certificate ca : ((X509TrustManager) jdk.getTrustManagers()[0]).getAcceptedIssuers()) {
            trusted.setCertificateEntry("ca" + i++, ca);
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trusted);
        // The first provider's TLS: under Robolectric that is Conscrypt, which breaks SunJSSE's handshakes.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        context.createSSLEngine(); // sets its provider's TLS up now, before any other provider comes first
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = new String(read(exchange.getRequestBody()), "UTF-8");
        if ("GET".equals(method)) {
            String query = exchange.getRequestURI().getRawQuery();
            body = query == null ? "" : query;
        }
        synchronized (RECEIVED) {
            RECEIVED.add(new String[]{path, body});
        }
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] answer;
        try {
            Object json = answer(exchange.getLocalAddress().getPort() + " " + method + " " + path, params(body));
            if (json != null) {
                answer = json.toString().getBytes("UTF-8");
            } else {
                // Any other GET is a file the answers name, e.g. /files/icon-1.png; "/" is the home page.
                String name = path.equals("/") ? "index.html" : path.replaceFirst("^/files/", "");
                File file = new File(DATA, "files/" + name);
                if (!"GET".equals(method) || !name.matches("[\\w.-]+") || !file.isFile()) {
                    throw new FileNotFoundException("no such endpoint or file: " + method + " " + path);
                }
                answer = Files.readAllBytes(file.toPath());
                type = name.endsWith(".png") ? "image/png" : name.endsWith(".apk")
                        ? "application/vnd.android.package-archive" : "text/html; charset=utf-8";
            }
        } catch (Exception e) {
            code = e instanceof FileNotFoundException ? 404 : e instanceof IllegalArgumentException ? 400 : 500;
            answer = ("{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    /** The JSON answer of an endpoint, or null for none. An unknown key answers 404, a missing parameter 400. */
    private static synchronized Object answer(String route, Map<String, String> p) throws Exception {
        switch (route) {
            case "443 POST /restfulApi/getDynamicInfo":
                return found(data("dynamic-info.json").optJSONObject(p.get("appoid")), "appoid");
            case "443 GET /restfulApi/checkAppVersion": {
                JSONObject newest = found(data("versions.json").optJSONObject(p.get("packagename")), "packagename");
                boolean newer = newest.getInt("versionCode") > Integer.parseInt(p.get("versioncode"));
                return new JSONObject().put("updateinfo", newer ? "Y" : "N")
                        .put("updateurl", newer ? newest.getString("updateurl") : "")
                        .put("updateMsg", newer ? newest.getString("updateMsg") : "");
            }
            case "80 POST /restfulApi/appIsOverLate":
                // The licence server: every app's trial is over.
                return new JSONObject().put("appoid", String.valueOf(p.get("appoid"))).put("isOverTime", 1);
            case "8089 POST /sdk/adRestfulApi/newWebAd": {
                JSONArray ads = new JSONArray(text("ads.json"));
                return ads.getJSONObject(adsServed++ % ads.length());
            }
            case "8089 POST /imSdk/restfulApi/appDetail": {
                JSONObject catalogue = data("apps.json");
                JSONArray list = new JSONArray();
                Matcher id = Pattern.compile("[^\\[\\]\",\\s]+").matcher(need(p, "appId"));
                while (id.find()) {
                    JSONObject app = catalogue.optJSONObject(id.group());
                    if (app != null) {
                        list.put(app.put("appId", id.group()));
                    }
                }
                return new JSONObject().put("appDetailList", list);
            }
            case "8089 POST /imSdk/restfulApi/deviceReport": {
                String device = p.get("imei") + "/" + p.get("mac") + "/" + p.get("serial") + "/"
                        + p.get("model") + "/" + p.get("fingerprint");
                if (!UUIDS.containsKey(device)) {
                    UUIDS.put(device, UUID.randomUUID().toString());
                }
                return new JSONObject().put("uuid", UUIDS.get(device));
            }
            case "8089 POST /imSdk/restfulApi/deviceTokenReport":
                return stored(p, "deviceToken");
            case "8089 POST /imSdk/restfulApi/deviceAction":
                return stored(p, "opens");
            case "8089 POST /imSdk/restfulApi/deviceActivity":
                return stored(p, "activitys");
            case "8089 POST /imSdk/restfulApi/customEvents":
                return stored(p, "events");
            case "8089 POST /imSdk/restfulApi/errorMsgLogs":
                return stored(p, "errors");
            default:
                return null;
        }
    }

    /** A report is kept (see received) once it names its device's uuid and carries its entries. */
    private static JSONObject stored(Map<String, String> p, String key) throws Exception {
        need(p, key);
        return new JSONObject().put("result", "ok").put("uuid", need(p, "uuid"));
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.length() == 0 || value.equals("[]")) {
            throw new IllegalArgumentException(key + " is required");
        }
        return value;
    }

    private static JSONObject found(JSONObject entry, String key) throws FileNotFoundException {
        if (entry == null) {
            throw new FileNotFoundException("unknown " + key);
        }
        return entry;
    }

    /** The fields of a form (a=1&b=2), as the app sends them in a body or a query string. */
    private static Map<String, String> params(String text) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static JSONObject data(String name) throws Exception {
        return new JSONObject(text(name));
    }

    private static String text(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), "UTF-8");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
