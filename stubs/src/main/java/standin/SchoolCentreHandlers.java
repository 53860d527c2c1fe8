// Stand-in for the school server's school-centre requests (it can't be had here): notices (s12, old list
// id 12), teacher comments (2, old list id 2), attendance (8) and today's attendance (11), leave (9, old
// list id 9), temperatures (102), exam results (1) and the middle-school timetable (103). Each answer is
// built from the SchoolStore, which keeps what the app sends (leave requests); the old list requests are
// answered with the List<HashMap<String,Object>> that network/TCPListSendAndReceive reads.
package standin;

import static standin.SchoolHandlers.tag;
import static standin.SchoolHandlers.xs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class SchoolCentreHandlers {

    static void register(SchoolServer server) {
        SchoolStore store = server.store;
        Map<String, Function<Map<String, String>, String>> h = server.handlers;
        Map<String, Function<Map<String, String>, List<HashMap<String, Object>>>> old = server.listHandlers;
        for (String table : new String[] {"notice", "attendance"}) {
            for (Map<String, String> record : store.all(table)) {
                for (String name : record.getOrDefault("pic", "无").split(",")) {
                    server.serveResource(name);
                }
            }
        }

        // school notices of a child newer than "time"; CreateUserName closes each notice
        h.put("s12", r -> {
            StringBuilder body = new StringBuilder();
            for (Map<String, String> n : newer(store.find("notice", "xsid", r.get("xsid")), "fbsj", r.get("time"))) {
                body.append(tag("bt", n.get("bt"))).append(tag("nrjj", n.get("nrjj"))).append(tag("nr", n.get("nr")))
                        .append(tag("fbbt", n.get("fbsj") + ".0")).append(tag("pic", urls(server, n.get("pic"))))
                        .append(tag("CreateUserId", n.get("CreateUserId")))
                        .append(tag("CreateUserName", n.get("CreateUserName")));
            }
            return xs(body.toString());
        });

        // teacher comments (red flowers) of a child newer than "time"
        h.put("2", r -> {
            StringBuilder body = new StringBuilder();
            for (Map<String, String> c : newer(store.find("comment", "xsid", r.get("xsid")), "sj", r.get("time"))) {
                body.append("<li>").append(tag("kcmc", c.get("kcmc"))).append(tag("pingjia", c.get("pingjia")))
                        .append(tag("nr", c.get("nr"))).append(tag("sj", c.get("sj") + ".0")).append("</li>");
            }
            return xs(body.toString());
        });

        // a child's attendance records (school gate, school bus, dormitory)
        h.put("8", r -> {
            Map<String, String> child = store.first("child", "xsid", r.get("xsid"));
            StringBuilder body = new StringBuilder();
            for (Map<String, String> a : child == null ? new ArrayList<Map<String, String>>()
                    : store.find("attendance", "xsid", r.get("xsid"))) {
                body.append("<li>").append(tag("xsxm", child.get("xsxm"))).append(tag("xh", a.get("xh")))
                        .append(tag("lx", a.get("lx"))).append(tag("sj", a.get("sj") + ".0"))
                        .append(tag("recordfrom", a.get("recordfrom"))).append("</li>");
            }
            return xs(body.toString());
        });

        // today's attendance of every child of the account, with the photos taken
        h.put("11", r -> {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            StringBuilder body = new StringBuilder();
            for (Map<String, String> child : store.find("child", "parent", r.get("zh"))) {
                for (Map<String, String> a : store.find("attendance", "xsid", child.get("xsid"))) {
                    if (a.get("sj").startsWith(today)) {
                        body.append("<li>").append(tag("name", child.get("xsxm"))).append(tag("time", a.get("sj")))
                                .append(tag("pic", urls(server, a.get("pic")))).append("</li>");
                    }
                }
            }
            return xs(body.toString());
        });

        // leave: the list of a child (lx 0, page gx, newest request first) or a new request (lx 1)
        h.put("9", r -> {
            if ("1".equals(r.get("lx"))) {
                return xs(tag("qjjg", addLeave(store, r.get("xsid"), r.get("qjkssj"), r.get("qjjssj"), r.get("nr"))
                        ? "成功" : "失败"));
            }
            Map<String, String> child = store.first("child", "xsid", r.get("xsid"));
            StringBuilder body = new StringBuilder();
            for (Map<String, String> l : child == null ? new ArrayList<Map<String, String>>()
                    : page(leaves(store, r.get("xsid")), r.get("gx"))) {
                body.append("<li>").append(tag("xsxm", child.get("xsxm")))
                        .append(tag("sj", l.get("ks").substring(0, 10) + "-" + l.get("js").substring(0, 10)))
                        .append(tag("ly", l.get("ly"))).append(tag("ply", l.get("ply")));
                if (l.get("managereply") != null && !l.get("managereply").isEmpty()) {
                    body.append(tag("managereply", l.get("managereply")));
                }
                body.append(tag("sj1", l.get("sj1") + ".0")).append("</li>");
            }
            return xs(body.toString());
        });

        // a child's temperatures (digits, 365 = 36.5) newer than "time" (yyyy-MM-dd HH:mm:ss)
        h.put("102", r -> {
            String time = r.get("time") == null ? "" : r.get("time").replaceAll("\\D", "");
            StringBuilder body = new StringBuilder();
            for (Map<String, String> t : store.find("temperature", "xsid", r.get("xsid"))) {
                if (t.get("date").compareTo(time) > 0) {
                    body.append("<li>").append(tag("Temp", t.get("Temp"))).append(tag("date", t.get("date"))).append("</li>");
                }
            }
            return xs(body.toString());
        });

        // exam results of a child in a school year and semester, page gx; kscj closes each result
        h.put("1", r -> {
            StringBuilder body = new StringBuilder();
            for (Map<String, String> e : page(store.find("result", "xsid", r.get("xsid"), "xn", r.get("xn"),
                    "xq", r.get("xq")), r.get("gx"))) {
                body.append(tag("kcmc", e.get("kcmc"))).append(tag("GPAname", e.get("GPAname")))
                        .append(tag("jsxm", e.get("jsxm"))).append(tag("kscj", e.get("kscj")));
            }
            return xs(body.toString());
        });

        // old notice screen: a page of the child's notices, newest first; texts in JS-escape form
        old.put("12", r -> {
            List<Map<String, String>> notices = store.find("notice", "xsid", r.get("rd"));
            notices.sort((a, b) -> b.get("fbsj").compareTo(a.get("fbsj")));
            HashMap<String, Object> answer = new HashMap<>();
            answer.put("sj", new ArrayList<String>());
            answer.put("tt", new ArrayList<String>());
            answer.put("ny", new ArrayList<String>());
            answer.put("jj", new ArrayList<String>());
            for (Map<String, String> n : page(notices, r.get("gx"))) {
                add(answer, "sj", n.get("fbsj"));
                add(answer, "tt", jsEscape(n.get("bt")));
                add(answer, "ny", jsEscape(n.get("nr")));
                add(answer, "jj", n.get("nrjj"));
            }
            return new ArrayList<>(Arrays.asList(answer));
        });

        // old comments screen: a page of the child's comments, newest first; jsxm holds the times
        old.put("2", r -> {
            List<Map<String, String>> comments = store.find("comment", "xsid", r.get("rd"));
            comments.sort((a, b) -> b.get("sj").compareTo(a.get("sj")));
            HashMap<String, Object> answer = new HashMap<>();
            List<Integer> flowers = new ArrayList<>();
            answer.put("kcmc", new ArrayList<String>());
            answer.put("jsxm", new ArrayList<String>());
            answer.put("nr", new ArrayList<String>());
            answer.put("pingjia", flowers);
            for (Map<String, String> c : page(comments, r.get("gx"))) {
                add(answer, "kcmc", c.get("kcmc"));
                add(answer, "jsxm", c.get("sj"));
                add(answer, "nr", c.get("nr"));
                flowers.add(c.get("pingjia").isEmpty() ? 0 : Integer.valueOf(c.get("pingjia")));
            }
            return new ArrayList<>(Arrays.asList(answer));
        });

        // old leave screen: a new request (ks, js, ny) is stored first; the answer is a page of the list
        old.put("9", r -> {
            if (r.get("ks") != null) {
                addLeave(store, r.get("rd"), r.get("ks"), r.get("js"), r.get("ny"));
            }
            Map<String, String> child = store.first("child", "xsid", r.get("rd"));
            HashMap<String, Object> answer = new HashMap<>();
            for (String key : new String[] {"sj1", "xsxm", "sj", "ly", "df", "ply"}) {
                answer.put(key, new ArrayList<String>());
            }
            for (Map<String, String> l : page(leaves(store, r.get("rd")), r.get("gx"))) {
                add(answer, "sj1", l.get("sj1"));
                add(answer, "xsxm", child == null ? "" : child.get("xsxm"));
                add(answer, "sj", l.get("ks") + "-" + l.get("js"));
                add(answer, "ly", l.get("ly"));
                add(answer, "df", l.get("ply").isEmpty() ? null : l.get("ply"));
                add(answer, "ply", l.get("ply"));
            }
            return new ArrayList<>(Arrays.asList(answer));
        });
    }

    /** Stores a leave request of a known child with a reason and a start before its end. */
    private static boolean addLeave(SchoolStore store, String xsid, String start, String end, String reason) {
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            if (store.first("child", "xsid", xsid) == null || reason == null || reason.trim().isEmpty()
                    || !minutes.parse(end).after(minutes.parse(start))) {
                return false;
            }
        } catch (ParseException | NullPointerException e) {
            return false;
        }
        store.add("leave", SchoolStore.record("xsid", xsid, "ks", start, "js", end, "ly", reason, "ply", "",
                "sj1", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return true;
    }

    private static List<Map<String, String>> leaves(SchoolStore store, String xsid) {
        List<Map<String, String>> leaves = store.find("leave", "xsid", xsid);
        leaves.sort((a, b) -> b.get("sj1").compareTo(a.get("sj1")));
        return leaves;
    }

    /** Records whose date field is later than time ("yyyy-MM-dd HH:mm:ss", a ".0" fraction allowed). */
    private static List<Map<String, String>> newer(List<Map<String, String>> records, String field, String time) {
        List<Map<String, String>> found = new ArrayList<>();
        String after = time == null ? "" : time.length() > 19 ? time.substring(0, 19) : time;
        for (Map<String, String> record : records) {
            if (record.get(field).compareTo(after) > 0) {
                found.add(record);
            }
        }
        return found;
    }

    /** Page gx (0-based) of the records. */
    private static List<Map<String, String>> page(List<Map<String, String>> records, String gx) {
        return SchoolHandlers.page(records, gx == null || gx.isEmpty() ? 0 : Integer.parseInt(gx));
    }

    @SuppressWarnings("unchecked")
    private static void add(HashMap<String, Object> answer, String key, String value) {
        ((List<String>) answer.get(key)).add(value);
    }

    /** File names joined by "," or ";" as the URLs joined by ";" that serve them, or 无. */
    private static String urls(SchoolServer server, String names) {
        if (names == null || names.isEmpty() || names.equals("无")) {
            return "无";
        }
        StringBuilder urls = new StringBuilder();
        for (String name : names.split("[;,]")) {
            urls.append(urls.length() == 0 ? "" : ";").append(server.fileUrl(name));
        }
        return urls.toString();
    }

    /** The JS escape() form the old screens decode: %XX below 256, %uXXXX above. */
    private static String jsEscape(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c < 128 && Character.isLetterOrDigit(c)) {
                escaped.append(c);
            } else if (c < 256) {
                escaped.append(String.format("%%%02X", (int) c));
            } else {
                escaped.append(String.format("%%u%04X", (int) c));
            }
        }
        return escaped.toString();
    }
}
