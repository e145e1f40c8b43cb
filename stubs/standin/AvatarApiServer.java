/*
 * Stand-in for the cloud-avatar API server, which can't be had here: HTTPS on 127.0.0.1:443, one
 * in-memory state for the three host names the app calls (www.avatarcloud.example,
 * www.photosticker.example, www.app.example). The JVM's settings point those names here
 * (-Djdk.net.hosts.file) and trust its certificate (-Djavax.net.ssl.trustStore, which also serves
 * as its key store). Tests and the README's start call start().
 * The SMS gateway's part is the log: SendSmsCode writes "SMS to <mobile>: <code>" under TAG.
 * A test takes a part of the server down by adding a piece of its path to unavailable.
 */
package standin;

import android.util.Log;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.talvolor.photosticker.util.EncryptUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each request passes through handle, which is synchronized on the one instance that start
 * creates, so only one request at a time touches the maps: a path matching unavailable gets 503,
 * an avatar path gets its stored JPEG bytes or 404, and any other call has its body parsed by
 * params and is answered as JSON built by ok or fail. SendSmsCode and VerifySms need no token;
 * every other call finds its member by a Token that VerifySms returned, so a member must first
 * verify a code.
 */
public class AvatarApiServer {
    public static final String TAG = "AvatarApiServer";
    private static final String API = "/cloudavatarapi/api/";
    private static final String AVATARS = "/cloudavatarapi/avatar/";
    private static HttpsServer server;
    /** A request whose path holds one of these is answered 503 Service Unavailable. */
    public static final Set<String> unavailable = ConcurrentHashMap.newKeySet();

    private static class Member {
        final String mobile;
        String avatar = "";
        String avatarTime;
        String deviceToken;
        int joinContacts, notJoinContacts, lastUpdateNum;
        String lastUpdateTime;
        final Map<Integer, Map<String, Object>> history = new LinkedHashMap<>();

        Member(String mobile) {
            this.mobile = mobile;
        }
    }

    /** One uploaded contact: the MD5 of each of its numbers. */
    private static class Upload {
        int RecordId;
        String Name;
        String[] Mobile;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Member> byMobile = new HashMap<>();
    private final Map<String, Member> byToken = new HashMap<>();
    private final Map<String, String> pushChannels = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/cloudavatarapi/", new AvatarApiServer()::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (unavailable.stream().anyMatch(path::contains)) {
            send(exchange, 503, "text/plain", new byte[0]);
            return;
        }
        if (path.startsWith(AVATARS)) {
            byte[] image = images.get(path);
            send(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
            return;
        }
        Map<String, Object> params = params(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        String base = "https://" + exchange.getRequestHeaders().getFirst("Host");
        Map<String, Object> answer = answer(path.substring(API.length()), params, base);
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> answer(String call, Map<String, Object> p, String base) {
        if (call.equals("Member/SendSmsCode")) {
            String mobile = (String) p.get("Mobile");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(mobile, code);
            Log.i(TAG, "SMS to " + mobile + ": " + code);
            return ok("MobileRegistered", byMobile.containsKey(mobile));
        }
        if (call.equals("Member/VerifySms")) {
            String mobile = (String) p.get("Mobile");
            String code = codes.get(mobile);
            if (code == null || !code.equals(p.get("Code"))) {
                return fail("验证码错误");
            }
            codes.remove(mobile);
            Member member = byMobile.computeIfAbsent(mobile, Member::new);
            String token = UUID.randomUUID().toString();
            byToken.put(token, member);
            String channel = pushChannels.computeIfAbsent(String.valueOf(p.get("DeviceId")), id -> UUID.randomUUID().toString());
            return ok("Token", token, "Avatar", member.avatar, "DeviceToken", channel);
        }
        Member member = byToken.get(p.get("Token"));
        if (member == null) {
            return fail("登录已失效，请重新登录");
        }
        switch (call) {
            case "Device/UpdateDeviceToken":
                member.deviceToken = (String) p.get("DeviceToken");
                return ok();
            case "Member/UpdateProfile":
                if (!(p.get("Avatar") instanceof byte[])) {
                    return fail("没有头像文件");
                }
                String path = AVATARS + (images.size() + 1) + ".jpg";
                images.put(path, (byte[]) p.get("Avatar"));
                member.avatar = base + path;
                member.avatarTime = now();
                return ok();
            case "Member/LoadInfo":
                return ok("Name", member.mobile, "Avatar", member.avatar, "JoinContacts", member.joinContacts,
                        "NotJoinContacts", member.notJoinContacts, "LastUpdateNum", member.lastUpdateNum,
                        "LastUpdateTime", member.lastUpdateTime);
            case "Member/SyncAvatars":
                return sync(member, gson.fromJson(new String(Base64.getDecoder().decode((String) p.get("Data")),
                        StandardCharsets.UTF_8), Upload[].class));
            case "Member/ListSyncHistory":
                return ok("Contacts", new ArrayList<>(member.history.values()));
            default:
                return fail("没有这个接口：" + call);
        }
    }

    /**
     * Matches each contact's hashes against the members' mobiles; answers the avatars of the
     * matched members that have one, and keeps the counts and the history for LoadInfo and
     * ListSyncHistory.
     */
    private Map<String, Object> sync(Member member, Upload[] contacts) {
        Map<String, Member> byHash = new HashMap<>();
        for (Member m : byMobile.values()) {
            byHash.put(EncryptUtils.encryptMD5ToString(m.mobile), m);
        }
        String now = now();
        List<Map<String, Object>> avatars = new ArrayList<>();
        int join = 0;
        for (Upload contact : contacts) {
            Member found = null;
            for (String hash : contact.Mobile) {
                found = byHash.get(hash);
                if (found != null) {
                    break;
                }
            }
            if (found == null) {
                continue;
            }
            join++;
            if (!found.avatar.isEmpty()) {
                avatars.add(map("RecordId", contact.RecordId, "Avatar", found.avatar, "LastUpdateTime", found.avatarTime));
                member.history.put(contact.RecordId, map("Name", contact.Name, "RecordId", contact.RecordId,
                        "Avatar", found.avatar, "LastUpdateTime", now));
            }
        }
        member.joinContacts = join;
        member.notJoinContacts = contacts.length - join;
        member.lastUpdateNum = avatars.size();
        member.lastUpdateTime = now;
        return ok("Contacts", avatars);
    }

    /** Form fields, a JSON object's fields, or multipart parts (a file part's value as bytes). */
    private Map<String, Object> params(String contentType, byte[] body) {
        Map<String, Object> params = new HashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        if (contentType == null) {
            return params;
        }
        if (contentType.startsWith("application/json")) {
            Map<?, ?> json = gson.fromJson(text, Map.class);
            json.forEach((k, v) -> params.put((String) k, String.valueOf(v)));
        } else if (contentType.startsWith("multipart/form-data")) {
            String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
                if (split < 0 || !name.find()) {
                    continue;
                }
                byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                boolean file = part.substring(0, split).contains("filename=");
                params.put(name.group(1), file ? content : new String(content, StandardCharsets.UTF_8));
            }
        } else {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> answer = map("Success", true, "ErrorNumber", 0);
        answer.putAll(map(keysAndValues));
        return answer;
    }

    private static Map<String, Object> fail(String message) {
        return map("Success", false, "ErrorMessage", message, "ErrorNumber", 1);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
