// Stand-in for the school server's class-life handlers (its real server can't be had here): recipes,
// week activities and timetable, growth circle and school style, the class feed with its comments, and
// training comments, answered from the SchoolStore in the compact XML each screen's parser reads.
package standin;

import static standin.SchoolHandlers.PAGE;
import static standin.SchoolHandlers.page;
import static standin.SchoolHandlers.tag;
import static standin.SchoolHandlers.xs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class ClassLifeHandlers {
    /** The remote folder the class feed's files are put into by FTP. */
    static final String DYNAMIC_FOLDER = "D:\\allphoto\\theclassdynamic";

    static void register(SchoolServer server) {
        SchoolStore store = server.store;
        Map<String, Function<Map<String, String>, String>> h = server.handlers;
        for (Map<String, String> record : store.all("recipe")) {
            server.serveResource(record.get("pic"));
        }
        for (Map<String, String> record : store.all("postitem")) {
            if ("multimedia".equals(record.get("Type"))) {
                server.serveResource(record.get("Content"));
            }
        }

        // this week's menu; with day (the last sync) only the rows changed since then
        h.put("16101", r -> {
            StringBuilder body = new StringBuilder();
            for (Map<String, String> food : store.all("recipe")) {
                if (r.get("day") == null || food.get("changed").compareTo(r.get("day")) > 0) {
                    body.append("<li>").append(tag("FoodTime", food.get("FoodTime")))
                            .append(tag("FoodName", food.get("FoodName")))
                            .append(tag("picurl", picUrl(server, food.get("pic")))).append("</li>");
                }
            }
            return xs(body.toString());
        });

        // the old menu screen: jpg opens a record, FoodName closes it
        h.put("22", r -> {
            StringBuilder body = new StringBuilder();
            for (Map<String, String> food : store.all("recipe")) {
                body.append(tag("jpg", picUrl(server, food.get("pic")))).append(tag("Jieshao", food.get("jieshao")))
                        .append(tag("FoodTime", food.get("FoodTime"))).append(tag("FoodName", food.get("FoodName")));
            }
            return xs(body.toString());
        });

        // the week's activities of the child's class
        h.put("104", r -> {
            StringBuilder body = new StringBuilder();
            for (Map<String, String> a : store.find("activity", "bj", classOf(store, r.get("xsid")))) {
                body.append("<li>").append(tag("week", a.get("week"))).append(tag("timez", a.get("timez")))
                        .append(tag("act", a.get("act"))).append(tag("jsname", a.get("jsname"))).append("</li>");
            }
            return xs(body.toString());
        });

        // one weekday's lessons of the child's class (middle school)
        h.put("103", r -> {
            StringBuilder body = new StringBuilder();
            for (Map<String, String> l : store.find("lesson", "bj", classOf(store, r.get("xsid")), "week", r.get("week"))) {
                body.append(tag("sksj", l.get("sksj"))).append(tag("skdd", l.get("skdd"))).append(tag("kcmc", l.get("kcmc")));
            }
            return xs(body.toString());
        });

        // school style (the whole school's posts) and the growth circle (the child's class)
        h.put("02101", r -> posts(server, store.find("post", "kind", "SchoolStyle")));
        h.put("26", r -> posts(server, store.find("post", "kind", "GrowthRing", "bj", classOf(store, r.get("xsid")))));

        // the class feed: 0 list a page, 1 publish, 2 a post's comments, 3 comment on a post
        h.put("84", r -> {
            String opt = r.get("opt");
            if ("0".equals(opt)) {
                List<Map<String, String>> posts = store.find("dynamic", "bj", classOf(store, r.get("xsid")));
                posts.sort(Comparator.comparing((Map<String, String> p) -> p.get("cretime")).reversed());
                int page = Integer.parseInt(r.get("page"));
                if (PAGE * page >= posts.size()) {
                    return xs(tag("result", "1"));
                }
                StringBuilder body = new StringBuilder();
                for (Map<String, String> p : page(posts, page)) {
                    body.append("<li>").append(tag("url", server.ftpUrl(DYNAMIC_FOLDER))).append(tag("pic", p.get("pic")))
                            .append(tag("dynaid", p.get("dynaid"))).append(tag("name", p.get("name")))
                            .append(tag("cretime", p.get("cretime")))
                            .append(tag("plnum", String.valueOf(store.find("dycomment", "dynaid", p.get("dynaid")).size())))
                            .append(tag("headpic", p.get("headpic"))).append(tag("conts", p.get("conts"))).append("</li>");
                }
                return xs(body.toString());
            }
            if ("1".equals(opt)) {
                Map<String, String> child = store.first("child", "xsid", r.get("studentid"));
                String pic = r.get("pic") == null || r.get("pic").isEmpty() ? "无" : r.get("pic");
                boolean stored = true;
                for (String name : pic.equals("无") ? new String[0] : pic.split(",")) {
                    stored &= new File(server.ftpDir(), DYNAMIC_FOLDER.replace('\\', '/') + "/" + name).isFile();
                }
                if (child == null || !stored || r.get("contents") == null || r.get("contents").isEmpty()) {
                    return xs(tag("result", "1"));
                }
                store.add("dynamic", SchoolStore.record("dynaid", String.valueOf(store.all("dynamic").size() + 1),
                        "bj", child.get("bj"), "xsid", child.get("xsid"), "name", child.get("xsxm"),
                        "conts", r.get("contents"), "pic", pic,
                        "cretime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ".0", "headpic", "无"));
                return xs(tag("result", "0"));
            }
            if ("2".equals(opt)) {
                StringBuilder body = new StringBuilder();
                for (Map<String, String> c : store.find("dycomment", "dynaid", r.get("id"))) {
                    body.append("<li>").append(tag("name", c.get("name"))).append(tag("content", c.get("content"))).append("</li>");
                }
                return xs(body.length() == 0 ? tag("result", "1") : body.toString());
            }
            if (store.first("dynamic", "dynaid", r.get("dynamicid")) == null) {
                return xs(tag("result", "2"));
            }
            if (r.get("content") == null || r.get("content").isEmpty()) {
                return xs(tag("result", "1"));
            }
            store.add("dycomment", SchoolStore.record("dynaid", r.get("dynamicid"), "name", r.get("name"),
                    "content", r.get("content")));
            return xs(tag("result", "0"));
        });

        // training comments: 4 a page older than time (newest first), 2 add one; other options go on
        // to the training handler registered before this one
        Function<Map<String, String>, String> training = h.get("174");
        h.put("174", r -> {
            if ("4".equals(r.get("opt"))) {
                List<Map<String, String>> comments = new ArrayList<>();
                for (Map<String, String> c : store.find("traincomment", "schoolid", r.get("schoolid"))) {
                    if (r.get("time") == null || c.get("time").compareTo(r.get("time")) < 0) {
                        comments.add(c);
                    }
                }
                comments.sort(Comparator.comparing((Map<String, String> c) -> c.get("time")).reversed());
                StringBuilder body = new StringBuilder();
                for (Map<String, String> c : page(comments, 0)) {
                    body.append("<li>").append(tag("zh", c.get("zh"))).append(tag("comment", c.get("comment")))
                            .append(tag("time", c.get("time"))).append("</li>");
                }
                return xs(body.length() == 0 ? tag("cg", "1") : body.toString());
            }
            if ("2".equals(r.get("opt"))) {
                if (r.get("conment") == null || r.get("conment").isEmpty() || r.get("zh") == null) {
                    return SchoolHandlers.cg(1);
                }
                store.add("traincomment", SchoolStore.record("schoolid", r.get("schoolid"), "zh", r.get("zh"),
                        "comment", r.get("conment"), "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                return SchoolHandlers.cg(0);
            }
            return training == null ? null : training.apply(r);
        });
    }

    private static String classOf(SchoolStore store, String xsid) {
        Map<String, String> child = store.first("child", "xsid", xsid);
        return child == null ? null : child.get("bj");
    }

    private static String picUrl(SchoolServer server, String pic) {
        return pic == null || pic.equals("无") ? "无" : server.fileUrl(pic);
    }

    private static String posts(SchoolServer server, List<Map<String, String>> posts) {
        StringBuilder body = new StringBuilder();
        for (Map<String, String> p : posts) {
            body.append("<li>").append(tag("msid", p.get("msid"))).append(tag("bt", p.get("bt")))
                    .append(tag("Author", p.get("Author"))).append(tag("jj", p.get("jj"))).append(tag("time", p.get("time")));
            for (Map<String, String> item : server.store.find("postitem", "msid", p.get("msid"))) {
                String content = item.get("Content");
                body.append(tag("Type", item.get("Type"))).append(tag("Content",
                        item.get("Type").equals("multimedia") ? server.fileUrl(content) : content));
            }
            body.append("</li>");
        }
        return xs(body.toString());
    }
}
