/*
 * Reads HTTP responses into strings and JSON for media lists whose pages are numbered in the URL
 * as "_pN.js". The stream helpers and getJsonText turn responses into text, and the page helpers
 * rewrite the page number. getAllVideos resets the URL to page 1 and has parse fetch page after
 * page with one shared DefaultHttpClient, appending each page's "cates" array into a single
 * JSONArray until a page sets "tail" or a request fails.
 */
package com.selnolix.onlineplayer.data;

import android.content.Context;

import com.selnolix.onlineplayer.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONObject;

public class RequestJsonData {
    private static Context sContext;

    /**
     * Keeps only the first non-null context; later calls leave it unchanged.
     */
    public static void setContext(Context context){
        if(sContext == null){
            sContext = context;
        }
    }

    /**
     * Decodes with the platform default charset and returns null when getBytes fails.
     */
    public static String getString(InputStream in) {
        byte[] data = getBytes(in);
        if (data == null)
            return null;
        return new String(data);
    }

    /**
     * Reads in 8192-byte chunks until read returns -1 and closes the stream after a full read; an
     * IOException makes it return null.
     */
    public static byte[] getBytes(InputStream in) {
        byte[] bs = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            in.close();
            bs = baos.toByteArray();
        }catch (IOException e){

        }
        return bs;
    }

    /**
     * Reads the response as UTF-8 with a 10-second connect timeout and joins the lines with no
     * separators, so "a" and "b" on two lines give "ab". Any exception is logged and yields null.
     */
    public String getJsonText(String jsonUrl) {
        InputStream jsonFeed = null;
        String result = null;
        try {
            URL url = new URL(jsonUrl);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(10000);
            jsonFeed = new BufferedInputStream(connection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception e) {
            Logger.e("Failed to parse the json for media list", e);
            return null;
        } finally {
            if (jsonFeed != null) {
                try {
                    jsonFeed.close();
                } catch (IOException e) {
                    Logger.e("JSON feed closed", e);
                }
            }
        }
        return result;
    }

    /**
     * Replaces the first "_pN.js" number with nextpage, so "list_p3.js" with 7 gives "list_p7.js";
     * a URL without the pattern is returned unchanged.
     */
    public static String getPageUrl(int nextpage,String jsurl) {
        String reg = "_p[0-9]+\\.js";
        Pattern p = Pattern.compile(reg);
        Matcher matcher = p.matcher(jsurl);
        if (matcher.find()) {
            String key = matcher.group(0);
            int num = Integer.parseInt(key.replaceAll("[^0-9]", ""));
            // String.replace rewrites every occurrence of the literal "_pN.js" text, not only the
            // occurrence the matcher found.
            jsurl = jsurl.replace("_p" + num + ".js", "_p" + nextpage + ".js");
        }
        return jsurl;
    }

    /**
     * Does the same rewrite using the current number plus one, so "list_p3.js" becomes
     * "list_p4.js".
     */
    public static String getNextPageUrl(String jsurl){
        int nextPage;
        String reg = "_p[0-9]+\\.js";
        Pattern p = Pattern.compile(reg);
        Matcher matcher = p.matcher(jsurl);
        if (matcher.find()) {
            String key = matcher.group(0);
            int num = Integer.parseInt(key.replaceAll("[^0-9]", ""));
            nextPage = num + 1;
            jsurl = jsurl.replace("_p" + num + ".js", "_p" + nextPage + ".js");
        }
        return jsurl;
    }

    /**
     * Always returns an array, which is empty if the first page fails; pages fetched before a
     * failure are kept.
     */
    public static final JSONArray getAllVideos(String jsurl){
        Logger.v("jsurl："+jsurl);
        String reg = "_p[0-9]+\\.js";
        Pattern p = Pattern.compile(reg);
        Matcher matcher = p.matcher(jsurl);
        if (matcher.find()) {
            String key = matcher.group(0);
            int num = Integer.parseInt(key.replaceAll("[^0-9]", ""));
            // Loading starts at page 1 whatever page jsurl names.
            jsurl = jsurl.replace("_p" + num + ".js", "_p" + "1" + ".js");
        }
        JSONArray allCates = new JSONArray();
        // Connect and socket timeouts are both 10 seconds, and the client is shut down in finally
        // even if parse throws.
        DefaultHttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
        try {
            parse(client,jsurl,allCates);
        } finally {
            client.getConnectionManager().shutdown();
        }
        return allCates;
    }

    // Collects the "cates" of this page and follows the next _pN.js page until "tail" is set
    private static final void parse(DefaultHttpClient client,String jsurl,JSONArray allCates ){
        HttpGet get = new HttpGet(jsurl);
        HttpResponse response = null;
        HttpEntity entity = null;
        // Starts true so that any failure before "tail" is read, including an exception or a null
        // stream, ends the page walk.
        boolean tail = true;
        try {
            response = client.execute(get);
            get.addHeader("Accept-Encoding", "identity");
            get.addHeader("Connection", "Keep-Alive");
            entity = response.getEntity();
            InputStream instream = entity.getContent();
            if (instream == null) {
                return;
            }
            byte[] bytes = new byte[4096];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int len = 0;
            while ((len = instream.read(bytes)) != -1) {
                bos.write(bytes, 0, len);
            }
            String respcontent = new String(bos.toByteArray(), "UTF-8");
            // Keeps the text from the first "{" to the last "}", so a wrapped reply such as
            // cb({"cates":[]}); yields {"cates":[]}. When there is no brace, substring throws and
            // the walk stops.
            String jsoncontent = respcontent.substring(respcontent.indexOf("{"), respcontent.lastIndexOf("}") + 1);
            JSONObject json = new JSONObject(jsoncontent);
            JSONArray cates = json.getJSONArray("cates");
            for (int i = 0; i < cates.length(); i++) {
                allCates.put(cates.optJSONObject(i));
            }
            // optBoolean gives false when "tail" is absent, so a page without it leads to fetching
            // the next page.
            tail = json.optBoolean("tail");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (entity != null) {
                try {
                    // Consuming the entity releases the connection so the shared client can run
                    // the next page request.
                    entity.consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Recurses once per page, so each further page adds a stack frame; a URL without "_pN.js"
        // ends the walk.
        if (!tail) {
            int nextpage;
            String reg = "_p[0-9]+\\.js";
            Pattern p = Pattern.compile(reg);
            Matcher matcher = p.matcher(jsurl);
            if (matcher.find()) {
                String key = matcher.group(0);
                int num = Integer.parseInt(key.replaceAll("[^0-9]", ""));
                nextpage = num + 1;
                String nextjsurl = jsurl.replace("_p" + num + ".js", "_p" + nextpage + ".js");
                parse(client,nextjsurl,allCates);
            }
        }
    }
}
