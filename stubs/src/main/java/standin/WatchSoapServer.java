// Stand-in for the GPS-watch SOAP service (ccsatAPI.asmx / ServiceAPI.asmx; it can't be had here). A JDK
// HttpServer on this machine reads the .NET-style SOAP 1.1 requests the app's ksoap2 client posts (any path),
// dispatches on the method (the first element in the Body), keeps watches, fences, SOS and white-list numbers
// and track points per IMEI in a SchoolStore seeded from watch-seed.txt, and answers .asmx style: the JSON
// each screen reads, as the text of <M>Result in <M>Response. Every JSON value is a string.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WatchSoapServer {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final int FENCES = 5;
    private static final int WHITE_SLOTS = 15;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final SchoolStore store;
    /** Every request received: "method" plus its parameters (null for i:nil), tests read it. */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;

    public WatchSoapServer(SchoolStore store) {
        this.store = store;
    }

    public static SchoolStore seed() throws IOException {
        return SchoolStore.seed("watch-seed.txt");
    }

    /** Listens on loopback (0 = any free port). */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> request = read(exchange.getRequestBody());
            received.add(request);
            String method = request.get("method");
            String json = answer(method, request);
            if (json == null) {
                status = 500;
                body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>unknown method " + method
                        + "</faultstring></soap:Fault>";
            } else {
                body = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                        + SchoolHandlers.escape(json) + "</" + method + "Result></" + method + "Response>";
            }
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                    + SchoolHandlers.escape(String.valueOf(e)) + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope "
                + "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The method (local name of the first Body child) and its parameters by local name. */
    private static Map<String, String> read(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element body = null;
        for (Node n = factory.newDocumentBuilder().parse(in).getDocumentElement().getFirstChild(); n != null;
                n = n.getNextSibling()) {
            if (n instanceof Element && "Body".equals(n.getLocalName())) {
                body = (Element) n;
            }
        }
        Element call = firstElement(body.getFirstChild());
        Map<String, String> request = new LinkedHashMap<>();
        request.put("method", call.getLocalName());
        for (Element p = firstElement(call.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
            request.put(p.getLocalName(), "true".equals(p.getAttributeNS(XSI, "nil")) ? null : p.getTextContent());
        }
        return request;
    }

    private static Element firstElement(Node n) {
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private String answer(String method, Map<String, String> r) {
        String imei = r.containsKey("IMEIs") ? r.get("IMEIs") : r.get("IMEI");
        Map<String, String> device = store.first("device", "imei", imei);
        boolean online = device != null && "1".equals(device.get("online"));
        switch (method) {
            case "GetLKlocation":
                if (device == null) {
                    return json("state", "2002", "msg", "IMEI不存在");
                }
                return json("state", "0", "msg", online ? imei + "设备在线" : imei + "设备与服务器已经断开连接");
            case "GetTracking":
                if (device == null) {
                    return json("state", "2002");
                }
                return json("state", "0", "latitude", device.get("lat"), "longitude", device.get("lng"),
                        "deviceUtcDate", device.get("date"));
            case "SendGeofence":
                return device == null ? json("state", "1004") : !online ? json("state", "2006") : geofence(device, r);
            case "GetHistoryList":
                return device == null ? json("state", "2002") : history(imei, r);
            case "TimeLocation":
                if (device == null) {
                    return json("state", "1004");
                }
                String minutes = r.get("setVal") == null ? "" : r.get("setVal").trim();
                if (!minutes.matches("\\d{1,4}") || Integer.parseInt(minutes) == 0) {
                    return json("state", "2001");
                }
                device.put("interval", minutes);
                return json("state", "100");
            case "SOSNumberSet":
                return setNumbers(device, "sos", 3, r, "Number", null);
            case "SOSNumberGet":
                return getNumbers(device, "sos", 3, "Number", null);
            case "WhiteNameSet":
                return setNumbers(device, "white", WHITE_SLOTS, r, "Number", "Name");
            case "WhiteNameGet":
                return getNumbers(device, "white", WHITE_SLOTS, "Number", "Name");
            default:
                return null;
        }
    }

    /** optionType 1 add, 2 modify, 3 delete, 4 list; GenfenID 1..5 (sent as int or string). */
    private String geofence(Map<String, String> device, Map<String, String> r) {
        String imei = device.get("imei");
        String id = r.get("GenfenID") == null ? "" : r.get("GenfenID").trim();
        Map<String, String> fence = store.first("fence", "imei", imei, "id", id);
        String option = String.valueOf(r.get("optionType")).trim();
        if (option.equals("4")) {
            StringBuilder arr = new StringBuilder();
            for (Map<String, String> f : store.find("fence", "imei", imei)) {
                arr.append(arr.length() == 0 ? "" : ",").append(json("id", f.get("id"), "name", f.get("name"),
                        "address", f.get("address"), "OLat", f.get("lat"), "OLng", f.get("lng"), "radius", f.get("radius")));
            }
            return "{\"state\":\"100\",\"arr\":[" + arr + "]}";
        }
        if (option.equals("3") || option.equals("2")) {
            if (fence == null) {
                return json("state", "1005");
            }
            if (option.equals("3")) {
                store.remove("fence", fence);
                return json("state", "100");
            }
        } else if (!option.equals("1")) {
            return json("state", "2001");
        } else if (store.find("fence", "imei", imei).size() >= FENCES) {
            return json("state", "2008");
        } else if (fence != null || !id.matches("[1-5]")) {
            return json("state", "2004");
        }
        // ParamList: "Name:..,Lat:..,Lng:..,Radius:..,alarmType:IN,..." (its genfenID is a constant: ignored)
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : String.valueOf(r.get("ParamList")).split(",")) {
            int colon = pair.indexOf(':');
            if (colon > 0) {
                params.put(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
            }
        }
        String name = params.getOrDefault("Name", "");
        String radius = params.getOrDefault("Radius", "");
        if (name.isEmpty() || !radius.matches("\\d{3,4}") || Integer.parseInt(radius) < 100 || Integer.parseInt(radius) > 3000) {
            return json("state", "2001");
        }
        // a form without a map sends no position: the fence is centred on the watch
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(params.get("Lat"));
            lng = Double.parseDouble(params.get("Lng"));
        } catch (RuntimeException e) {
            lat = Double.parseDouble(device.get("lat"));
            lng = Double.parseDouble(device.get("lng"));
        }
        if (fence == null) {
            fence = SchoolStore.record("imei", imei, "id", id);
            store.add("fence", fence);
        }
        fence.put("name", name);
        fence.put("lat", String.format(Locale.US, "%.6f", lat));
        fence.put("lng", String.format(Locale.US, "%.6f", lng));
        fence.put("radius", radius);
        fence.put("address", fence.get("lat") + "," + fence.get("lng"));
        return json("state", "100");
    }

    /** Points later than StartTime (exclusive) up to EndTime (inclusive), oldest first, at most SelectCount. */
    private String history(String imei, Map<String, String> r) {
        String from = minute(r.get("StartTime"));
        String to = minute(r.get("EndTime"));
        int count = r.get("SelectCount") == null ? 200 : Integer.parseInt(r.get("SelectCount").trim());
        List<Map<String, String>> points = store.find("point", "imei", imei);
        points.sort((a, b) -> a.get("date").compareTo(b.get("date")));
        StringBuilder devices = new StringBuilder();
        int n = 0;
        for (Map<String, String> p : points) {
            String date = p.get("date");
            if ((from == null || date.compareTo(from) > 0) && (to == null || date.compareTo(to) <= 0) && n++ < count) {
                devices.append(devices.length() == 0 ? "" : ",")
                        .append(json("baiduLat", p.get("lat"), "baiduLng", p.get("lng"), "deviceUtcDate", date));
            }
        }
        return "{\"state\":\"0\",\"devices\":[" + devices + "]}";
    }

    /** "yyyy-MM-dd HH:mm" (as Ls writes it) made comparable with "yyyy-MM-dd HH:mm:ss". */
    private static String minute(String time) {
        if (time == null || time.trim().isEmpty()) {
            return null;
        }
        time = time.trim();
        return time.length() == 16 ? time + ":00" : time;
    }

    private String setNumbers(Map<String, String> device, String table, int slots, Map<String, String> r,
            String number, String name) {
        if (device == null) {
            return json("state", "1004");
        }
        String imei = device.get("imei");
        for (int i = 1; i <= slots; i++) {
            String value = r.get(number + i) == null ? "" : r.get(number + i).trim();
            if (!value.matches("\\+?\\d{0,20}")) {
                return json("state", "2001");
            }
        }
        for (Map<String, String> old : store.find(table, "imei", imei)) {
            store.remove(table, old);
        }
        for (int i = 1; i <= slots; i++) {
            String value = r.get(number + i) == null ? "" : r.get(number + i).trim();
            if (!value.isEmpty()) {
                Map<String, String> entry = SchoolStore.record("imei", imei, "slot", String.valueOf(i), "number", value);
                if (name != null) {
                    entry.put("name", r.get(name + i) == null ? "" : r.get(name + i).trim());
                }
                store.add(table, entry);
            }
        }
        return json("state", "100");
    }

    /** Every slot, "" where none is set. */
    private String getNumbers(Map<String, String> device, String table, int slots, String number, String name) {
        if (device == null) {
            return json("state", "1004");
        }
        List<String> fields = new ArrayList<>(List.of("state", "100"));
        for (int i = 1; i <= slots; i++) {
            Map<String, String> entry = store.first(table, "imei", device.get("imei"), "slot", String.valueOf(i));
            if (name != null) {
                fields.add(name + i);
                fields.add(entry == null ? "" : entry.get("name"));
            }
            fields.add(number + i);
            fields.add(entry == null ? "" : entry.get("number"));
        }
        return json(fields.toArray(new String[0]));
    }

    /** A JSON object of the given field/value pairs, every value a string ("" for none). */
    static String json(String... fieldValues) {
        Map<String, String> object = new LinkedHashMap<>();
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.put(fieldValues[i], fieldValues[i + 1] == null ? "" : fieldValues[i + 1]);
        }
        return GSON.toJson(object);
    }

    public static void main(String[] args) throws Exception {
        WatchSoapServer server = new WatchSoapServer(seed());
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("GPS-watch SOAP service: http://127.0.0.1:" + server.port() + "/API/ccsatAPI.asmx");
        Thread.currentThread().join();
    }
}
