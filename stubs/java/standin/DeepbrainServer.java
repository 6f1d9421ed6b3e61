package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the deepbrain cloud (the NLP service and its push service), on 127.0.0.1 with an
 * ephemeral port; the app reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * - POST /deep-brain-api/ask: checks the request's security token (Base64(SHA-1(nonce + createdTime
 *   + robotId))) and answers the input text by DeepbrainNlp's keyword rules.
 * - GET /deep-brain-api/push/poll: long poll; 200 with one queued push message, or 204 after the
 *   wait. A try queues music with pushMusic(keyword).
 * A try can make the next ask answer with another status or late (answerNext).
 */
public class DeepbrainServer {
    private final long pollWaitMillis;
    private HttpServer server;
    private ExecutorService executor;
    private final LinkedBlockingQueue<String> pushQueue = new LinkedBlockingQueue<>();
    private final List<String> askedTexts = new ArrayList<>();
    private final List<String> polledDevices = new ArrayList<>();
    private volatile String nextStatus;
    private volatile long nextDelayMillis;

    public DeepbrainServer() {
        this(10000);
    }

    public DeepbrainServer(long pollWaitMillis) {
        this.pollWaitMillis = pollWaitMillis;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/deep-brain-api/ask", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ask(exchange);
            }
        });
        server.createContext("/deep-brain-api/push/poll", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                poll(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The input texts asked so far. */
    public synchronized List<String> getAskedTexts() {
        return new ArrayList<>(askedTexts);
    }

    /** The deviceIds that have long-polled for pushes so far. */
    public synchronized List<String> getPolledDevices() {
        return new ArrayList<>(polledDevices);
    }

    /**
     * Queues a music push of the catalog songs whose singer, category or name is keyword;
     * false when none match.
     */
    public boolean pushMusic(String keyword) {
        JsonArray songs = DeepbrainNlp.songs(keyword, Integer.MAX_VALUE);
        if (songs.size() == 0) {
            return false;
        }
        JsonObject message = new JsonObject();
        message.addProperty("msgType", "music");
        message.add("data", songs);
        pushQueue.add(message.toString());
        return true;
    }

    /**
     * The next ask is answered after delayMillis, with a bare responseHead of that status (null:
     * by the keyword rules).
     */
    public void answerNext(String status, long delayMillis) {
        nextStatus = status;
        nextDelayMillis = delayMillis;
    }

    private void ask(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, HttpURLConnection.HTTP_BAD_METHOD, "");
            return;
        }
        JsonObject response;
        try {
            JsonObject request = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject();
            String text = string(request, "nlpData", "inputText");
            synchronized (this) {
                askedTexts.add(text);
            }
            response = tokenValid(request) ? DeepbrainNlp.answer(text) : DeepbrainNlp.head("INVALID_TOKEN");
        } catch (RuntimeException e) {
            response = DeepbrainNlp.head("BAD_REQUEST");
        }
        String status = nextStatus;
        long delay = nextDelayMillis;
        nextStatus = null;
        nextDelayMillis = 0;
        if (status != null) {
            response = DeepbrainNlp.head(status);
        }
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        send(exchange, HttpURLConnection.HTTP_OK, response.toString());
    }

    private static boolean tokenValid(JsonObject request) throws RuntimeException {
        String nonce = string(request, "requestHead", "accessToken", "nonce");
        String created = string(request, "requestHead", "accessToken", "createdTime");
        String key = string(request, "requestHead", "accessToken", "privateKey");
        String robotId = string(request, "requestHead", "apiAccount", "robotId");
        if (nonce == null || created == null || key == null || robotId == null) {
            return false;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((nonce + created + robotId).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest).equals(key);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void poll(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String deviceId = null;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("deviceId=")) {
                    deviceId = java.net.URLDecoder.decode(pair.substring(9), "UTF-8");
                }
            }
        }
        synchronized (this) {
            if (deviceId != null && !polledDevices.contains(deviceId)) {
                polledDevices.add(deviceId);
            }
        }
        String message;
        try {
            message = pushQueue.poll(pollWaitMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            message = null;
        }
        if (message == null) {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_NO_CONTENT, -1);
            exchange.close();
        } else {
            send(exchange, HttpURLConnection.HTTP_OK, message);
        }
    }

    private static String string(JsonObject object, String... path) {
        JsonElement element = object;
        for (String name : path) {
            if (element == null || !element.isJsonObject()) {
                return null;
            }
            element = element.getAsJsonObject().get(name);
        }
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
