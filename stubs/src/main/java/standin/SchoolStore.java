// Stand-in for the school server's database (the real server can't be had here): named tables of
// records (field -> text), seeded from a small text file and changed by what the app sends.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchoolStore {
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();

    /** Seed lines: "table field=value;field=value", '#' starts a comment. */
    public static SchoolStore seed(InputStream in) throws IOException {
        SchoolStore store = new SchoolStore();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            Map<String, String> record = new LinkedHashMap<>();
            for (String pair : line.substring(space + 1).split(";")) {
                int eq = pair.indexOf('=');
                record.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
            store.add(line.substring(0, space), record);
        }
        return store;
    }

    public static SchoolStore seed() throws IOException {
        return seed("school-seed.txt");
    }

    /** A store seeded from a resource beside this class. */
    public static SchoolStore seed(String resource) throws IOException {
        try (InputStream in = SchoolStore.class.getResourceAsStream(resource)) {
            return seed(in);
        }
    }

    public synchronized List<Map<String, String>> all(String table) {
        return new ArrayList<>(tables.computeIfAbsent(table, t -> new ArrayList<>()));
    }

    /** Records of the table whose fields hold all the given field/value pairs. */
    public synchronized List<Map<String, String>> find(String table, String... fieldValues) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> record : all(table)) {
            boolean match = true;
            for (int i = 0; i < fieldValues.length; i += 2) {
                match &= fieldValues[i + 1] != null && fieldValues[i + 1].equals(record.get(fieldValues[i]));
            }
            if (match) {
                found.add(record);
            }
        }
        return found;
    }

    public synchronized Map<String, String> first(String table, String... fieldValues) {
        List<Map<String, String>> found = find(table, fieldValues);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized void add(String table, Map<String, String> record) {
        tables.computeIfAbsent(table, t -> new ArrayList<>()).add(record);
    }

    public synchronized boolean remove(String table, Map<String, String> record) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>()).remove(record);
    }

    public static Map<String, String> record(String... fieldValues) {
        Map<String, String> record = new LinkedHashMap<>();
        for (int i = 0; i < fieldValues.length; i += 2) {
            record.put(fieldValues[i], fieldValues[i + 1]);
        }
        return record;
    }
}
