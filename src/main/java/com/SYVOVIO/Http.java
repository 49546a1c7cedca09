/*
 * Downloads a URL with a GET request and returns the whole body as a single string.
 */
package com.SYVOVIO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {
    public String read(String strURL) throws IOException{
        String data = "";
        InputStream is = null;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(strURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            is = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while( (line = br.readLine()) != null){
                // readLine strips line breaks and none are put back, so a two-line body "a" and
                // "b" comes back as "ab".
                sb.append(line);
            }
            data  = sb.toString();
            br.close();
        } catch (Exception e) {
        } 
        finally {
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Any failure while connecting or reading is caught and ignored, so the caller gets an
        // empty string; only an IOException from closing the stream in finally escapes.
        return data;
    }
}
