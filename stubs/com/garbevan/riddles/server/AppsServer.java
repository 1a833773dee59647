package com.garbevan.riddles.server;

import com.garbevan.riddles.AndroidPromo;
import com.garbevan.riddles.AndroidPromoInfo;
import com.garbevan.riddles.AndroidPromoResult;
import com.garbevan.riddles.SimpleResult;
import com.garbevan.riddles.VKPhotoResult;
import com.garbevan.riddles.WriteToUsInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app's own apps server and for VK's photo upload server, on loopback:
 * POST /loadandroidadvert/ answers the promos of the asked language from stubs/promos.json,
 * leaving out the asking package; POST /writetous/ keeps the message (an empty one fails);
 * GET /promo/NAME serves the placeholder images of stubs/promo; POST /vkupload/ takes a
 * multipart photo and answers server, photo and hash computed from it.
 * Start it with: mvn -q compile exec:java -Dexec.mainClass=com.garbevan.riddles.server.AppsServer
 * (optional argument: the port, 8153 by default).
 */
public class AppsServer {
    private final Gson gson = new Gson();
    private final File dataDir;
    private final HttpServer server;
    /** The messages that "write to us" delivered. */
    public final List<WriteToUsInfo> messages = Collections.synchronizedList(new ArrayList<>());
    /** The hashes of the photos uploaded for the VK wall. */
    public final List<String> uploads = Collections.synchronizedList(new ArrayList<>());

    public AppsServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/loadandroidadvert/", this::loadAdvert);
        server.createContext("/writetous/", this::writeToUs);
        server.createContext("/promo/", this::promoImage);
        server.createContext("/vkupload/", this::vkUpload);
        server.start();
    }

    /** The address the app takes as Constant.ServerLink. */
    public String link() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void loadAdvert(HttpExchange exchange) throws IOException {
        AndroidPromoInfo info = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), AndroidPromoInfo.class);
        List<AndroidPromo> all = gson.fromJson(Files.readString(new File(dataDir, "promos.json").toPath()),
                new TypeToken<List<AndroidPromo>>() {}.getType());
        AndroidPromoResult result = new AndroidPromoResult();
        result.status = true;
        result.adsList = new ArrayList<>();
        for (AndroidPromo promo : all) {
            if (promo.lang != info.lang || promo.package_name.equals(info.package_name))
                continue;
            promo.image = link() + "promo/" + promo.image;
            promo.icon_image = link() + "promo/" + promo.icon_image;
            result.adsList.add(promo);
        }
        send(exchange, 200, "application/json", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private void writeToUs(HttpExchange exchange) throws IOException {
        WriteToUsInfo info = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), WriteToUsInfo.class);
        SimpleResult result = new SimpleResult();
        result.status = info != null && info.message != null && !info.message.trim().isEmpty();
        result.message = result.status ? "ok" : "empty message";
        if (result.status)
            messages.add(info);
        send(exchange, result.status ? 200 : 400, "application/json", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private void promoImage(HttpExchange exchange) throws IOException {
        File file = new File(new File(dataDir, "promo"), new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    /**
     * Hashes the uploaded file: the body of the multipart's first part.
     */
    private void vkUpload(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        // The part's field name is not checked here, whereas VK expects the file in a field named
        // photo; whatever the first part holds is taken as the file.
        int start = body.indexOf("\r\n\r\n");
        int end = body.indexOf("\r\n--", start);
        if (start < 0 || end < 0) {
            send(exchange, 400, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] file = body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
        VKPhotoResult result = new VKPhotoResult();
        // VK's upload server answers a server id and a photo field holding a JSON-encoded photo
        // description. Here, server is this server's port, and photo and hash are the SHA-1 and
        // MD5 hex of the uploaded bytes, so the same file always gets the same answer.
        result.server = server.getAddress().getPort();
        result.photo = digest("SHA-1", file);
        result.hash = digest("MD5", file);
        uploads.add(result.hash);
        send(exchange, 200, "application/json", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private static String digest(String algorithm, byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8153;
        AppsServer server = new AppsServer(port, new File("stubs"));
        System.out.println("Apps server stand-in on " + server.link());
    }
}
