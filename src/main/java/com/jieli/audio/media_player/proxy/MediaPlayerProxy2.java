/*
 * Runs a small HTTP server on a system-chosen loopback port that feeds one remote song to a local
 * player, answering from a cached copy when one exists. startProxyUrl stops whichever proxy was
 * current, opens the server socket and an accept thread, and returns a local URL. Each accepted
 * connection is served on its own thread, which reads the request's Range start and answers either
 * from the cache file or by relaying an OkHttp request for the remote URL. While a full 200 answer
 * is relayed, the bytes also go to a temporary file that becomes the cache file only if the whole
 * body arrived.
 */
package com.jieli.audio.media_player.proxy;

import com.jieli.audio.base.Logcat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 本地缓存代理：在 127.0.0.1 上开一个端口，播放器从这里取数据；
 * 已缓存的歌曲直接读文件，否则向远端取流，边转给播放器边写缓存文件。
 * 同一时间只服务一首歌，新的代理启动时关闭旧的。
 */
public class MediaPlayerProxy2 {
    private static final String TAG = "MediaPlayerProxy2";
    private static File sCacheDir;
    /**
     * The proxy started last; startProxyUrl stops it before taking its place, so earlier proxies
     * stop serving.
     */
    private static MediaPlayerProxy2 sCurrent;
    /**
     * One client shared by all proxies, so OkHttp's connection pool is reused across songs.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    private ProxyListener mListener;
    private ServerSocket mServerSocket;
    private String mRemoteUrl;
    private final List<Socket> mClients = new ArrayList<>();

    public interface ProxyListener {
        void onError(int error, String msg);
    }

    public static class Builder {
        private ProxyListener listener;

        public Builder setOnProxyListener(ProxyListener listener) {
            this.listener = listener;
            return this;
        }

        public MediaPlayerProxy2 build() {
            MediaPlayerProxy2 proxy = new MediaPlayerProxy2();
            proxy.mListener = listener;
            return proxy;
        }
    }

    /**
     * 缓存目录，未设置时只转发不缓存
     */
    public static void cacheDirectory(File dir) {
        // If the folder cannot be made, the previous cache directory, or none, stays in use.
        if (!dir.exists() && !dir.mkdirs()) {
            Logcat.e(TAG, "cannot create cache dir: " + dir);
            return;
        }
        // Static and read on each request, so it applies to every proxy from its next request on.
        sCacheDir = dir;
    }

    /**
     * 开始代理 url，返回给播放器用的本地地址
     */
    public String startProxyUrl(String url) throws IOException {
        // The class lock makes stopping the old proxy and recording this one a single step for
        // concurrent callers.
        synchronized (MediaPlayerProxy2.class) {
            if (sCurrent != null) {
                sCurrent.stop();
            }
            sCurrent = this;
        }
        mRemoteUrl = url;
        mServerSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "MediaPlayerProxy2");
        acceptThread.start();
        // The path is only the cache name: serve never reads the request path and always fetches
        // mRemoteUrl.
        return "http://127.0.0.1:" + mServerSocket.getLocalPort() + "/" + cacheName(url);
    }

    private void stop() {
        try {
            // Closing the server socket makes the blocked accept throw, which ends acceptLoop.
            mServerSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        synchronized (mClients) {
            for (Socket socket : mClients) {
                // Closing a socket makes its serving thread's next read or write fail, ending that
                // transfer.
                closeQuietly(socket);
            }
            mClients.clear();
        }
    }

    private void acceptLoop() {
        while (!mServerSocket.isClosed()) {
            try {
                // Each connection is tracked before its thread starts so stop can reach it; the
                // thread removes it when done.
                final Socket socket = mServerSocket.accept();
                synchronized (mClients) {
                    mClients.add(socket);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "MediaPlayerProxy2-client").start();
            } catch (IOException e) {
                // 服务端口已关闭
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            // The request is read up to its blank line before answering; only its Range start is
            // used.
            long rangeStart = readRangeStart(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            File cacheFile = sCacheDir == null ? null : new File(sCacheDir, cacheName(mRemoteUrl));
            if (cacheFile != null && cacheFile.exists()) {
                serveFile(cacheFile, rangeStart, out);
            } else {
                serveRemote(rangeStart, cacheFile, out);
            }
            out.flush();
        } catch (IOException e) {
            Logcat.i(TAG, "client closed: " + e.getMessage());
        } finally {
            closeQuietly(socket);
            synchronized (mClients) {
                mClients.remove(socket);
            }
        }
    }

    /**
     * 读完请求头，返回 Range 的起始位置，没有 Range 时为 -1
     */
    private static long readRangeStart(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
        long start = -1;
        String line;
        while ((line = reader.readLine()) != null && line.length() > 0) {
            String lower = line.toLowerCase();
            if (lower.startsWith("range:") && lower.contains("bytes=")) {
                String value = lower.substring(lower.indexOf("bytes=") + 6).trim();
                int dash = value.indexOf('-');
                // bytes=500- gives dash 3 and start 500, bytes=0-1023 gives start 0, while a
                // suffix range such as bytes=-500 has its dash at 0 and leaves start at -1.
                if (dash > 0) {
                    start = Long.parseLong(value.substring(0, dash).trim());
                }
            }
        }
        return start;
    }

    private static void serveFile(File file, long rangeStart, OutputStream out) throws IOException {
        long length = file.length();
        long start = rangeStart > 0 ? rangeStart : 0;
        StringBuilder head = new StringBuilder();
        if (rangeStart >= 0) {
            // For a 1000-byte file and bytes=200-, this writes Content-Range: bytes 200-999/1000,
            // and Content-Length below becomes 800.
            head.append("HTTP/1.1 206 Partial Content\r\n")
                    .append("Content-Range: bytes ").append(start).append('-').append(length - 1)
                    .append('/').append(length).append("\r\n");
        } else {
            head.append("HTTP/1.1 200 OK\r\n");
        }
        head.append("Content-Type: application/octet-stream\r\n")
                .append("Accept-Ranges: bytes\r\n")
                .append("Content-Length: ").append(length - start).append("\r\n")
                .append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes("ISO-8859-1"));
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(start);
            byte[] buf = new byte[8192];
            int len;
            while ((len = raf.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            raf.close();
        }
    }

    private void serveRemote(long rangeStart, File cacheFile, OutputStream out) throws IOException {
        Request.Builder builder = new Request.Builder().url(mRemoteUrl);
        if (rangeStart >= 0) {
            // Only the start is forwarded, as an open range, even if the player asked for an end.
            builder.header("Range", "bytes=" + rangeStart + "-");
        }
        Response response;
        try {
            response = sClient.newCall(builder.build()).execute();
        } catch (IOException e) {
            notifyError(-1, "fetch failed: " + e.getMessage());
            // The player gets an empty 502 so its request ends instead of waiting.
            out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
            return;
        }
        ResponseBody body = response.body();
        try {
            // A failing status is reported, but its body is still relayed to the player below.
            if (!response.isSuccessful()) {
                notifyError(response.code(), "remote answered " + response.code() + " " + response.message());
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.code()).append(' ')
                    .append(response.message()).append("\r\n");
            // Only these headers are copied; Connection: close tells the player not to reuse the
            // socket.
            for (String name : new String[]{"Content-Type", "Content-Length", "Content-Range", "Accept-Ranges"}) {
                String value = response.header(name);
                if (value != null) {
                    head.append(name).append(": ").append(value).append("\r\n");
                }
            }
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes("ISO-8859-1"));
            if (body == null) {
                return;
            }
            // 只缓存完整的 200 应答
            boolean cache = cacheFile != null && response.code() == HttpURLConnection.HTTP_OK;
            // Data goes to a .tmp file first, so a half-written download never counts as a cache
            // hit in serve.
            File tmp = cache ? new File(cacheFile.getPath() + ".tmp") : null;
            FileOutputStream fos = cache ? new FileOutputStream(tmp) : null;
            long total = 0;
            boolean done = false;
            try {
                InputStream in = body.byteStream();
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    // If the player disconnects, this write throws, done stays false and the
                    // finally block deletes the partial file.
                    out.write(buf, 0, len);
                    if (fos != null) {
                        fos.write(buf, 0, len);
                    }
                    total += len;
                }
                // Complete when the length is unknown (-1) or every announced byte arrived; a
                // 1000-byte body that stopped at 600 is not kept.
                done = body.contentLength() < 0 || body.contentLength() == total;
            } finally {
                if (fos != null) {
                    fos.close();
                    if (done && tmp.renameTo(cacheFile)) {
                        Logcat.i(TAG, "cached " + mRemoteUrl + " -> " + cacheFile);
                    } else {
                        tmp.delete();
                    }
                }
            }
        } finally {
            response.close();
        }
    }

    private void notifyError(int error, String msg) {
        Logcat.e(TAG, msg);
        if (mListener != null) {
            mListener.onError(error, msg);
        }
    }

    /**
     * 缓存文件名：url 的 MD5
     */
    private static String cacheName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // BigInteger drops leading zero bytes, so %032x pads the result back to the full 32
            // hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
