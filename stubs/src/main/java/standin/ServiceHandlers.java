// Stand-in for the school server's service-centre requests (books and coupons 178, training 174,
// surveys 171, school safety 175, feedback 180, value-added messages 27), answering from the
// SchoolStore in the compact XML each of the app's parsers reads (README, protocol note).
package standin;

import static standin.SchoolHandlers.page;
import static standin.SchoolHandlers.tag;
import static standin.SchoolHandlers.xs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class ServiceHandlers {
    /** The FTP folder AddProblemActivity puts feedback photos into. */
    private static final String PROBLEM_PHOTOS = "D:\\allphoto\\theclassdynamic";

    static void register(SchoolServer server) {
        SchoolStore store = server.store;
        Map<String, Function<Map<String, String>, String>> h = server.handlers;

        // books near the reader, their comments, and the coupons a reader claims for them
        h.put("178", r -> {
            String opt = String.valueOf(r.get("opt"));
            switch (opt) {
                case "0": {
                    List<Map<String, String>> books = store.all("book");
                    double lat = number(r.get("latitude"));
                    double lng = number(r.get("longitude"));
                    books.sort(Comparator.comparingDouble(b -> metres(lat, lng, b)));
                    StringBuilder body = new StringBuilder();
                    for (Map<String, String> b : page(books, (int) number(r.get("page")))) {
                        body.append(li(tag("bookid", b.get("bookid")) + tag("name", b.get("name"))
                                + tag("pic", server.fileUrl(b.get("pic"))) + tag("levels", b.get("levels"))
                                + tag("booktype", b.get("booktype")) + tag("author", b.get("author"))
                                + tag("num", String.valueOf(store.find("bookcomment", "bookid", b.get("bookid")).size()))
                                + tag("distance", distance(metres(lat, lng, b)))));
                    }
                    // past the last page: neither <li> nor <result> (the screen's "no more" answer)
                    return xs(body.length() == 0 ? tag("cg", "1") : body.toString());
                }
                case "1": {
                    Map<String, String> b = store.first("book", "bookid", r.get("id"));
                    if (b == null) {
                        return xs(tag("result", "1"));
                    }
                    boolean claimed = store.first("coupon", "userid", r.get("userid"), "bookid", b.get("bookid")) != null;
                    return xs(li(tag("name", b.get("name")) + tag("pic", server.fileUrl(b.get("pic")))
                            + tag("levels", b.get("levels")) + tag("booktype", b.get("booktype"))
                            + tag("author", b.get("author")) + tag("reason", b.get("reason"))
                            + tag("cretime", b.get("cretime"))
                            + tag("buylink", claimed || b.get("couponend") == null ? "1" : "0")));
                }
                case "2": {
                    List<Map<String, String>> comments = store.find("bookcomment", "bookid", r.get("id"));
                    StringBuilder body = new StringBuilder();
                    for (int i = comments.size() - 1; i >= 0; i--) {
                        Map<String, String> c = comments.get(i);
                        Map<String, String> account = store.first("account", "zh", c.get("account"));
                        body.append(li(tag("userpic", account == null ? "无" : account.get("headpic"))
                                + tag("account", c.get("name")) + tag("comment", c.get("content"))
                                + tag("time", c.get("time"))));
                    }
                    return xs(body.length() == 0 ? tag("result", "1") : body.toString());
                }
                case "3": {
                    String content = r.get("content");
                    if (content == null || content.trim().isEmpty() || store.first("book", "bookid", r.get("id")) == null) {
                        return xs(tag("result", "1"));
                    }
                    store.add("bookcomment", SchoolStore.record("bookid", r.get("id"), "account", r.get("account"),
                            "name", r.get("name"), "content", content, "time", now()));
                    return xs(tag("result", "0"));
                }
                case "4": {
                    Map<String, String> b = store.first("book", "bookid", r.get("bookid"));
                    if (b == null || b.get("couponend") == null || b.get("couponend").compareTo(now()) < 0) {
                        return xs(tag("result", "2"));
                    }
                    if (r.get("userid") == null || r.get("userid").isEmpty() || store.first("coupon", "userid", r.get("userid"), "bookid", b.get("bookid")) != null) {
                        return xs(tag("result", "1"));
                    }
                    store.add("coupon", SchoolStore.record("userid", r.get("userid"), "bookid", b.get("bookid"),
                            "bookname", b.get("name"), "type", "0", "link", "coupon=" + b.get("bookid") + "=" + r.get("userid"),
                            "endtime", b.get("couponend"), "addr", b.get("shop")));
                    return xs(tag("result", "0"));
                }
                case "5": {
                    StringBuilder body = new StringBuilder();
                    for (Map<String, String> c : page(store.find("coupon", "userid", r.get("userid")), (int) number(r.get("page")))) {
                        String type = "0".equals(c.get("type")) && c.get("endtime").compareTo(now()) < 0 ? "2" : c.get("type");
                        body.append(li(tag("bookname", c.get("bookname")) + tag("type", type) + tag("link", c.get("link"))
                                + tag("endtime", c.get("endtime")) + tag("addr", c.get("addr"))));
                    }
                    return xs(body.length() == 0 ? tag("result", "1") : body.toString());
                }
                default:
                    return xs(tag("result", "1"));
            }
        });

        // training schools: list by rank (1-based pages), detail, praise; other opts (comments) go on
        // to a handler registered before this one
        Function<Map<String, String>, String> before174 = h.get("174");
        h.put("174", r -> {
            String opt = String.valueOf(r.get("opt"));
            if (opt.equals("0")) {
                List<Map<String, String>> schools = store.all("training");
                schools.sort(Comparator.comparingInt(s -> Integer.parseInt(s.get("rank"))));
                StringBuilder body = new StringBuilder();
                for (Map<String, String> s : page(schools, (int) number(r.get("page")) - 1)) {
                    body.append(li(tag("id", s.get("id")) + tag("name", s.get("name")) + tag("slogan", s.get("slogan"))
                            + tag("kcmc", s.get("kcmc")) + tag("rank", s.get("rank")) + tag("pic", server.fileUrl(s.get("pic")))));
                }
                return xs(body.length() == 0 ? tag("cg", "1") : body.toString());
            }
            if (opt.equals("1")) {
                Map<String, String> s = store.first("training", "id", r.get("id"));
                if (s == null || s.get("phone") == null) {
                    return xs(tag("cg", "1"));
                }
                StringBuilder body = new StringBuilder(tag("mk", "174"));
                for (String field : new String[] {"kcmc", "stumode", "offer", "phone", "address", "tpower"}) {
                    body.append(tag(field, s.get(field)));
                }
                for (String field : new String[] {"pic1", "pic2", "pic3", "qr"}) {
                    body.append(tag(field, server.fileUrl(s.get(field))));
                }
                return xs(body + tag("praise", s.get("praise")) + tag("num", s.get("num")));
            }
            if (opt.equals("3")) {
                Map<String, String> s = store.first("training", "id", r.get("schoolid"));
                if (s == null || r.get("account") == null || r.get("account").isEmpty()) {
                    return xs(tag("cg", "1"));
                }
                if (store.first("praise", "schoolid", r.get("schoolid"), "account", r.get("account")) != null) {
                    return xs(tag("cg", "2"));
                }
                store.add("praise", SchoolStore.record("schoolid", r.get("schoolid"), "account", r.get("account")));
                s.put("praise", String.valueOf(Integer.parseInt(s.get("praise")) + 1));
                return xs(tag("cg", "0"));
            }
            return before174 == null ? xs(tag("cg", "1")) : before174.apply(r);
        });

        // surveys: list (newest first, older than time), questions, answers scored into a result
        h.put("171", r -> {
            String opt = String.valueOf(r.get("opt"));
            if (opt.equals("0")) {
                List<Map<String, String>> surveys = new ArrayList<>();
                for (Map<String, String> s : store.all("survey")) {
                    if (r.get("time") == null || s.get("time").compareTo(r.get("time")) < 0) {
                        surveys.add(s);
                    }
                }
                surveys.sort(Comparator.comparing((Map<String, String> s) -> s.get("time")).reversed());
                StringBuilder body = new StringBuilder();
                for (Map<String, String> s : page(surveys, 0)) {
                    body.append(li(tag("title", s.get("title")) + tag("content", s.get("content"))
                            + tag("num", String.valueOf(store.find("surveyanswer", "id", s.get("id")).size()))
                            + tag("time", s.get("time")) + tag("id", s.get("id"))));
                }
                return xs(body.length() == 0 ? tag("cg", "1") : body.toString());
            }
            List<Map<String, String>> questions = store.find("question", "survey", r.get("id"));
            if (questions.isEmpty()) {
                return xs(tag("cg", "1"));
            }
            if (opt.equals("1")) {
                StringBuilder body = new StringBuilder(tag("all", String.valueOf(questions.size())));
                for (Map<String, String> q : questions) {
                    StringBuilder item = new StringBuilder(tag("num", q.get("num")) + tag("question", q.get("question")));
                    for (int i = 1; i <= 6 && q.get("answer" + i) != null; i++) {
                        item.append(tag("answer" + i, q.get("answer" + i))).append(tag("score" + i, q.get("score" + i)));
                    }
                    body.append(li(item.toString()));
                }
                return xs(body.toString());
            }
            if (opt.equals("2")) {
                int score;
                try {
                    score = Integer.parseInt(r.get("score"));
                } catch (NumberFormatException e) {
                    return xs(tag("cg", "1"));
                }
                store.add("surveyanswer", SchoolStore.record("id", r.get("id"), "account", r.get("account"),
                        "answer", r.get("answer"), "score", String.valueOf(score)));
                Map<String, String> result = null;
                for (Map<String, String> band : store.find("surveyresult", "survey", r.get("id"))) {
                    if (Integer.parseInt(band.get("min")) <= score
                            && (result == null || Integer.parseInt(band.get("min")) > Integer.parseInt(result.get("min")))) {
                        result = band;
                    }
                }
                return xs(tag("cg", "0") + tag("content", "得分" + score + (result == null ? "" : "，" + result.get("content"))));
            }
            return xs(tag("cg", "1"));
        });

        // school-safety articles, newest first, older than time
        h.put("175", r -> {
            List<Map<String, String>> articles = new ArrayList<>();
            for (Map<String, String> a : store.all("safety")) {
                if (r.get("time") == null || a.get("time").compareTo(r.get("time")) < 0) {
                    articles.add(a);
                }
            }
            articles.sort(Comparator.comparing((Map<String, String> a) -> a.get("time")).reversed());
            StringBuilder body = new StringBuilder();
            for (Map<String, String> a : page(articles, 0)) {
                body.append(li(tag("title", a.get("title")) + tag("introduce", a.get("introduce"))
                        + tag("smallpic", server.fileUrl(a.get("smallpic"))) + tag("createname", a.get("createname"))
                        + tag("time", a.get("time")) + tag("link", server.fileUrl(a.get("link")))));
            }
            return xs(body.length() == 0 ? tag("cg", "1") : body.toString());
        });

        // feedback problems of an account: list, detail (photos, put by FTP, as URLs), submit
        h.put("180", r -> {
            String opt = String.valueOf(r.get("opt"));
            if (opt.equals("2")) {
                Map<String, String> account = store.first("account", "zh", r.get("account"));
                if (account == null) {
                    return xs(tag("result", "2"));
                }
                if (r.get("cont") == null || r.get("cont").trim().isEmpty()) {
                    return xs(tag("result", "1"));
                }
                store.add("feedback", SchoolStore.record("id", String.valueOf(store.all("feedback").size() + 1),
                        "account", r.get("account"), "name", account.get("nick"), "state", "1", "model", r.get("model"),
                        "product", r.get("product"), "contact", r.get("contact"), "cont", r.get("cont"),
                        "equiptype", r.get("equiptype"), "url", r.get("url") == null ? "" : r.get("url"),
                        "replyurl", "", "other", "", "endtime", "无"));
                return xs(tag("result", "0"));
            }
            if (opt.equals("1")) {
                Map<String, String> f = store.first("feedback", "account", r.get("account"), "id", r.get("id"));
                if (f == null) {
                    return xs(tag("result", "1"));
                }
                List<String> urls = new ArrayList<>();
                for (String name : f.get("url").split(",")) {
                    if (!name.isEmpty()) {
                        urls.add(server.ftpUrl(PROBLEM_PHOTOS) + name);
                    }
                }
                return xs(li(feedback(f) + tag("equiptype", f.get("equiptype")) + tag("url", String.join(",", urls))
                        + tag("replyurl", f.get("replyurl")) + tag("other", f.get("other")) + tag("endtime", f.get("endtime"))));
            }
            StringBuilder body = new StringBuilder();
            List<Map<String, String>> mine = store.find("feedback", "account", r.get("account"));
            java.util.Collections.reverse(mine);
            for (Map<String, String> f : page(mine, (int) number(r.get("page")))) {
                body.append(li(feedback(f)));
            }
            return xs(body.length() == 0 ? tag("result", "1") : body.toString());
        });

        // a value-added message: its parts in order (Author closes each part; pictures as URLs)
        h.put("27", r -> {
            StringBuilder body = new StringBuilder();
            for (Map<String, String> part : store.find("valueadded", "MessageId", r.get("MessageId"))) {
                String content = part.get("subcontent");
                body.append(tag("MessageId", part.get("MessageId")) + tag("Title", part.get("Title"))
                        + tag("sortcode", part.get("sortcode")) + tag("subtype", part.get("subtype"))
                        + tag("subcontent", "text".equals(part.get("subtype")) ? content : server.fileUrl(content))
                        + tag("Author", part.get("Author")));
            }
            return xs(body.toString());
        });
    }

    private static String feedback(Map<String, String> f) {
        StringBuilder fields = new StringBuilder();
        for (String field : new String[] {"id", "state", "model", "product", "contact", "cont", "name", "account"}) {
            fields.append(tag(field, f.get(field)));
        }
        return fields.toString();
    }

    private static String li(String fields) {
        return "<li>" + fields + "</li>";
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Distance in metres from the reader to a record's lat/lng (equirectangular, good enough in a town). */
    private static double metres(double lat, double lng, Map<String, String> record) {
        double dLat = Math.toRadians(number(record.get("lat")) - lat);
        double dLng = Math.toRadians(number(record.get("lng")) - lng) * Math.cos(Math.toRadians(lat));
        return 6371000 * Math.sqrt(dLat * dLat + dLng * dLng);
    }

    private static String distance(double metres) {
        return metres < 1000 ? Math.round(metres) + "m" : String.format("%.1fkm", metres / 1000);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
