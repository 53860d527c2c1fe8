// Stand-in for the school server's chat, group and address-book handlers (the real server can't be had
// here): messages a member sends are queued in the SchoolStore's "pending" table for each receiving
// account, which takes them with its message poll (mk 99, SchoolHandlers); groups, their members and
// notices and the address books are store tables changed by what the app sends.
package standin;

import static standin.SchoolHandlers.cg;
import static standin.SchoolHandlers.tag;
import static standin.SchoolHandlers.xs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class ChatHandlers {
    /** Entries of one address-book segment (mk 28 gx). */
    static final int SEGMENT = 250;

    static void register(SchoolServer server) {
        SchoolStore store = server.store;
        Map<String, Function<Map<String, String>, String>> h = server.handlers;

        // 1:1 text: queued for the account the receiver (a child or a teacher) belongs to
        h.put("41", r -> {
            String to = account(store, r.get("toid"));
            if (to == null) {
                return cg(known(store, r.get("toid")) ? 1 : 2);
            }
            queue(store, to, "41", "xsid", r.get("toid"), "ms", r.get("ms"), "fid", r.get("xsid"), "sj", r.get("bs"),
                    "fxm", r.get("fxm"), "sxm", r.get("sxm"));
            return cg(0);
        });

        // 1:1 file (im 0 photo, 1 video, 2 voice), uploaded before on the upload port as fileid.type
        h.put("60", r -> {
            String file = r.get("fileid") + "." + r.get("type");
            if (!new java.io.File(server.filesDir, file).isFile()) {
                return cg(2);
            }
            String to = account(store, r.get("toid"));
            if (to == null) {
                return cg(known(store, r.get("toid")) ? 1 : 2);
            }
            queue(store, to, "60", "id", r.get("id"), "name", r.get("name"), "mid", r.get("toid"), "im", r.get("im"),
                    "type", r.get("type"), "photo1", server.fileUrl(file));
            return cg(0);
        });

        // group message: queued for every member of another account; 3 = the group is gone
        h.put("59", r -> {
            Map<String, String> group = store.first("group", "gid", r.get("gid"));
            if (group == null) {
                return cg(3);
            }
            if (store.first("member", "gid", r.get("gid"), "xsid", r.get("xsid")) == null) {
                return cg(1);
            }
            boolean file = !"0".equals(r.get("type"));
            String url = file ? r.get("url") + "." + r.get("type1") : "";
            if (file && !new java.io.File(server.filesDir, url).isFile()) {
                return cg(2);
            }
            String from = account(store, r.get("xsid"));
            for (Map<String, String> member : store.find("member", "gid", r.get("gid"))) {
                String to = account(store, member.get("xsid"));
                if (to != null && !to.equals(from)) {
                    queue(store, to, "59", "ms", r.get("ms"), "type", r.get("type"), "fid", r.get("xsid"),
                            "sj", r.get("bs"), "fxm", r.get("xsxm"), "type1", r.get("type1"),
                            "url", file ? server.fileUrl(url) : "", "gid", r.get("gid"), "gname", group.get("gname"),
                            "xsid", member.get("xsid"), "sxm", member.get("xsxm"));
                }
            }
            return cg(0);
        });

        // create a group: the child is its owner; an empty name is refused
        h.put("50", r -> {
            String name = r.get("gname") == null ? "" : r.get("gname").trim();
            if (name.isEmpty() || store.first("child", "xsid", r.get("xsid")) == null) {
                return cg(1);
            }
            int last = 5000;
            for (Map<String, String> group : store.all("group")) {
                last = Math.max(last, Integer.parseInt(group.get("gid")));
            }
            String gid = String.valueOf(last + 1);
            store.add("group", SchoolStore.record("gid", gid, "gname", name));
            store.add("member", SchoolStore.record("gid", gid, "xsid", r.get("xsid"), "xsxm", r.get("xsxm"), "role", "main"));
            return xs(tag("cg", "0") + tag("GroupId", gid));
        });

        // the account's children with the groups each belongs to
        h.put("57", r -> {
            StringBuilder body = new StringBuilder();
            for (Map<String, String> child : store.find("child", "parent", r.get("zh"))) {
                body.append("<li>").append(tag("xsid", child.get("xsid"))).append(tag("xsxm", child.get("xsxm")));
                for (Map<String, String> member : store.find("member", "xsid", child.get("xsid"))) {
                    Map<String, String> group = store.first("group", "gid", member.get("gid"));
                    body.append(tag("St_GroupId", group.get("gid"))).append(tag("St_GroupName", group.get("gname")));
                }
                body.append("</li>");
            }
            return xs(body.toString());
        });

        // members: the owner, up to three administrators, the others; result null = the group is gone
        h.put("58", r -> {
            if (store.first("group", "gid", r.get("gid")) == null) {
                return xs(tag("result", "null"));
            }
            StringBuilder body = new StringBuilder();
            int admin = 0;
            for (Map<String, String> member : store.find("member", "gid", r.get("gid"))) {
                String role = member.get("role");
                String[] tags = role.equals("main") ? new String[] {"AdminUserID", "AdminUsername"}
                        : role.equals("admin") ? new String[] {"AdminId" + ++admin, "AdminName" + admin}
                        : new String[] {"UserId", "Username"};
                body.append(tag(tags[0], member.get("xsid"))).append(tag(tags[1], member.get("xsxm")));
            }
            return xs(body.toString());
        });

        // group notice: type 1 reads it (no neirong when there is none yet), type 0 writes it
        h.put("55", r -> {
            Map<String, String> group = store.first("group", "gid", r.get("gid"));
            if (group == null) {
                return cg(3);
            }
            if ("0".equals(r.get("type"))) {
                group.put("neirong", r.get("neirong"));
                group.put("nxsxm", r.get("xsxm"));
                group.put("nsj", r.get("bs"));
                return cg(0);
            }
            if (group.get("neirong") == null) {
                return xs(tag("gid", group.get("gid")));
            }
            return xs(tag("neirong", group.get("neirong")) + tag("xsxm", group.get("nxsxm")) + tag("sj", group.get("nsj")));
        });

        // make (type 0) or remove (type 1) an administrator: the owner only, at most three
        h.put("56", r -> {
            if (store.first("member", "gid", r.get("gid"), "xsid", r.get("xsid"), "role", "main") == null) {
                return cg(1);
            }
            Map<String, String> member = store.first("member", "gid", r.get("gid"), "xsid", r.get("uxsid"));
            if (member == null || member.get("role").equals("main")) {
                return cg(1);
            }
            boolean make = "0".equals(r.get("type"));
            if (make && store.find("member", "gid", r.get("gid"), "role", "admin").size() >= 3) {
                return cg(2);
            }
            member.put("role", make ? "admin" : "member");
            return cg(0);
        });

        // the group's name (gname) and owner (uxsid; the sender itself when only renaming)
        h.put("51", r -> {
            Map<String, String> group = store.first("group", "gid", r.get("gid"));
            Map<String, String> owner = store.first("member", "gid", r.get("gid"), "xsid", r.get("xsid"));
            Map<String, String> next = store.first("member", "gid", r.get("gid"), "xsid", r.get("uxsid"));
            String name = r.get("gname") == null ? "" : r.get("gname").trim();
            if (group == null || owner == null || next == null || name.isEmpty()) {
                return cg(1);
            }
            if (next != owner) {
                if (!owner.get("role").equals("main")) {
                    return cg(1);
                }
                owner.put("role", "member");
                next.put("role", "main");
            } else if (owner.get("role").equals("member")) {
                return cg(1);
            }
            group.put("gname", name);
            return cg(0);
        });

        // dissolve (owner only): the other members' accounts are told (mk 52)
        h.put("52", r -> {
            Map<String, String> group = store.first("group", "gid", r.get("gid"));
            if (group == null || store.first("member", "gid", r.get("gid"), "xsid", r.get("xsid"), "role", "main") == null) {
                return cg(1);
            }
            String from = account(store, r.get("xsid"));
            for (Map<String, String> member : store.find("member", "gid", r.get("gid"))) {
                String to = account(store, member.get("xsid"));
                if (to != null && !to.equals(from)) {
                    queue(store, to, "52", "gid", group.get("gid"), "gname", group.get("gname"), "xm", r.get("xsxm"));
                }
                store.remove("member", member);
            }
            store.remove("group", group);
            return cg(0);
        });

        // join after an invitation (type 0) or leave (type 1; the owner must give the group away first)
        h.put("53", r -> {
            if (store.first("group", "gid", r.get("gid")) == null) {
                return cg(3);
            }
            Map<String, String> member = store.first("member", "gid", r.get("gid"), "xsid", r.get("xsid"));
            if ("1".equals(r.get("type"))) {
                if (member == null || member.get("role").equals("main")) {
                    return cg(1);
                }
                store.remove("member", member);
            } else if (member == null) {
                if (store.first("invitation", "gid", r.get("gid"), "xsid", r.get("xsid")) == null) {
                    return cg(1);
                }
                store.add("member", SchoolStore.record("gid", r.get("gid"), "xsid", r.get("xsid"), "xsxm", r.get("xsxm"),
                        "role", "member"));
            }
            return cg(0);
        });

        // invitations (nxsidN, nxsxmN): each invited child's account is told (mk 54)
        h.put("54", r -> {
            Map<String, String> group = store.first("group", "gid", r.get("gid"));
            if (group == null || store.first("member", "gid", r.get("gid"), "xsid", r.get("xsid")) == null) {
                return cg(1);
            }
            for (int i = 1; r.get("nxsid" + i) != null; i++) {
                String id = r.get("nxsid" + i);
                String to = account(store, id);
                store.add("invitation", SchoolStore.record("gid", group.get("gid"), "xsid", id));
                if (to != null) {
                    queue(store, to, "54", "gid", group.get("gid"), "gname", group.get("gname"), "fsxsid", r.get("xsid"),
                            "fsxsxm", r.get("xsxm"), "type", "0", "xsid", id, "xsxm", r.get("nxsxm" + i));
                }
            }
            return cg(0);
        });

        // address books of a child: type 1 its teachers, type 0 the other children's parents; segments of
        // SEGMENT entries (gx from 0), each entry xm (first), userid, sjhm, huan (last)
        h.put("28", r -> {
            Map<String, String> child = store.first("child", "xsid", r.get("xsid"));
            if (child == null) {
                return xs("");
            }
            List<String[]> book = new ArrayList<>();
            if ("1".equals(r.get("type"))) {
                for (Map<String, String> t : store.all("teacher")) {
                    book.add(new String[] {t.get("xm"), t.get("userid"), t.get("sjhm"), t.get("huan")});
                }
            } else {
                for (Map<String, String> c : store.all("child")) {
                    if (!child.get("parent").equals(c.get("parent"))) {
                        book.add(new String[] {c.get("xsxm"), c.get("xsid"), c.get("parent"), ""});
                    }
                }
            }
            int gx = r.get("gx") == null ? 0 : Integer.parseInt(r.get("gx"));
            StringBuilder body = new StringBuilder();
            for (int i = gx * SEGMENT; i < book.size() && i < (gx + 1) * SEGMENT; i++) {
                String[] e = book.get(i);
                body.append(tag("xm", e[0])).append(tag("userid", e[1])).append(tag("sjhm", e[2])).append(tag("huan", e[3]));
            }
            return xs(body.toString());
        });
    }

    /** The account a chat id belongs to: a child's parent, or a teacher's own account (zh). */
    static String account(SchoolStore store, String id) {
        Map<String, String> child = store.first("child", "xsid", id);
        if (child != null) {
            return child.get("parent");
        }
        Map<String, String> teacher = store.first("teacher", "userid", id);
        return teacher == null ? null : teacher.get("zh");
    }

    static boolean known(SchoolStore store, String id) {
        return store.first("teacher", "userid", id) != null;
    }

    static void queue(SchoolStore store, String zh, String mk, String... fieldValues) {
        Map<String, String> item = SchoolStore.record("zh", zh, "mk", mk);
        item.putAll(SchoolStore.record(fieldValues));
        store.add("pending", item);
    }
}
