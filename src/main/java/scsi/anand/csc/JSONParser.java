/*
 * Joins the name/value pairs into one URL-encoded form, sends it as the POST body or as a query
 * string for any other method, then reads the whole response and parses it as a single JSON
 * object. Connection failures and answers that are not a JSON object reach the caller as
 * IOException or JSONException.
 */
package scsi.anand.csc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends form-encoded parameters to the server and parses its answer as a JSON object.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params)
            throws IOException, JSONException {
        // Pairs are kept in list order, duplicates included; for example [(district, Pune), (a, b
        // c)] gives "district=Pune&a=b+c".
        StringBuilder form = new StringBuilder();
        for (NameValuePair p : params) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        // The method is matched case-sensitively, so only "POST" sends a body. An empty form adds
        // no "?".
        boolean post = method.equals("POST");
        if (!post && form.length() > 0) url += "?" + form;
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod(method);
        if (post) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = con.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
        }
        // HttpURLConnection throws IOException here for an error status such as 404, so no JSON is
        // parsed in that case.
        try (InputStream in = con.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            con.disconnect();
        }
    }
}
