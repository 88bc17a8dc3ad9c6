/*
 * Stand-in server, for the tests and the start: one small HTTP server on loopback (the JDK's
 * com.sun.net.httpserver) answering for the app's own server (productinfo/get, Login/Register,
 * ali/createorder) and for WeChat's web API (sns/oauth2/access_token, sns/oauth2/refresh_token, sns/auth,
 * sns/userinfo and the avatar image), with one signed-in WeChat user, and for a video site: a share link (shareLink) of a
 * file it is given redirects to the video's page, which names the video file in a <video> tag. It listens on the port of the system property
 * watermarker.server; the pom points that and watermarker.wxapi at it. start() starts it once per
 * JVM: a system property remembers it, as each Robolectric sandbox loads this class anew.
 */
package com.media.watermarker.server;

import com.media.watermarker.utils.DateUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandInServer {
    private static final String STARTED = "watermarker.server.started";
    // 视频站的视频: 系统属性 watermarker.site.<文件名> -> 文件路径,每个沙箱都看得到
    private static final String SITE = "watermarker.site.";
    private static final String OPENID = "o_wechat_user";
    private static final String NICKNAME = "微信用户";
    // 会员天数 -> 价格
    private static final int[][] PRICES = {{369, 58}, {99, 28}, {33, 12}};

    /** One page: answers a request, given its query parameters. */
    public interface Page {
        void serve(HttpExchange exchange, Map<String, String> query) throws IOException;
    }

    private final String mBase;
    private final Map<String, String[]> mUsers = new HashMap<>(); // deviceId -> {_id, expire}
    private final Map<String, String> mTokens = new HashMap<>(); // access_token -> openid
    private final Map<String, String> mRefreshTokens = new HashMap<>(); // refresh_token -> openid
    private int mOrders;

    private StandInServer(String base) {
        mBase = base;
    }

    public static synchronized void start() throws IOException {
        String base = System.getProperty("watermarker.server");
        if (System.getProperty(STARTED) != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(base).getPort()), 0);
        new StandInServer(base).addPages(server);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.setProperty(STARTED, base);
    }

    private void addPages(HttpServer server) {
        page(server, "/productinfo/get", (ex, q) -> json(ex, String.format(
                "{\"pr1\":%d,\"pr2\":%d,\"pr3\":%d,\"time_now\":\"%s\"}",
                PRICES[0][1], PRICES[1][1], PRICES[2][1], DateUtil.getCurTime())));
        page(server, "/Login/Register", (ex, q) -> {
            String deviceId = q.getOrDefault("deviceId", "");
            if (deviceId.isEmpty()) {
                json(ex, "{\"_id\":\"\",\"expire\":\"\"}");
                return;
            }
            String[] user = mUsers.computeIfAbsent(deviceId, k -> new String[]{"" + (mUsers.size() + 1), ""});
            json(ex, "{\"_id\":" + user[0] + ",\"expire\":\"" + user[1] + "\"}");
        });
        page(server, "/ali/createorder", (ex, q) -> {
            String days = q.get("days_pay"), amount = q.get("amount");
            for (int[] price : PRICES) {
                if (q.get("user_id") != null && ("" + price[0]).equals(days) && ("" + price[1]).equals(amount)) {
                    String tradeNo = "WM" + System.currentTimeMillis() + (++mOrders);
                    json(ex, "{\"code\":1,\"order_info\":\"out_trade_no=" + tradeNo + "&user_id=" + q.get("user_id")
                            + "&days=" + days + "&total_amount=" + amount + "\",\"out_trade_no\":\"" + tradeNo + "\"}");
                    return;
                }
            }
            json(ex, "{\"code\":0,\"order_info\":\"\",\"out_trade_no\":\"\"}");
        });
        page(server, "/sns/oauth2/access_token", (ex, q) -> {
            // Any non-empty code is accepted and appid and secret are never checked, unlike
            // WeChat, which rejects a code it did not issue or a wrong app credential; every code
            // here signs in the one fixed openid.
            if (q.getOrDefault("code", "").isEmpty()) {
                json(ex, "{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
                return;
            }
            String refreshToken = UUID.randomUUID().toString();
            mRefreshTokens.put(refreshToken, OPENID);
            grant(ex, refreshToken, OPENID);
        });
        page(server, "/sns/oauth2/refresh_token", (ex, q) -> {
            // Refresh tokens are never removed, so one stays usable for as long as this server
            // runs, unlike WeChat's, which expire.
            String openid = mRefreshTokens.get(q.get("refresh_token"));
            if (openid == null) {
                json(ex, "{\"errcode\":40030,\"errmsg\":\"invalid refresh_token\"}");
                return;
            }
            grant(ex, q.get("refresh_token"), openid);
        });
        page(server, "/sns/auth", (ex, q) -> json(ex, tokenValid(q)
                ? "{\"errcode\":0,\"errmsg\":\"ok\"}" : "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}"));
        page(server, "/sns/userinfo", (ex, q) -> json(ex, tokenValid(q)
                ? "{\"openid\":\"" + OPENID + "\",\"nickname\":\"" + NICKNAME + "\",\"sex\":0,\"headimgurl\":\"" + mBase + "/headimg\"}"
                : "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}"));
        page(server, "/headimg", (ex, q) -> {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.PINK);
            graphics.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            reply(ex, 200, "image/png", png.toByteArray());
        });
        // 视频站: 分享链接 /s/<名> 跳到页面 /v/<名>,页面的 <video> 指向视频 /video/<名>
        page(server, "/s/", (ex, q) -> {
            ex.getResponseHeaders().set("Location", "/v/" + name(ex));
            reply(ex, 302, "text/html", new byte[0]);
        });
        page(server, "/v/", (ex, q) -> reply(ex, 200, "text/html; charset=utf-8", ("<html><body>"
                + (System.getProperty(SITE + name(ex)) != null ? "<video controls src=\"/video/" + name(ex) + "\"></video>"
                : "<p>视频不存在</p>") + "</body></html>").getBytes(StandardCharsets.UTF_8)));
        page(server, "/video/", (ex, q) -> {
            String path = System.getProperty(SITE + name(ex));
            if (path == null) {
                reply(ex, 404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
                return;
            }
            reply(ex, 200, "video/mp4", Files.readAllBytes(new File(path).toPath()));
        });
    }

    /** Answers with a new access token for the openid, alongside the refresh token. */
    private void grant(HttpExchange exchange, String refreshToken, String openid) throws IOException {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, openid);
        // expires_in says 7200 seconds, but mTokens never drops a token, so an access token here
        // stays valid while the server runs, unlike WeChat's, which lapse after that time.
        json(exchange, "{\"access_token\":\"" + token + "\",\"expires_in\":7200,\"refresh_token\":\"" + refreshToken
                + "\",\"openid\":\"" + openid + "\",\"scope\":\"snsapi_userinfo\"}");
    }

    /** Puts the video on the video site; its share link. */
    public static String shareLink(File video) {
        System.setProperty(SITE + video.getName(), video.getPath());
        return System.getProperty("watermarker.server") + "/s/" + video.getName();
    }

    private static String name(HttpExchange exchange) {
        return exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
    }

    private boolean tokenValid(Map<String, String> query) {
        String openid = mTokens.get(query.get("access_token"));
        return openid != null && openid.equals(query.get("openid"));
    }

    /** Serves the page at the path, one request at a time. */
    public static void page(HttpServer server, String path, Page page) {
        server.createContext(path, exchange -> {
            try {
                synchronized (server) {
                    page.serve(exchange, query(exchange));
                }
            } finally {
                exchange.close();
            }
        });
    }

    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    public static void json(HttpExchange exchange, String body) throws IOException {
        reply(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
