package net.pridevan.worlds;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A tunnel through the relay server, opened with an HTTP CONNECT request.
 *
 * After the handshake the same socket carries newline-separated JSON messages
 * and, when no direct line comes through, the game's bytes.
 */
public final class Relay implements Closeable {
    /** The relay refused the tunnel; {@code status} is its HTTP status, or 0 when it gave no answer. */
    public static final class Refused extends IOException {
        public final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public final InputStream in;

    public final OutputStream out;

    private final Socket socket;

    private Relay(Socket s) throws IOException {
        socket = s;
        in = new BufferedInputStream(s.getInputStream(), 32768);
        out = s.getOutputStream();
    }

    /**
     * Open a tunnel to the world {@code path} on the relay at {@code base}. Throws
     * {@link Refused} if the relay says no, or gives no status line in time.
     */
    public static Relay open(String base, String path, String token, int answerMs) throws IOException {
        URI u = URI.create(base);

        boolean tls = "https".equals(u.getScheme());
        int port = u.getPort() > 0 ? u.getPort() : tls ? 443 : 80;

        Socket s = new Socket();

        try {
            s.connect(new InetSocketAddress(u.getHost(), port), 8000);

            if (tls) {
                SSLSocket t = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(s, u.getHost(), port, true);
                SSLParameters p = t.getSSLParameters();
                p.setEndpointIdentificationAlgorithm("HTTPS");
                t.setSSLParameters(p);
                s = t;
            }

            s.setTcpNoDelay(true);
            s.setKeepAlive(true);
            s.setSoTimeout(answerMs);

            Relay r = new Relay(s);

            r
                .out
                .write(
                    (
                        "CONNECT nitro-world:1 HTTP/1.1\r\n" +
                        "Host: " + u.getHost() +
                        ":" +
                        port +
                        "\r\n" +
                        "X-Nitro-Path: " +
                        path +
                        "\r\n" +
                        "User-Agent: PrideVan-Mod/1.0\r\n" +
                        "Authorization: Bearer " +
                        token +
                        "\r\n\r\n"
                    )
                        .getBytes(StandardCharsets.US_ASCII)
                );
            r.out.flush();

            String first;
            try {
                first = r.line(1024);
            } catch (IOException e) {
                throw new Refused(0, "World hosting is not available right now");
            }

            String[] status = first.split(" ");
            int code = status.length > 1 ? Integer.parseInt(status[1]) : 0;

            int length = 0;
            for (String h; !(h = r.line(8192)).isEmpty();) {
                if (h.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(h.substring(15).trim());
                }
            }

            if (code != 200) {
                String message = "World hosting is not available right now";
                if (
                    code == 401 ||
                    code == 403 ||
                    code == 409 ||
                    code == 410 ||
                    code == 503 ||
                    code == 504
                ) {
                    try {
                        message = JsonParser.parseString(
                            new String(
                                r.in.readNBytes(Math.min(length, 4096)),
                                StandardCharsets.UTF_8
                            )
                        )
                            .getAsJsonObject()
                            .get("error")
                            .getAsString();
                    } catch (RuntimeException ignored) {
                    }
                }

                throw new Refused(code, message);
            }

            s.setSoTimeout(0);
            return r;
        } catch (IOException | RuntimeException e) {
            s.close();
            throw e instanceof IOException io ? io : new IOException(e);
        }
    }

    /**
     * Read one line. The limit is held while reading, not after: a peer that never
     * sends a newline must not be able to grow this without bound.
     */
    public String line(int max) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream(128);

        for (int c; (c = in.read()) != '\n';) {
            if (c < 0) {
                throw new IOException("The connection closed");
            }

            if (b.size() >= max) {
                throw new IOException("Line too long");
            }

            if (c != '\r') {
                b.write(c);
            }
        }

        return b.toString(StandardCharsets.UTF_8);
    }

    /** Read one message and make sure it is an object. */
    public JsonObject json() throws IOException {
        String s = line(16384);

        try {
            return JsonParser.parseString(s).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Unexpected answer", e);
        }
    }

    /** Write one message. Safe to call from several threads at once. */
    public synchronized void send(JsonObject o) throws IOException {
        out.write((o + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    public void timeout(int ms) throws IOException {
        socket.setSoTimeout(ms);
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
