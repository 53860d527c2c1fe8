// Stand-in for the school's server (it can't be had here). It speaks the app's framing on this machine:
// - request port: one line each way, a Java-serialized String (the XML), its bytes read as ISO-8859-1 and
//   URL-encoded (network/TCPNewSendAndReceive, TCPStringSendAndReceive); it also takes a serialized List
//   of one HashMap (network/TCPListSendAndReceive), dispatched on its "id", answered with a List of HashMaps;
// - old port: the same, the payload followed by a line "end" (network/TCP, TCPSubstitute);
// - upload port: file name, "FileSendNow", the file's bytes, then "0" (network/TcpUploadFile);
// - HTTP: the files its answers name (pictures, banners, the APK) under /files/, and what was put by FTP
//   (FtpStandIn, into ftpDir(); main starts it on port 21) under /ftp/<remote folder>/<name>.
// Requests are dispatched on xsxx/xs/mk; each answer is built from the SchoolStore (SchoolHandlers).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SchoolServer {
    public final SchoolStore store;
    public final File filesDir;
    /** Every request received, as its xs fields (tests read it). */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, Function<Map<String, String>, String>> handlers = new HashMap<>();
    /** Handlers of the list requests (network/TCPListSendAndReceive), keyed on the map's "id". */
    public final Map<String, Function<Map<String, String>, List<HashMap<String, Object>>>> listHandlers = new HashMap<>();
    private final List<ServerSocket> sockets = new ArrayList<>();
    private HttpServer http;

    public SchoolServer(SchoolStore store, File filesDir) {
        this.store = store;
        this.filesDir = filesDir;
        filesDir.mkdirs();
        SchoolHandlers.register(this);
    }

    /** Puts the files the seed names into filesDir, then starts the four listeners on loopback (0 = any port). */
    public void start(int requestPort, int oldPort, int uploadPort, int httpPort) throws IOException {
        for (String table : new String[] {"version", "banner"}) {
            for (Map<String, String> record : store.all(table)) {
                serveResource(record.get("file"));
            }
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/files/", exchange -> serveFile(exchange,
                new File(filesDir, new File(exchange.getRequestURI().getPath()).getName()), filesDir));
        http.createContext("/ftp/", exchange -> serveFile(exchange,
                new File(ftpDir(), exchange.getRequestURI().getPath().substring(5)), ftpDir()));
        http.start();
        listen(new ServerSocket(requestPort, 50, loopback), this::serveRequest);
        listen(new ServerSocket(oldPort, 50, loopback), this::serveOld);
        listen(new ServerSocket(uploadPort, 50, loopback), this::serveUpload);
    }

    private static void serveFile(HttpExchange exchange, File file, File root) throws IOException {
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
        exchange.close();
    }

    public int requestPort() { return sockets.get(0).getLocalPort(); }
    public int oldPort() { return sockets.get(1).getLocalPort(); }
    public int uploadPort() { return sockets.get(2).getLocalPort(); }
    public int httpPort() { return http.getAddress().getPort(); }

    /** Puts a file the seed names (a resource beside this class), if there is one, into filesDir. */
    void serveResource(String name) {
        if (name == null || name.isEmpty()) {
            return;
        }
        try (InputStream in = SchoolServer.class.getResourceAsStream(name)) {
            if (in != null) {
                Files.copy(in, new File(filesDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The URL under which a file of filesDir is served. */
    public String fileUrl(String name) {
        return "http://127.0.0.1:" + httpPort() + "/files/" + name;
    }

    /** The FTP stand-in's folder. */
    public File ftpDir() {
        return new File(filesDir, "ftp");
    }

    /** The URL under which the files put by FTP into a remote folder (as the code names it) are served. */
    public String ftpUrl(String remoteFolder) {
        return "http://127.0.0.1:" + httpPort() + "/ftp/" + remoteFolder.replace('\\', '/') + "/";
    }

    public void stop() {
        for (ServerSocket socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        if (http != null) {
            http.stop(0);
        }
    }

    private interface Connection {
        void serve(Socket socket) throws Exception;
    }

    private void listen(ServerSocket server, Connection connection) {
        sockets.add(server);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> {
                        try (Socket s = socket) {
                            connection.serve(s);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "school-server-" + server.getLocalPort());
        accept.setDaemon(true);
        accept.start();
    }

    private void serveRequest(Socket socket) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String line = in.readLine();
        if (line != null) {
            answer(socket, dispatch(decode(line)));
        }
    }

    private void serveOld(Socket socket) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        StringBuilder payload = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null && !line.equals("end")) {
            payload.append(line);
        }
        answer(socket, dispatch(decode(payload.toString())));
    }

    private void serveUpload(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        byte[] buffer = new byte[1024];
        int n = in.read(buffer);
        String name = new File(new String(buffer, 0, n, StandardCharsets.UTF_8)).getName();
        OutputStream out = socket.getOutputStream();
        out.write("FileSendNow".getBytes(StandardCharsets.UTF_8));
        out.flush();
        Files.write(new File(filesDir, name).toPath(), in.readAllBytes());
        received.add(SchoolStore.record("upload", name));
        out.write("0".getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static Object decode(String line) throws Exception {
        byte[] bytes = URLDecoder.decode(line, "UTF-8").getBytes(StandardCharsets.ISO_8859_1);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        }
    }

    private static void answer(Socket socket, Object answer) throws IOException {
        if (answer == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(answer);
        }
        PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
        writer.println(URLEncoder.encode(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1), "UTF-8"));
    }

    private Object dispatch(Object request) throws Exception {
        if (request instanceof List && !((List<?>) request).isEmpty() && ((List<?>) request).get(0) instanceof Map) {
            Map<String, String> fields = new LinkedHashMap<>();
            for (Map.Entry<?, ?> field : ((Map<?, ?>) ((List<?>) request).get(0)).entrySet()) {
                fields.put(String.valueOf(field.getKey()), String.valueOf(field.getValue()));
            }
            received.add(fields);
            Function<Map<String, String>, List<HashMap<String, Object>>> handler = listHandlers.get(fields.get("id"));
            return handler == null ? null : handler.apply(fields);
        }
        if (!(request instanceof String)) {
            return null;
        }
        Map<String, String> fields = fields((String) request);
        received.add(fields);
        Function<Map<String, String>, String> handler = handlers.get(fields.get("mk"));
        return handler == null ? null : handler.apply(fields);
    }

    /** The text of each element under the first xs (or the root's element children). */
    static Map<String, String> fields(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        NodeList xs = root.getElementsByTagName("xs");
        Node parent = xs.getLength() > 0 ? xs.item(0) : root;
        Map<String, String> fields = new LinkedHashMap<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                fields.put(child.getNodeName(), child.getTextContent().trim());
                for (Node item = child.getFirstChild(); item != null; item = item.getNextSibling()) {
                    if (item.getNodeType() == Node.ELEMENT_NODE) { // nested lists, e.g. mk 54's nxsid/nxsid1..
                        fields.putIfAbsent(item.getNodeName(), item.getTextContent().trim());
                    }
                }
            }
        }
        return fields;
    }

    /** Starts the stand-in on the ports given as arguments (request, old, upload, http), seeded store, and FTP on 21. */
    public static void main(String[] args) throws Exception {
        int[] ports = {20101, 20100, 20102, 20103};
        for (int i = 0; i < args.length && i < 4; i++) {
            ports[i] = Integer.parseInt(args[i]);
        }
        SchoolServer server = new SchoolServer(SchoolStore.seed(), Files.createTempDirectory("school-files").toFile());
        server.start(ports[0], ports[1], ports[2], ports[3]);
        FtpStandIn.start(server.ftpDir(), 21);
        System.out.println("school server: request " + server.requestPort() + ", old " + server.oldPort()
                + ", upload " + server.uploadPort() + ", http " + server.httpPort() + ", ftp 21");
        Thread.currentThread().join();
    }
}
