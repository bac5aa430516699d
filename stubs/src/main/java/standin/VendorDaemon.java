package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tananaev.adblib.AdbProtocol;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the remote-control daemons of TV firmware and for the box's adb daemon, which can't
 * be had. Each listens on 127.0.0.1 on its vendor's port, answers the handshake and heartbeats the
 * app's client expects (as read from the client code in com/obdano/crack*), and prints every packet
 * it gets, decoded ("key 19", "mouse 1 5 -3 0", "heartbeat", "shell:input keyevent 19", ...).
 *
 * Run: java -cp stubs.jar:adblib.jar standin.VendorDaemon alibox lenovo ... (no name: all of them).
 */
public class VendorDaemon implements Closeable {
    public static final String[] VENDORS = {"alibox", "chiq", "funtv", "lenovo", "selnolix", "skyworth",
            "hisense", "letv", "baofeng", "weijing", "huawei8080", "huawei7766", "hisensehttp", "adbd"};
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    public final String name;
    private final BlockingQueue<String> got = new LinkedBlockingQueue<>();
    private final List<Closeable> open = new ArrayList<>();
    private int volume = 50;

    private VendorDaemon(String name) {
        this.name = name;
    }

    public static void main(String[] args) throws Exception {
        for (String vendor : args.length == 0 ? VENDORS : args) {
            start(vendor);
        }
        Thread.sleep(Long.MAX_VALUE);
    }

    public static VendorDaemon start(String vendor) throws IOException {
        VendorDaemon d = new VendorDaemon(vendor);
        try {
            switch (vendor) {
                case "alibox": d.tcp(13510, d::alibox); break;
                case "chiq": d.tcp(8801, d::chiq); break;
                case "funtv": d.tcp(8888, d::funtv); break;
                case "lenovo": d.tcp(30001, d::lenovo); break;
                case "selnolix": d.tcp(8001, d::selnolix); break;
                case "skyworth": d.udp(1980, d::skyworth); break;
                case "hisense": d.hisense(); break;
                case "letv": d.udp(9900, (s, p, text) -> d.print(text)); break;
                case "baofeng": d.http(21367); break;
                case "weijing": d.http(12321); break;
                case "huawei8080": d.http(8080); break;
                case "huawei7766": d.http(7766); break;
                case "hisensehttp": d.http(7778); break;
                case "adbd": d.tcp(5555, d::adbd); break;
                default: throw new IllegalArgumentException("unknown vendor " + vendor);
            }
        } catch (IOException | RuntimeException e) {
            d.close();
            throw e;
        }
        System.out.println(vendor + " listening");
        return d;
    }

    /** The next line this daemon printed that contains part, skipping others; null after ms. */
    public String await(String part, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
            String line = got.poll(left, TimeUnit.MILLISECONDS);
            if (line != null && line.contains(part)) {
                return line;
            }
        }
        return null;
    }

    private void print(String line) {
        System.out.println(name + ": " + line);
        got.add(line);
    }

    @Override
    public synchronized void close() {
        for (Closeable c : open) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        open.clear();
    }

    private synchronized void keep(Closeable c) {
        open.add(c);
    }

    // ---- TCP

    private interface Session {
        void serve(DataInputStream in, OutputStream out) throws IOException;
    }

    private void tcp(int port, Session session) throws IOException {
        ServerSocket server = new ServerSocket(port, 5, LOOPBACK);
        keep(server);
        thread(() -> {
            while (!server.isClosed()) {
                Socket s = server.accept();
                keep(s);
                thread(() -> {
                    try (Socket c = s) {
                        session.serve(new DataInputStream(c.getInputStream()), c.getOutputStream());
                    }
                });
            }
        });
    }

    private static void pause(long ms) throws IOException {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static byte[] read(DataInputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    private static ByteBuffer be(byte[] b) {
        return ByteBuffer.wrap(b);
    }

    /** 16-byte header (marker, session code, type, length), then the body; the code comes from the connect reply. */
    private void alibox(DataInputStream in, OutputStream out) throws IOException {
        final int marker = 0x0001fd07, code = 0x5a5a0001;
        while (true) {
            ByteBuffer h = be(read(in, 16));
            int type = h.getInt(8), len = h.getInt(12);
            ByteBuffer body = be(read(in, len - 16));
            if (type == 10000) {
                print("connect " + new String(body.array(), 4, len - 20, StandardCharsets.UTF_8));
                out.write(ByteBuffer.allocate(20).putInt(marker).putInt(code).putInt(10000).putInt(20).array());
            } else if (type == 10500) {
                print((h.getInt(4) == code ? "key " : "key with wrong code ") + body.getInt(0));
            } else if (type == 10200) {
                print("heartbeat " + body.getInt(0));
                out.write(ByteBuffer.allocate(20).putInt(marker).putInt(code).putInt(10200).putInt(20).array());
            } else {
                print("? type " + type);
            }
        }
    }

    /** a5 a5 a5 then the length; key packets carry 01 02 05 kk at 52..55, power is its own 75-byte packet. */
    private void chiq(DataInputStream in, OutputStream out) throws IOException {
        while (true) {
            byte[] h = read(in, 4);
            byte[] p = new byte[h[3] & 0xff];
            System.arraycopy(h, 0, p, 0, 4);
            in.readFully(p, 4, p.length - 4);
            if (p.length == 0x55 && p[52] == 1 && p[53] == 2 && p[54] == 5) {
                print("key " + (p[55] & 0xff));
            } else if (p.length == 0x4b && p[50] == 5) {
                print("power");
            } else {
                print("? " + hex(p));
            }
        }
    }

    /** 00 00 00 01, then a 2-byte length, then 0c 1d 00 00 03 00 kk 1c. */
    private void funtv(DataInputStream in, OutputStream out) throws IOException {
        while (true) {
            int start = in.readInt();
            byte[] p = read(in, in.readUnsignedShort());
            print(start == 1 && p.length == 8 && p[0] == 0x0c && p[1] == 0x1d ? "key " + (p[6] & 0xff) : "? " + hex(p));
        }
    }

    /** Byte 19 holds the count of bytes after it; type 02 is the heartbeat (echoed), 0b a key (Android code at 51). */
    private void lenovo(DataInputStream in, OutputStream out) throws IOException {
        while (true) {
            byte[] h = read(in, 20);
            byte[] p = new byte[20 + (h[19] & 0xff)];
            System.arraycopy(h, 0, p, 0, 20);
            in.readFully(p, 20, p.length - 20);
            if (p[0] == 2) {
                print("heartbeat " + (p[3] & 0xff));
                out.write(p);
            } else if (p[0] == 11 && p.length == 113) {
                print("power " + new String(p, 49, 46, StandardCharsets.US_ASCII));
            } else if (p[0] == 11 && p.length == 56) {
                print("key " + p[51]);
            } else {
                print("? " + hex(p));
            }
        }
    }

    /** 2-byte body length, 2-byte command (10xx current daemon, 01xx old one), body. */
    private void selnolix(DataInputStream in, OutputStream out) throws IOException {
        while (true) {
            int len = in.readUnsignedShort(), cmd = in.readUnsignedShort();
            ByteBuffer b = be(read(in, len));
            String old = (cmd >> 8) == 1 ? "old " : "";
            if (cmd == 0x1000) {
                print("heartbeat");
                out.write(new byte[]{0, 0, 0x40, 1});
            } else if ((cmd & 0xff) == 3 && len == 2) {
                print(old + "key " + b.getShort(0));
            } else if ((cmd & 0xff) == 4 && len == 7) {
                print(old + "mouse " + b.get(0) + " " + b.getShort(1) + " " + b.getShort(3) + " " + b.getShort(5));
            } else {
                print("? " + Integer.toHexString(cmd) + " " + hex(b.array()));
            }
        }
    }

    // ---- UDP

    private interface Datagrams {
        void take(DatagramSocket socket, DatagramPacket packet, String text) throws IOException;
    }

    private DatagramSocket udp(int port, Datagrams handler) throws IOException {
        DatagramSocket socket = new DatagramSocket(port, LOOPBACK);
        keep(socket);
        thread(() -> {
            byte[] buf = new byte[4096];
            while (!socket.isClosed()) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                handler.take(socket, p, new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
            }
        });
        return socket;
    }

    private static void reply(DatagramSocket socket, DatagramPacket to, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(b, b.length, to.getSocketAddress()));
    }

    /** JSON commands; CONNECTSP is accepted and aliveCheck answered, from port 1980. */
    private void skyworth(DatagramSocket socket, DatagramPacket p, String text) throws IOException {
        if (text.contains("\"CONNECTSP\"")) {
            print("connect");
            reply(socket, p, "{\"cmd\":\"CONNECTSP\",\"param\":\"accepted\",\"type\":\"response\"}");
        } else if (text.contains("\"aliveCheck\"")) {
            print("heartbeat");
            reply(socket, p, "{\"cmd\":\"aliveCheck\",\"param\":\"yes\",\"type\":\"response\"}");
        } else {
            print(text);
        }
    }

    /**
     * CTCREATE on 60030 is answered with a session port; there SUS, CTCREATE (answered with the
     * version) and CCCREATE (answered with the same session port) follow, then heartbeats (echoed)
     * and CMD key packets whose fourth field is the key name.
     */
    private void hisense() throws IOException {
        DatagramSocket session = udp(0, (s, p, text) -> {
            if (text.startsWith("HEA")) {
                print("heartbeat");
                reply(s, p, "HEA 0000\r\n\r\n0");
            } else if (text.startsWith("CMD")) {
                print("key " + text.split("HISENSE_DELIMITER")[3]);
            } else {
                print(text.substring(0, text.indexOf('\r')));
                if (text.startsWith("CTCREATE\r\nMAC")) {
                    reply(s, p, "STATUS 500\r\nVERSION: 0001\r\n\r\n0");
                } else if (text.startsWith("CCCREATE")) {
                    reply(s, p, "STATUS 500\r\nPORT: " + s.getLocalPort() + "\r\nID: 1\r\n\r\n0");
                }
            }
        });
        udp(60030, (s, p, text) -> {
            print(text.substring(0, text.indexOf('\r')));
            reply(s, p, "STATUS 500\r\nPORT: " + session.getLocalPort() + "\r\nID: 1\r\n\r\n0");
        });
    }

    // ---- HTTP

    /**
     * Prints method, URI, the key headers and the body, and answers 200 in plain text; Weijing's
     * GetVolume gets the volume, which SetVolume changes.
     */
    private void http(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(LOOPBACK, port), 5);
        server.createContext("/", (HttpExchange x) -> {
            StringBuilder line = new StringBuilder(x.getRequestMethod() + " " + x.getRequestURI());
            for (String h : new String[]{"Key-Code", "Action", "X-Axis", "Y-Axis"}) {
                if (x.getRequestHeaders().containsKey(h)) {
                    line.append(' ').append(h).append(": ").append(x.getRequestHeaders().getFirst(h));
                }
            }
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!body.isEmpty()) {
                line.append(' ').append(body);
            }
            String query = String.valueOf(x.getRequestURI().getQuery());
            String answer = "OK";
            synchronized (this) {
                if (query.startsWith("Action=SetVolume&volume=")) {
                    volume = Integer.parseInt(query.substring(24));
                } else if (query.equals("Action=GetVolume")) {
                    answer = "{\"mediaVolume\":\"" + volume + "\"}";
                }
                print(line.toString());
            }
            byte[] b = answer.getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "text/plain");
            x.sendResponseHeaders(200, b.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        keep(() -> server.stop(0));
    }

    // ---- adb

    /**
     * adb wire protocol: 24-byte little-endian headers. CNXN is answered with CNXN (no AUTH), each
     * OPEN of a shell service with OKAY, its output in one WRTE ("Success" for pm) and CLSE.
     */
    private void adbd(DataInputStream in, OutputStream out) throws IOException {
        int nextId = 1;
        while (true) {
            ByteBuffer h = ByteBuffer.wrap(read(in, 24)).order(ByteOrder.LITTLE_ENDIAN);
            int cmd = h.getInt(0), arg0 = h.getInt(4);
            byte[] payload = read(in, h.getInt(12));
            if (cmd == AdbProtocol.CMD_CNXN) {
                out.write(AdbProtocol.generateMessage(AdbProtocol.CMD_CNXN, AdbProtocol.CONNECT_VERSION,
                        AdbProtocol.CONNECT_MAXDATA, "device::\0".getBytes(StandardCharsets.UTF_8)));
            } else if (cmd == AdbProtocol.CMD_OPEN) {
                String service = new String(payload, StandardCharsets.UTF_8).replace("\0", "");
                int local = nextId++;
                String output = service.startsWith("shell:pm ") ? "Success\n" : "";
                // as a real daemon, the command starts before OKAY and its output and end come
                // later (adblib misses an OKAY that comes before open() waits, and output that a
                // CLSE follows at once); it is printed once it has run
                pause(30);
                out.write(AdbProtocol.generateReady(local, arg0));
                if (!output.isEmpty()) {
                    out.flush();
                    pause(30);
                    out.write(AdbProtocol.generateWrite(local, arg0, output.getBytes(StandardCharsets.UTF_8)));
                }
                out.flush();
                pause(30);
                out.write(AdbProtocol.generateClose(local, arg0));
                out.flush();
                print(service);
            }
            out.flush();
        }
    }

    // ----

    private interface Work {
        void run() throws IOException;
    }

    private void thread(Work work) {
        Thread t = new Thread(() -> {
            try {
                work.run();
            } catch (IOException e) {
                // socket closed: the peer left or the daemon was stopped
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
