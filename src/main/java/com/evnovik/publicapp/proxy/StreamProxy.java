/*
 * init binds a loopback server socket on a free port and publishes it through the static getPort,
 * and start then runs the accept loop on a daemon thread that gives each connection its own daemon
 * worker. A worker parses the request line and Range header, names the stored copy by the MD5 hex
 * of the target URL, and either streams that copy or relays the request upstream. relay saves only
 * whole-file answers, through a temp file renamed into place after a length check. init must come
 * first; with a null socket run returns at once.
 */
package com.evnovik.publicapp.proxy;

import com.evnovik.publicapp.test.C;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

/**
 * A local proxy for video: a request for http://127.0.0.1:port/<url> is relayed to <url>.
 * A full download that completes is kept in C.getBufferDir() and later requests are served from it.
 */
public class StreamProxy implements Runnable {

    /**
     * Only these upstream headers are forwarded; every answer gets Connection: close in place of
     * the upstream's own.
     */
    private static final String[] HEADERS = {"Content-Type", "Content-Length", "Content-Range", "Accept-Ranges"};

    /**
     * Static and shared: stays 0 if init fails, and a later init on another instance overwrites
     * it.
     */
    private static int port;
    private ServerSocket socket;

    /**
     * Opens the server socket on 127.0.0.1 with a free port.
     */
    public void init() {
        try {
            socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
            port = socket.getLocalPort();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the listener thread; it is a daemon so it does not keep the process alive.
     */
    public void start() {
        Thread thread = new Thread(this, "StreamProxy");
        thread.setDaemon(true);
        thread.start();
    }

    public static int getPort() {
        return port;
    }

    @Override
    public void run() {
        while (socket != null && !socket.isClosed()) {
            try {
                // Each client gets its own thread, so a long stream never holds up the next
                // accept.
                final Socket client = socket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handle(client);
                    }
                });
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                e.printStackTrace();
                // Any accept error, including the one thrown once the socket is closed, ends the
                // loop.
                return;
            }
        }
    }

    private void handle(Socket client) {
        try {
            String[] lines = readHead(client.getInputStream()).split("\r\n");
            // The second token of the request line, minus its leading slash, is taken as the whole
            // target URL; a malformed line throws and the client is simply closed.
            String url = lines[0].split(" ")[1].substring(1);
            String range = null;
            for (String line : lines) {
                if (line.toLowerCase().startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            File copy = new File(C.getBufferDir(), md5(url));
            OutputStream out = client.getOutputStream();
            // copy.length() is 0 for a missing file, so any range gives -1 there: bytes=500- on a
            // 1000-byte copy gives 500, on a missing copy -1.
            long start = rangeStart(range, copy.length());
            // The copy is served only for no range or an open-ended range starting inside it;
            // everything else goes upstream.
            if (copy.exists() && start >= 0) {
                serveCopy(url, copy, start, out);
            } else {
                relay(url, range, copy, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the request up to the blank line.
     */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) != -1) {
            sb.append((char) b);
            // Stops right after the first blank line; each byte becomes one char, so header text
            // is read as Latin-1.
            if (sb.length() >= 4 && sb.lastIndexOf("\r\n\r\n") == sb.length() - 4) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * 0 without a range, N for "bytes=N-" inside the file, otherwise -1 (not served from the copy).
     */
    private static long rangeStart(String range, long length) {
        if (range == null) {
            return 0;
        }
        // Bounded forms such as bytes=0-499 and suffix forms such as bytes=-500 return -1.
        if (!range.matches("bytes=\\d+-")) {
            return -1;
        }
        long start = Long.parseLong(range.substring(6, range.length() - 1));
        return start < length ? start : -1;
    }

    private static void serveCopy(String url, File copy, long start, OutputStream out) throws IOException {
        long length = copy.length();
        String type = URLConnection.guessContentTypeFromName(url);
        StringBuilder head = new StringBuilder();
        // A start of 0 answers 200 even when the request carried bytes=0-.
        head.append(start > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        head.append("Content-Type: ").append(type != null ? type : "application/octet-stream").append("\r\n");
        head.append("Content-Length: ").append(length - start).append("\r\n");
        if (start > 0) {
            // E.g. start 500 in a 1000-byte copy sends Content-Length 500 and Content-Range bytes
            // 500-999/1000.
            head.append("Content-Range: bytes ").append(start).append("-").append(length - 1)
                    .append("/").append(length).append("\r\n");
        }
        head.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes("ISO-8859-1"));
        InputStream in = new FileInputStream(copy);
        try {
            in.skip(start);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
        } finally {
            in.close();
        }
    }

    /**
     * Fetches the url and passes the answer on; a whole-file answer is also saved as the copy.
     */
    private static void relay(String url, String range, File copy, OutputStream out) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // An unencoded body keeps the forwarded and saved bytes equal to the file itself and to
        // Content-Length.
        conn.setRequestProperty("Accept-Encoding", "identity");
        if (range != null) {
            conn.setRequestProperty("Range", range);
        }
        int code = conn.getResponseCode();
        StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + conn.getResponseMessage() + "\r\n");
        for (String name : HEADERS) {
            String value = conn.getHeaderField(name);
            if (value != null) {
                head.append(name).append(": ").append(value).append("\r\n");
            }
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes("ISO-8859-1"));

        // getErrorStream can return null; then only the headers reach the client.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            return;
        }
        File temp = null;
        OutputStream file = null;
        // Only a 200, or a 206 covering the whole file, is saved; other partial answers are only
        // forwarded.
        if (code == 200 || (code == 206 && isWhole(conn.getHeaderField("Content-Range")))) {
            copy.getParentFile().mkdirs();
            temp = File.createTempFile(copy.getName(), ".tmp", copy.getParentFile());
            file = new FileOutputStream(temp);
        }
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                if (file != null) {
                    file.write(buf, 0, n);
                }
            }
            out.flush();
            if (file != null) {
                file.close();
                file = null;
                long expected = conn.getContentLength();
                // The rename needs a byte count equal to Content-Length, or no length at all;
                // otherwise temp stays set and finally deletes it, as it also does when the client
                // drops mid-stream and a write throws.
                if ((expected < 0 || temp.length() == expected) && temp.renameTo(copy)) {
                    temp = null;
                }
            }
        } finally {
            in.close();
            conn.disconnect();
            if (file != null) {
                file.close();
            }
            if (temp != null) {
                temp.delete();
            }
        }
    }

    /**
     * True for a Content-Range of "bytes 0-(total-1)/total".
     */
    private static boolean isWhole(String contentRange) {
        if (contentRange == null || !contentRange.matches("bytes 0-\\d+/\\d+")) {
            return false;
        }
        // For bytes 0-999/1000, substring(8) leaves 999/1000, and 999 + 1 == 1000 holds.
        String[] parts = contentRange.substring(8).split("/");
        return Long.parseLong(parts[0]) + 1 == Long.parseLong(parts[1]);
    }

    private static String md5(String text) throws Exception {
        // MD5 of the UTF-8 URL as 32 lowercase hex digits, two per byte.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
