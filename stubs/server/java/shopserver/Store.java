// Part of the stand-in shop server (see ShopServer.java): the in-memory store seeded from seed.txt.
package shopserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory tables of the stand-in server. Every value is kept as a string; absent text
 * values are the four letters "NULL", as the app expects them.
 *
 * Seed file format: "#" starts a comment line, "[name]" starts a table, the next line is the
 * header (column names separated by "|"), then one row per line with the same number of cells.
 */
class Store {
    final Map<String, List<String>> columns = new LinkedHashMap<>();
    final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();

    static Store load(Path seed) throws IOException {
        Store s = new Store();
        String table = null;
        int n = 0;
        for (String raw : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            n++;
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                table = line.substring(1, line.length() - 1).trim();
                s.tables.put(table, new ArrayList<>());
                continue;
            }
            if (table == null) throw new IOException(seed + ":" + n + ": row outside a table");
            String[] cells = line.split("\\|", -1);
            for (int i = 0; i < cells.length; i++) cells[i] = cells[i].trim();
            List<String> cols = s.columns.get(table);
            if (cols == null) {
                s.columns.put(table, Arrays.asList(cells));
                continue;
            }
            if (cells.length != cols.size())
                throw new IOException(seed + ":" + n + ": " + cells.length + " cells, " + cols.size() + " columns in [" + table + "]");
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < cells.length; i++) row.put(cols.get(i), cells[i]);
            s.tables.get(table).add(row);
        }
        return s;
    }

    List<Map<String, String>> t(String name) {
        List<Map<String, String>> rows = tables.get(name);
        if (rows == null) throw new IllegalArgumentException("no table " + name);
        return rows;
    }

    /** First row whose column equals the value (case-insensitive), or null. */
    Map<String, String> find(String table, String col, String value) {
        for (Map<String, String> r : t(table)) if (value.equalsIgnoreCase(r.get(col))) return r;
        return null;
    }

    List<Map<String, String>> where(String table, String col, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : t(table)) if (value.equalsIgnoreCase(r.get(col))) out.add(r);
        return out;
    }

    /** Next free id of the table's first column. */
    String nextId(String table) {
        String col = columns.get(table).get(0);
        long max = 0;
        for (Map<String, String> r : t(table)) max = Math.max(max, Long.parseLong(r.get(col)));
        return String.valueOf(max + 1);
    }

    /** Appends a row with every column "NULL" except the given key/value pairs. */
    Map<String, String> insert(String table, String... kv) {
        Map<String, String> row = new LinkedHashMap<>();
        for (String c : columns.get(table)) row.put(c, "NULL");
        for (int i = 0; i < kv.length; i += 2) {
            if (!row.containsKey(kv[i])) throw new IllegalArgumentException("no column " + kv[i] + " in " + table);
            row.put(kv[i], kv[i + 1]);
        }
        t(table).add(row);
        return row;
    }
}
