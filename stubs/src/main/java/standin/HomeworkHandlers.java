// Stand-in for the school server's homework requests (the real server can't be had here), answered from the
// SchoolStore's "homework" rows (seed: xsid, km subject, bt title, nr content, sj time, pic = a picture file
// of these resources or empty):
// - mk 00401 (TaskSeeInfoAnalytical: new_young HomeworkViewModel, TaskSeeActivity): one <li> per row of the
//   child, only rows newer than `time` when it is sent; picurl = the picture's served URL, or empty;
// - List request id=4 (Zyck1Activity, TCPListSendAndReceive): page gx (10 rows, newest first) of child rd as
//   one HashMap of lists km, bt, nr, sj.
package standin;

import static standin.SchoolHandlers.page;
import static standin.SchoolHandlers.tag;
import static standin.SchoolHandlers.xs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HomeworkHandlers {

    static void register(SchoolServer server) {
        SchoolStore store = server.store;
        for (Map<String, String> row : store.all("homework")) {
            server.serveResource(row.get("pic"));
        }

        server.handlers.put("00401", r -> {
            StringBuilder body = new StringBuilder();
            for (Map<String, String> row : store.find("homework", "xsid", r.get("xsid"))) {
                if (r.get("time") == null || row.get("sj").compareTo(r.get("time")) > 0) {
                    String pic = row.getOrDefault("pic", "");
                    body.append("<li>").append(tag("km", row.get("km"))).append(tag("bt", row.get("bt")))
                            .append(tag("nr", row.get("nr"))).append(tag("sj", row.get("sj")))
                            .append(tag("picurl", pic.isEmpty() ? "" : server.fileUrl(pic))).append("</li>");
                }
            }
            return xs(body.toString());
        });

        server.listHandlers.put("4", r -> {
            List<Map<String, String>> rows = store.find("homework", "xsid", String.valueOf(r.get("rd")));
            rows.sort((a, b) -> b.get("sj").compareTo(a.get("sj")));
            HashMap<String, Object> page = new HashMap<>();
            String[] keys = {"km", "bt", "nr", "sj"};
            for (String key : keys) {
                ArrayList<String> values = new ArrayList<>();
                for (Map<String, String> row : page(rows, Integer.parseInt(String.valueOf(r.get("gx"))))) {
                    String value = row.get(key);
                    values.add(key.equals("sj") && value.endsWith(".0") ? value.substring(0, value.length() - 2) : value);
                }
                page.put(key, values);
            }
            return new ArrayList<>(Collections.singletonList(page));
        });
    }
}
