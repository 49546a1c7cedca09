/*
 * Opens a connection to a URL using the default GET method, reads the whole response body line by
 * line, and returns it as one string.
 */
package com.SYVOVIO.domain;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonRequest
{
    public static String request(String url) throws Exception
    {
        URL objURL = new URL(url);
        HttpURLConnection objConn = (HttpURLConnection)objURL.openConnection();
        try (BufferedInputStream in = new BufferedInputStream(objConn.getInputStream());
             BufferedReader streamReader = new BufferedReader(new InputStreamReader(in)))
        {
            StringBuilder responseStrBuilder = new StringBuilder();

            String inputStr;
            // readLine drops line terminators and they are not added back, so a multi-line body
            // comes back joined without newlines.
            while ((inputStr = streamReader.readLine()) != null)
            {
                responseStrBuilder.append(inputStr);
            }

            return responseStrBuilder.toString();
        }
        finally
        {
            // Runs whether reading succeeds or throws; for HTTP error statuses getInputStream
            // throws an IOException, which reaches the caller after this disconnect.
            objConn.disconnect();
        }
    }
}
