// Stand-in for the maker's reward server: a small working replacement over the JDK's HTTP server.
// It keeps real state per user (see Rewards) and answers the SDK's API paths under
// /luckycat/open/v1|v2/ in the {"err_no","err_tips","data"} envelope, WeChat's
// /sns/oauth2/refresh_token in WeChat's own shape, and the pages under /luckycat/open_fission_falcon/.
package rewardserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Clock;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class RewardServer {
    /** Package name of the SDK's own manifest, the host package under Robolectric. */
    public static final String DEFAULT_PACKAGE = "com.bytedance.ug.luckycat_pangle_sdk";
    static final String API_V1 = "/luckycat/open/v1/";
    static final String API_V2 = "/luckycat/open/v2/";
    static final String PAGES = "/luckycat/open_fission_falcon/";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Rewards rewards = new Rewards(this);
    volatile String packageName = DEFAULT_PACKAGE;
    volatile Clock clock = Clock.systemDefaultZone();

    private RewardServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
    }

    /** Starts a server on the loopback interface; port 0 takes a free port. */
    public static RewardServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "reward-server");
            t.setDaemon(true);
            return t;
        });
        RewardServer server = new RewardServer(http, pool);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public String getBaseUrl() {
        InetSocketAddress address = http.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The host app's package name, from which both sides derive the cpm cipher key. */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** The clock for sign-in days, the chest's timer, meal windows and record times. */
    public void setClock(Clock clock) {
        this.clock = clock;
    }

    /**
     * Puts a custom task in the catalogue: its steps (progress values, ascending) with the reward of
     * each, and how its rewards are received ("auto" lets the SDK claim them at once). A task not
     * put here has one step at 1 worth 100 gold, received "auto" when its key names a reward video.
     */
    public void addCustomTask(String taskKey, String receiveMethod, String rewardType, int[] stepValues, int[] rewardAmounts) {
        rewards.addCustomTask(taskKey, receiveMethod, rewardType, stepValues, rewardAmounts);
    }

    /** Usage: RewardServer [port (0 = free port)] [host package name]. */
    public static void main(String[] args) throws IOException {
        RewardServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) {
            server.setPackageName(args[1]);
        }
        System.out.println(server.getBaseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String origin = host == null ? getBaseUrl() : "http://" + host;
            Map<String, Object> params = new LinkedHashMap<>();
            readForm(ex.getRequestURI().getRawQuery(), params);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (body.startsWith("{")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> json = (Map<String, Object>) Json.parse(body);
                params.putAll(json);
            } else if (!body.isEmpty() && type.contains("form")) {
                readForm(body, params);
            }
            if (path.startsWith(PAGES)) {
                String html = Pages.render(path.substring(PAGES.length()), rewards, params);
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        html == null ? "<html><body>no such page</body></html>" : html);
            } else if (path.equals("/sns/oauth2/refresh_token")) {
                send(ex, 200, "application/json; charset=utf-8", Json.write(rewards.wechatRefresh(params)));
            } else if (path.startsWith(API_V1) || path.startsWith(API_V2)) {
                String version = path.startsWith(API_V1) ? "v1" : "v2";
                String route = path.substring(API_V1.length());
                Map<String, Object> envelope;
                int status = 200;
                try {
                    Map<String, Object> data = rewards.answer(version, route, new Rewards.Req(params, origin));
                    envelope = Json.obj("err_no", 0, "err_tips", "success", "data", data);
                } catch (Rewards.Refused r) {
                    envelope = Json.obj("err_no", r.errNo, "err_tips", r.getMessage());
                    if (r.data != null) {
                        envelope.put("data", r.data);
                    }
                    status = r.errNo == Rewards.NO_SUCH_PATH ? 404 : 200;
                }
                send(ex, status, "application/json; charset=utf-8", Json.write(envelope));
            } else {
                send(ex, 404, "application/json; charset=utf-8", Json.write(Json.obj(
                        "err_no", Rewards.NO_SUCH_PATH, "err_tips", "no such path: " + path)));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", Json.write(Json.obj(
                    "err_no", 10500, "err_tips", "server error: " + e)));
        }
    }

    private static void readForm(String raw, Map<String, Object> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // The cpm cipher, the scheme Signer.java shows: lower-case hex of IV(16 random bytes) followed
    // by AES/CBC/PKCS5Padding of the text. The key is the md5 hex (32 chars, AES-256) of the host
    // app's package name, as AesHexCipher.getPackageKey() derives it.

    static String packageKey(String packageName) {
        return hex(md5(packageName.getBytes(StandardCharsets.UTF_8)));
    }

    static String encryptToHex(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return hex(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String hexText, String key) throws Exception {
        byte[] all = new byte[hexText.length() / 2];
        for (int k = 0; k < all.length; k++) {
            all[k] = (byte) Integer.parseInt(hexText.substring(2 * k, 2 * k + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(all, 0, 16));
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    static byte[] md5(byte[] src) {
        try {
            return MessageDigest.getInstance("MD5").digest(src);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
