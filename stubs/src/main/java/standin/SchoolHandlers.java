// Stand-in for the school server's request handlers: one per mk, each answering from the SchoolStore in
// the compact XML (no whitespace between tags) that the app's parser for that request reads.
package standin;

import java.util.List;
import java.util.Map;

class SchoolHandlers {
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    static String xs(String body) {
        return HEAD + "<xsxx><xs>" + body + "</xs></xsxx>";
    }

    static String tag(String name, String text) {
        return "<" + name + ">" + escape(text) + "</" + name + ">";
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Records the list screens get in one page. */
    static final int PAGE = 10;

    /** Page (0-based) of PAGE records; none past the end. */
    static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(all.size(), Math.max(0, page) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    static String cg(int code) {
        return xs(tag("cg", String.valueOf(code)));
    }

    static void register(SchoolServer server) {
        SchoolStore store = server.store;
        Map<String, java.util.function.Function<Map<String, String>, String>> h = server.handlers;

        // login: the account, its children and the school
        h.put("10", r -> {
            Map<String, String> account = store.first("account", "zh", r.get("zh"));
            if (account == null || !account.get("mm").equals(r.get("mm"))) {
                return xs(tag("return", "1") + tag("error", "账号或密码错误"));
            }
            Map<String, String> school = store.first("school");
            StringBuilder body = new StringBuilder(tag("return", "0") + tag("headpic", account.get("headpic"))
                    + tag("xn", school.get("xn")) + tag("xq", school.get("xq")) + tag("username", account.get("nick")));
            for (Map<String, String> child : store.find("child", "parent", r.get("zh"))) {
                body.append(tag("xsxm", child.get("xsxm"))).append(tag("xsid", child.get("xsid")))
                        .append(tag("im", child.get("im")));
            }
            return xs(body + tag("cg1", account.get("cg")) + tag("Edition", school.get("edition"))
                    + tag("SchoolName", school.get("name")));
        });

        // message poll: the oldest item waiting for the account (its mk first), or mk 0
        h.put("99", r -> {
            Map<String, String> item = store.first("pending", "zh", r.get("zh"));
            if (item == null) {
                return xs(tag("mk", "0"));
            }
            store.remove("pending", item);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : item.entrySet()) {
                if (!field.getKey().equals("zh")) {
                    body.append(tag(field.getKey(), field.getValue()));
                }
            }
            return xs(body.toString());
        });

        // register an account (opt 0) or bind a child to an account (opt 1)
        h.put("015", r -> {
            if ("0".equals(r.get("opt"))) {
                String phone = r.get("admin");
                if (store.first("account", "zh", phone) != null) {
                    return cg(1);
                }
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return cg(2);
                }
                store.add("account", SchoolStore.record("zh", phone, "mm", r.get("pass"), "nick", phone,
                        "headpic", "无", "cg", "1", "imei", "0"));
                return cg(0);
            }
            if (store.first("account", "zh", r.get("account")) == null) {
                return cg(1);
            }
            for (Map<String, String> child : store.find("child", "xsxm", r.get("name"))) {
                boolean contact = r.get("zh") != null && (r.get("zh").equals(child.get("fqlxfs"))
                        || r.get("zh").equals(child.get("mqlxfs")) || r.get("zh").equals(child.get("parent")));
                boolean number = r.get("num") != null && (r.get("num").equals(child.get("sfzh"))
                        || r.get("num").equals(child.get("xsid")));
                if (contact && number) {
                    store.add("child", copyWith(child, "parent", r.get("account")));
                    return cg(0);
                }
            }
            return cg(2);
        });

        // reset a forgotten password: account, a child's name and card number prove it
        h.put("73", r -> {
            Map<String, String> account = store.first("account", "zh", r.get("zh"));
            if (account != null && store.first("child", "parent", r.get("zh"), "xsxm", r.get("xm"),
                    "RFIDkh", r.get("rfid")) != null) {
                account.put("mm", r.get("nmm"));
                return cg(0);
            }
            return cg(1);
        });

        // change password (70 parent account, 72 device account)
        java.util.function.Function<Map<String, String>, String> password = r -> {
            Map<String, String> account = store.first("account", "zh", r.get("zh"), "mm", r.get("mm"));
            if (account == null) {
                return cg(1);
            }
            account.put("mm", r.get("nmm"));
            return cg(0);
        };
        h.put("70", password);
        h.put("72", password);

        // change the login phone
        h.put("101", r -> {
            String body;
            if (store.first("account", "zh", r.get("nzh")) != null) {
                body = tag("result", "1") + tag("num", "0") + tag("hint", "yes");
            } else {
                Map<String, String> account = store.first("account", "zh", r.get("zh"), "mm", r.get("mm"));
                if (account == null) {
                    body = tag("result", "1") + tag("num", "0") + tag("hint", "no");
                } else {
                    for (Map<String, String> child : store.find("child", "parent", r.get("zh"))) {
                        child.put("parent", r.get("nzh"));
                    }
                    account.put("zh", r.get("nzh"));
                    body = tag("result", "0") + tag("num", "1") + tag("hint", "no");
                }
            }
            return xs(tag("mk", "101") + body);
        });

        // a child's card and device bindings
        h.put("91", r -> {
            StringBuilder body = new StringBuilder();
            for (Map<String, String> b : store.find("binding", "xsid", r.get("xsid"))) {
                body.append(tag("roletype", b.get("roletype"))).append(tag("RFID", b.get("RFID")));
            }
            return xs(body.toString());
        });

        // bind (xg 0) or unbind (xg 1) a card or device; type is "0" + roletype; a new card replaces the
        // child's card of the same kind, except pick-up cards (roletype 6), of which a child may have several
        h.put("90", r -> {
            String roletype = r.get("type") == null ? "" : r.get("type").replaceFirst("^0", "");
            if ("1".equals(r.get("xg"))) {
                Map<String, String> bound = store.first("binding", "xsid", r.get("xsid"), "roletype", roletype,
                        "RFID", r.get("rfid"));
                return cg(bound != null && store.remove("binding", bound) ? 0 : 1);
            }
            if (store.first("binding", "RFID", r.get("rfid")) != null) {
                return cg(1);
            }
            Map<String, String> same = store.first("binding", "xsid", r.get("xsid"), "roletype", roletype);
            if (same != null && !roletype.equals("6")) {
                same.put("RFID", r.get("rfid"));
            } else {
                store.add("binding", SchoolStore.record("xsid", r.get("xsid"), "roletype", roletype, "RFID", r.get("rfid")));
            }
            return cg(0);
        });

        // student profile
        h.put("3", r -> {
            Map<String, String> child = store.first("child", "xsid", r.get("xsid"));
            if (child == null) {
                return xs("");
            }
            StringBuilder body = new StringBuilder();
            for (String field : new String[] {"xm", "nj", "bj", "xb", "sfzh", "RFIDkh", "jtdz", "fqlxfs", "mqlxfs"}) {
                body.append(tag(field, child.get(field.equals("xm") ? "xsxm" : field)));
            }
            return xs(body.toString());
        });

        // choose an avatar
        h.put("177", r -> {
            Map<String, String> account = store.first("account", "zh", r.get("account"));
            if (account == null) {
                return xs(tag("result", "1"));
            }
            account.put("headpic", r.get("pic"));
            return xs(tag("result", "0"));
        });

        // update check: the newest version of the asked type (jieshao must not come last)
        h.put("32", r -> {
            Map<String, String> newest = null;
            for (Map<String, String> v : store.find("version", "vertype", r.get("vertype"))) {
                if (newest == null || Integer.parseInt(v.get("Verint")) > Integer.parseInt(newest.get("Verint"))) {
                    newest = v;
                }
            }
            if (newest == null) {
                return xs(tag("result", "1"));
            }
            return xs(tag("Vername", newest.get("Vername")) + tag("Verint", newest.get("Verint"))
                    + tag("vertype", newest.get("vertype")) + tag("url", server.fileUrl(newest.get("file")))
                    + tag("jieshao", newest.get("jieshao")) + tag("result", "0"));
        });

        // school banners (jpgN picture, urlN link) and the school's name
        h.put("20", r -> {
            List<Map<String, String>> banners = store.all("banner");
            StringBuilder body = new StringBuilder(tag("mk", "020"));
            if (banners.isEmpty()) {
                body.append(tag("jpg1", "null"));
            }
            for (int i = 0; i < banners.size() && i < 5; i++) {
                body.append(tag("jpg" + (i + 1), server.fileUrl(banners.get(i).get("file"))))
                        .append(tag("url" + (i + 1), banners.get(i).get("url")));
            }
            Map<String, String> school = store.first("school");
            return xs(body + tag("Schoolname", school == null ? "" : school.get("name")));
        });

        HomeworkHandlers.register(server);
        // mk 174 is shared: ServiceHandlers passes the options it doesn't answer to ClassLifeHandlers' handler
        ClassLifeHandlers.register(server);
        ServiceHandlers.register(server);
        ChatHandlers.register(server);
        SchoolCentreHandlers.register(server);
    }

    static Map<String, String> copyWith(Map<String, String> record, String field, String value) {
        Map<String, String> copy = new java.util.LinkedHashMap<>(record);
        copy.put(field, value);
        return copy;
    }
}
