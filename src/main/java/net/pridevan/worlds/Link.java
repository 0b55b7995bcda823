/*
 * Builds the byte pipe for a shared game between a guest and a host. agree sends this side's
 * random key and candidate addresses to the other side over the relay as one JSON line and reads
 * theirs. If both sides offered addresses, it runs punch on one UDP socket. The guest then dials
 * QUIC over that same socket while the host listens on it, and "ready" and "direct" flags on the
 * relay keep the two sides in step. The resulting Link holds either a QUIC stream or the relay's
 * own streams, plus a parts list that close shuts in order. carry pumps bytes between a local game
 * socket and those streams.
 */
package net.pridevan.worlds;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tech.kwik.core.QuicClientConnection;
import tech.kwik.core.QuicConnection;
import tech.kwik.core.QuicStream;
import tech.kwik.core.log.NullLogger;
import tech.kwik.core.server.ApplicationProtocolConnection;
import tech.kwik.core.server.ApplicationProtocolConnectionFactory;
import tech.kwik.core.server.ServerConnectionConfig;
import tech.kwik.core.server.ServerConnector;

/**
 * The path between two people's games.
 *
 * The two ends trade a random key and the addresses they can be reached on over
 * the relay: the address a STUN server sees and the local network addresses.
 * Both then knock at each other's addresses over UDP at the same time. If that
 * works, the guest opens a QUIC connection to the host, proves it knows the
 * host's key, and that line carries the game.
 *
 * When the direct line does not come through, the relay connection itself is
 * used as the byte pipe for the game instead.
 */
public final class Link implements Closeable {
    /**
     * How long punch keeps knocking, in milliseconds, before it gives up or settles.
     */
    private static final int PUNCH_MS = 3000;
    /**
     * The guest's QUIC connect timeout in milliseconds.
     */
    private static final int QUIC_MS = 4000;

    /**
     * Prefix of every knock datagram; punch drops any packet that does not start with it.
     */
    private static final byte[] MAGIC = "NTR1".getBytes(StandardCharsets.US_ASCII);

    /**
     * STUN servers as host and port pairs; stun alternates between them across its rounds.
     */
    private static final String[][] STUN = {
        { "stun.cloudflare.com", "3478" },
        { "stun.l.google.com", "19302" }
    };

    /**
     * Accepts dotted IPv4 with a port, but the digit counts allow values such as 999, so address
     * still range-checks each octet and the port.
     */
    private static final Pattern ADDRESS = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3}):(\\d{1,5})");
    private static final SecureRandom RANDOM = new SecureRandom();

    public final InputStream in;

    public final OutputStream out;

    /** Whether the bytes go over a direct line, rather than through the relay. */
    public final boolean direct;

    /**
     * Resources that close shuts in list order. The direct path builds a mutable list here, which
     * agree relies on when it appends the relay.
     */
    private final List<AutoCloseable> parts;

    private Link(InputStream in, OutputStream out, boolean direct, List<AutoCloseable> parts) {
        this.in = in;
        this.out = out;
        this.direct = direct;
        this.parts = parts;
    }

    @Override
    public void close() {
        // Each part is closed even if an earlier one throws, because every exception is swallowed.
        for (AutoCloseable c : parts) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Join a world as the guest: directly if possible, otherwise over the relay. */
    public static Link guest(Relay relay, boolean allowDirect) throws IOException {
        return agree(relay, allowDirect, true);
    }

    /** Host a world: take the guest's direct call if it comes, otherwise use the relay. */
    public static Link host(Relay relay, boolean allowDirect) throws IOException {
        return agree(relay, allowDirect, false);
    }

    private static Link agree(
        Relay relay,
        boolean allowDirect,
        boolean guest
    ) throws IOException {
        // Kept outside the try so the failure path can close it; it stays null when direct lines
        // are not allowed.
        DatagramSocket udp = null;
        try {
            // This side's secret for the exchange. The peer echoes it in knocks and the guest
            // presents the host's key on the QUIC stream.
            byte[] key = new byte[16];
            RANDOM.nextBytes(key);

            JsonArray at = new JsonArray();
            if (allowDirect) {
                try {
                    // Bound to the wildcard address on an ephemeral port. The same socket is later
                    // used for STUN, punching and QUIC, so the addresses advertised stay valid.
                    udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByAddress(new byte[4]), 0));

                    for (String a : addresses(udp)) {
                        at.add(a);
                    }
                } catch (IOException ignored) {
                    // If gathering addresses fails, nothing is advertised and both sides skip the
                    // direct attempt. The socket stays open until it is closed below.
                    at = new JsonArray();
                }
            }

            JsonObject mine = new JsonObject();
            mine.addProperty("v", 1);
            mine.addProperty("key", HexFormat.of().formatHex(key));
            mine.add("at", at);
            relay.send(mine);

            // Bounds the wait for the peer's messages during the exchange; it is reset to 0 before
            // the relay can carry the game.
            relay.timeout(20000);

            JsonObject theirs = relay.json();
            Link found = null;
            // Each side's "at" is the other's "theirs", so both ends reach the same decision here
            // and either both or neither enter the call and pickUp exchange. That matters because
            // the relay messages must pair up. A missing "key" field throws and ends up in the
            // catch below.
            if (!at.isEmpty() && theirs.has("at") && !theirs.getAsJsonArray("at").isEmpty()) {
                List<InetSocketAddress> targets = new ArrayList<>();
                for (JsonElement e : theirs.getAsJsonArray("at")) {
                    InetSocketAddress a = address(e.getAsString());
                    // At most 8 targets are kept; strings that address rejects are skipped.
                    if (a != null && targets.size() < 8) {
                        targets.add(a);
                    }
                }

                byte[] theirKey = HexFormat.of().parseHex(theirs.get("key").getAsString());

                InetSocketAddress peer = punch(udp, targets, key, theirKey);

                // peer may be null here. call and pickUp still exchange their relay flags so the
                // other side is not left waiting.
                found = guest ? call(relay, udp, peer, theirKey) : pickUp(relay, udp, peer, key);
            }

            relay.timeout(0);

            if (found != null) {
                // On the direct path the relay stays open for the life of the link and is closed
                // with it.
                found.parts.add(relay);
                return found;
            }

            if (udp != null) {
                udp.close();
            }

            // Fallback: the game runs over the relay's own streams, and the punching socket is no
            // longer needed.
            return new Link(relay.in, relay.out, false, List.of(relay));
        } catch (IOException | RuntimeException e) {
            if (udp != null) {
                udp.close();
            }
            relay.close();
            // Runtime failures, such as bad JSON types or malformed hex, reach callers as
            // IOException.
            throw e instanceof IOException io ? io : new IOException(e);
        }
    }

    private static JsonObject say(String k, boolean v) {
        JsonObject o = new JsonObject();
        o.addProperty(k, v);
        return o;
    }

    private static boolean heard(Relay relay, String k) throws IOException {
        JsonObject o = relay.json();
        // A missing key reads as false; a non-boolean value throws.
        return o.has(k) && o.get(k).getAsBoolean();
    }

    /** The guest's side: ring the host up, and say which way it went. */
    private static Link call(Relay relay, DatagramSocket udp, InetSocketAddress peer, byte[] theirKey)
        throws IOException {
        Link line = null;
        // heard is evaluated first so the host's "ready" message is always consumed, even when
        // punching found no peer.
        if (heard(relay, "ready") && peer != null) {
            QuicClientConnection c = null;
            try {
                c = QuicClientConnection.newBuilder()
                    .uri(URI.create("https://" + peer.getAddress().getHostAddress() + ":" + peer.getPort()))
                    .applicationProtocol("nitro-world")
                    .socketFactory(a -> udp)
                    .noServerCertificateCheck()
                    // noServerCertificateCheck also skips the host name check: kwik has no separate switch
                    .connectTimeout(Duration.ofMillis(QUIC_MS))
                    .maxIdleTimeout(Duration.ofSeconds(30))
                    .defaultStreamReceiveBufferSize(4L * 1024 * 1024)
                    .logger(new NullLogger())
                    .build();

                c.connect();
                // Keeps the connection active so the 30-second idle timeout does not drop a quiet
                // game.
                c.keepAlive(30 * 24 * 3600);

                QuicStream s = c.createStream(true);
                // Sends the host's key, which listen compares against its own; the host answers
                // with a single byte 1 only on a match.
                s.getOutputStream().write(theirKey);
                s.getOutputStream().flush();

                if (s.getInputStream().read() != 1) {
                    throw new IOException("Not the host");
                }

                line = line(s, c, null, udp);
            } catch (Exception e) {
                if (c != null) {
                    try {
                        c.close();
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        }

        // Always sent, because pickUp blocks on this flag.
        relay.send(say("direct", line != null));
        return line;
    }

    /** The host's side: stand by for the call, and answer it only from the caller that knows the key. */
    private static Link pickUp(Relay relay, DatagramSocket udp, InetSocketAddress peer, byte[] key) throws IOException {
        // Capacity 1 means only the first caller that presents the key is accepted; offer fails
        // for any later one, and listen closes that connection.
        BlockingQueue<Object[]> got = new ArrayBlockingQueue<>(1);

        ServerConnector server = null;
        if (peer != null) {
            try {
                server = listen(udp, key, got);
            } catch (Exception ignored) {
                server = null;
            }
        }

        // Sent whether or not listening started, so call's read of "ready" always completes.
        relay.send(say("ready", server != null));

        boolean direct = heard(relay, "direct");

        Object[] caller = null;
        if (direct) {
            try {
                // The guest may report success slightly before the verified stream is queued, so
                // the host waits up to 2 seconds for it.
                caller = got.poll(2, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }

        if (caller != null) {
            return line((QuicStream) caller[0], (QuicConnection) caller[1], server, udp);
        }

        if (server != null) {
            server.close();
        }

        if (direct) {
            // The guest has already switched to the direct line, so falling back to the relay here
            // would leave the two sides on different paths.
            throw new IOException("The direct connection did not come through");
        }

        return null;
    }

    private static ServerConnector listen(DatagramSocket udp, byte[] key, BlockingQueue<Object[]> got)
        throws Exception {
        // The server's TLS identity is loaded from a bundled PKCS12 resource.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pw = "nitro-world".toCharArray();

        try (InputStream f = Link.class.getResourceAsStream("/assets/pridevan/worlds/quic.p12")) {
            ks.load(f, pw);
        }

        // Shares the punched socket, and allows one bidirectional peer stream and no
        // unidirectional ones.
        ServerConnector server = ServerConnector.builder()
            .withSocket(udp)
            .withKeyStore(ks, "quic", pw)
            .withLogger(new NullLogger())
            .withConfiguration(
                ServerConnectionConfig.builder()
                    .maxIdleTimeoutInSeconds(30)
                    .maxOpenPeerInitiatedBidirectionalStreams(1)
                    .maxOpenPeerInitiatedUnidirectionalStreams(0)
                    .maxConnectionBufferSize(4 * 1024 * 1024)
                    .maxBidirectionalStreamBufferSize(4 * 1024 * 1024)
                    .build()
            )
            .build();

        server.registerApplicationProtocol("nitro-world", new ApplicationProtocolConnectionFactory() {
            @Override
            public ApplicationProtocolConnection createConnection(String protocol, QuicConnection c) {
                return new ApplicationProtocolConnection() {
                    @Override
                    public void acceptPeerInitiatedStream(QuicStream s) {
                        // Reads on its own daemon thread so the connector's callback is not
                        // blocked waiting for the key.
                        thread("Nitro world caller", () -> {
                            try {
                                // On early end of stream this returns fewer bytes, so the
                                // comparison below fails and the connection is closed.
                                byte[] said = s.getInputStream().readNBytes(key.length);
                                if (!MessageDigest.isEqual(key, said) || !got.offer(new Object[] { s, c })) {
                                    c.close();
                                    return;
                                }

                                s.getOutputStream().write(1);
                                s.getOutputStream().flush();
                            } catch (IOException e) {
                                c.close();
                            }
                        });
                    }
                };
            }
        });

        server.start();
        return server;
    }

    private static Link line(QuicStream s, QuicConnection c, ServerConnector server, DatagramSocket udp) {
        List<AutoCloseable> parts = new ArrayList<>();
        // Connection first, then a short pause before the server and the shared socket beneath it
        // are shut, giving the close a moment to go out.
        parts.add(c::close);
        parts.add(() -> Thread.sleep(150));
        if (server != null) {
            parts.add(server);
        }
        // The guest has no server, so for it only the connection, the pause and the socket are
        // closed.
        parts.add(udp);
        return new Link(s.getInputStream(), s.getOutputStream(), true, parts);
    }

    private static List<String> addresses(DatagramSocket udp) throws IOException {
        List<String> out = new ArrayList<>();

        // The STUN-seen address comes first, so it is the first target the other side knocks at.
        String seen = stun(udp);
        if (seen != null) {
            out.add(seen);
        }

        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            // Skips interfaces that cannot reach a peer on the same local network.
            if (!n.isUp() || n.isLoopback() || n.isPointToPoint()) {
                continue;
            }
            for (InetAddress a : Collections.list(n.getInetAddresses())) {
                // Only private IPv4 addresses are added, each with this socket's port, and the
                // whole list is capped at 6 entries including the STUN one.
                if (a instanceof Inet4Address && a.isSiteLocalAddress() && out.size() < 6) {
                    out.add(a.getHostAddress() + ":" + udp.getLocalPort());
                }
            }
        }

        return out;
    }

    /** Ask STUN servers for the public address and port this socket is seen from. */
    static String stun(DatagramSocket udp) throws IOException {
        byte[] id = new byte[12];
        RANDOM.nextBytes(id);

        // A 20-byte STUN Binding request: type 0x0001, body length 0, the STUN magic cookie, then
        // the random transaction id that replies must echo.
        byte[] ask = ByteBuffer.allocate(20)
            .putShort((short) 0x0001)
            .putShort((short) 0)
            .putInt(0x2112A442)
            .put(id)
            .array();

        // Four rounds over two servers means each is tried twice. A resolve or send failure skips
        // straight to the next round.
        for (int round = 0; round < 4; round++) {
            String[] to = STUN[round % STUN.length];
            try {
                // Sends to the first IPv4 address only. If there is none, nothing is sent and the
                // round just waits out its time.
                for (InetAddress a : InetAddress.getAllByName(to[0])) {
                    if (a instanceof Inet4Address) {
                        udp.send(new DatagramPacket(ask, ask.length, a, Integer.parseInt(to[1])));
                        break;
                    }
                }
            } catch (IOException e) {
                continue;
            }

            // Each round waits about 600 ms in total, however many unrelated packets arrive in the
            // meantime.
            long until = System.nanoTime() + 600_000_000L;
            DatagramPacket p = new DatagramPacket(new byte[1500], 1500);

            // The remaining time is recomputed on each loop, so the socket timeout shrinks as the
            // round's deadline approaches.
            for (int left; (left = (int) ((until - System.nanoTime()) / 1_000_000)) > 0;) {
                udp.setSoTimeout(left);
                p.setLength(1500);

                try {
                    udp.receive(p);
                } catch (SocketTimeoutException e) {
                    break;
                }

                String seen = mapped(ByteBuffer.wrap(p.getData(), 0, p.getLength()), id);
                if (seen != null) {
                    return seen;
                }
            }
        }

        return null;
    }

    private static String mapped(ByteBuffer b, byte[] id) {
        // 0x0101 is a Binding success response; anything shorter than the 20-byte header is
        // rejected.
        if (b.remaining() < 20 || b.getShort() != 0x0101) {
            return null;
        }

        // Skips the message length; the attribute loop bounds itself by the bytes actually
        // received.
        b.getShort();
        if (b.getInt() != 0x2112A442) {
            return null;
        }

        byte[] same = new byte[12];
        b.get(same);
        if (!Arrays.equals(id, same)) {
            return null;
        }

        // Walks type-length-value attributes until it finds XOR-MAPPED-ADDRESS (0x0020) with an
        // 8-byte IPv4 value.
        while (b.remaining() >= 4) {
            int type = b.getShort() & 0xFFFF;
            int n = b.getShort() & 0xFFFF;
            if (n > b.remaining()) {
                return null;
            }

            if (type == 0x0020 && n == 8) {
                b.getShort();
                // The port is XORed with the cookie's top 16 bits; for example, 0xA147 ^ 0x2112 =
                // 0x8055, which is port 32853.
                int port = (b.getShort() & 0xFFFF) ^ 0x2112;
                int ip = b.getInt() ^ 0x2112A442;
                // ip >>> 24 keeps the first octet unsigned, where >> would give a negative number
                // for addresses from 128 up.
                return (ip >>> 24) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF) + ":" + port;
            }

            // Attribute values are padded to 4 bytes: n = 5 advances 8 bytes. Clamping to the
            // limit keeps a bad length from moving past the end.
            b.position(Math.min(b.limit(), b.position() + ((n + 3) & ~3)));
        }

        return null;
    }

    static InetSocketAddress address(String s) {
        Matcher m = ADDRESS.matcher(s);
        if (!m.matches()) {
            return null;
        }

        byte[] ip = new byte[4];
        for (int i = 0; i < 4; i++) {
            // At most three digits, so parseInt cannot overflow, but a value such as 300 must be
            // rejected here.
            int v = Integer.parseInt(m.group(i + 1));
            if (v > 255) {
                return null;
            }
            ip[i] = (byte) v;
        }

        int port = Integer.parseInt(m.group(5));

        try {
            InetAddress a = InetAddress.getByAddress(ip);

            boolean bad = port < 1024
                || port > 65535
                || a.isLoopbackAddress()
                || a.isAnyLocalAddress()
                || a.isMulticastAddress()
                || a.isLinkLocalAddress()
                || ip[3] == (byte) 255;

            return bad ? null : new InetSocketAddress(a, port);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * Knock at every address the other end offered until both ends have heard each
     * other. Returns the address that answered a knock, or null if none did.
     */
    private static InetSocketAddress punch(
        DatagramSocket udp,
        List<InetSocketAddress> targets,
        byte[] mine,
        byte[] theirs
    ) throws IOException {
        long end = System.nanoTime() + PUNCH_MS * 1_000_000L;
        long next = 0;
        InetSocketAddress works = null;
        boolean heard = false;
        boolean done = false;

        DatagramPacket p = new DatagramPacket(new byte[1500], 1500);

        long now;
        while ((now = System.nanoTime()) < end) {
            // Resends every 100 ms; next == 0 forces the first round immediately.
            if (next == 0 || now >= next) {
                next = now + 100_000_000L;

                // Once a reply has shown which address works, knocks go only there.
                for (InetSocketAddress t : works != null ? List.of(works) : targets) {
                    knock(udp, t, theirs, 1);
                }
            }

            // At least 1 ms, because a socket timeout of 0 would block forever.
            udp.setSoTimeout(Math.max(1, (int) ((next - now) / 1_000_000)));
            p.setLength(1500);

            try {
                udp.receive(p);
            } catch (IOException ignored) {
                // A timeout just loops back to check the deadline and the resend time.
                continue;
            }

            byte[] d = p.getData();
            // Accepts only a MAGIC prefix, this side's own key and one kind byte, so stray packets
            // and knocks meant for someone else are ignored.
            if (p.getLength() != MAGIC.length + 16 + 1 ||
                !Arrays.equals(d, 0, MAGIC.length, MAGIC, 0, MAGIC.length) ||
                !Arrays.equals(d, MAGIC.length, MAGIC.length + 16, mine, 0, 16)) {
                continue;
            }

            InetSocketAddress from = new InetSocketAddress(p.getAddress(), p.getPort());
            // Kind 1 is the other side's knock and is answered with kind 2; receiving kind 2
            // proves this side's knock got through from that address.
            if (d[MAGIC.length + 16] == 1) {
                heard = true;
                knock(udp, from, theirs, 2);
            } else if (works == null) {
                works = from;
            }

            if (works != null && heard && !done) {
                done = true;
                // Keeps running about 350 ms after both directions are proven, so this side can
                // still answer knocks from a peer that is not done yet.
                end = Math.min(end, System.nanoTime() + 350_000_000L);
            }
        }

        // Leaves the socket blocking again before QUIC takes it over.
        udp.setSoTimeout(0);
        return works;
    }

    private static void knock(DatagramSocket udp, InetSocketAddress to, byte[] key, int kind) {
        byte[] b = ByteBuffer.allocate(MAGIC.length + 16 + 1).put(MAGIC).put(key).put((byte) kind).array();
        try {
            // A failed send is ignored; the next round resends.
            udp.send(new DatagramPacket(b, b.length, to));
        } catch (IOException ignored) {
        }
    }

    static Thread thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        // Daemon threads do not keep the JVM alive on their own.
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Carry bytes between the local connection and the far end until either gives up. */
    public void carry(Socket game) {
        try {
            game.setTcpNoDelay(true);

            InputStream gi = game.getInputStream();
            OutputStream go = game.getOutputStream();

            // Game-to-far-end copy runs on its own thread while this thread copies the other way.
            // Whichever direction ends first closes both sockets, which unblocks the other copy's
            // read.
            thread("Nitro world up", () -> {
                copy(gi, out);
                quiet(game);
                close();
            });

            copy(in, go);
        } catch (IOException ignored) {
        } finally {
            quiet(game);
            close();
        }
    }

    private static void copy(InputStream from, OutputStream to) {
        byte[] b = new byte[16384];
        try {
            for (int n; (n = from.read(b)) >= 0;) {
                to.write(b, 0, n);
                // Flushes after each chunk so small game packets are not held back.
                to.flush();
            }
        } catch (IOException ignored) {
        }
    }

    private static void quiet(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
