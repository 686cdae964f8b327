package crimeserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the crime-record server, which can't be had: it answers the app's three POST
 * requests from crimes.tsv beside it, with success 0 where nothing matches.
 * Run from the project's folder: java stubs/crimeserver/CrimeServer.java [port, default 8080]
 */
public class CrimeServer {

    // path, kind of row in crimes.tsv, posted field that keys it, query key, id key, name key
    static final String[][] ANSWERS = {
            {"/get_crime_type.php", "head", null, "qry", "crime_id", "crime_type"},
            {"/get_crime_sub_type.php", "sub", "crimeid", "qry", "cd_id", "crime_sub_type"},
            {"/get_police_station.php", "station", "district", "query", "ps_id", "ps_name"}};

    public static HttpServer start(int port) throws IOException {
        List<String> data = Files.readAllLines(Paths.get("stubs/crimeserver/crimes.tsv"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        for (String[] a : ANSWERS) {
            server.createContext(a[0], ex -> {
                Map<String, String> form = new HashMap<>();
                for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
                String key = a[2] == null ? "-" : form.get(a[2]);
                StringBuilder rows = new StringBuilder();
                for (String line : data) {
                    String[] f = line.split("\t");
                    if (f.length == 4 && f[0].equals(a[1]) && f[1].equals(key)) {
                        rows.append(rows.length() == 0 ? "" : ",").append("{\"").append(a[4]).append("\":")
                                .append(quote(f[2])).append(",\"").append(a[5]).append("\":").append(quote(f[3])).append('}');
                    }
                }
                String query = a[1] + (a[2] == null ? "" : " where " + a[2] + " = " + key);
                byte[] body = ("{\"success\":" + (rows.length() > 0 ? 1 : 0) + ",\"" + a[3] + "\":" + quote(query)
                        + ",\"image\":[" + rows + "]}").getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json");
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        return server;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Crime-record stand-in serving on http://localhost:" + port + "/");
    }
}
