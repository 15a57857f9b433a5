/*
 * Static helpers for network I/O: a GET and a form-encoded POST through the Apache client that
 * read the whole response body into a string via generateString, a connectivity check over every
 * network the system reports, and a hand-built multipart POST that sends form fields plus one
 * file. The upload path also appends each response line to a text log in external storage through
 * appendLog. No state is kept between calls; each request creates and shuts down its own client or
 * connection. Errors are thrown to the caller, except in generateString and appendLog, which log
 * them and carry on.
 */
package com.prilavik.ebc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class InternetUtil {

    // -----------------------------------------------------------------------------------------------------------------
    //
    // Method Name : public static String getServer_Data(String URL)
    // Input Type : String --> URL
    // Returns the web data
    //
    // -----------------------------------------------------------------------------------------------------------------

    public static String getServer_Data(String URL) throws Exception {

        // A fresh client is made per call and its connection manager is shut down after reading,
        // so no connections are reused between calls.
        DefaultHttpClient client = new DefaultHttpClient();
        // new URI throws URISyntaxException for malformed input, which reaches the caller before
        // any network work starts.
        URI uri = new URI(URL);
        HttpGet method = new HttpGet(uri);
        HttpResponse res = client.execute(method);
        InputStream is = res.getEntity().getContent();

        // The body is decoded as UTF-8 whatever charset the response declares; if reading fails,
        // generateString returns "0" instead of throwing.
        String server_data = generateString(is);
        is.close();
        client.getConnectionManager().shutdown();

        Log.i("Response", server_data);
        Log.i("URL", URL);

        return server_data;
    }

    // Getting Data from Webserver (Address) along with parameters
    public static synchronized String getUrlData(String URL, String[] parameter, String[] parametervalue)
            throws Exception {

        // Being static synchronized, calls lock the InternetUtil class, so requests from several
        // threads run one after another.
        String websiteData = null;
        DefaultHttpClient client = new DefaultHttpClient();

        Log.i("URL", URL);
        HttpPost method = new HttpPost(URL);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // The loop runs over parametervalue, so parameter needs at least as many entries; a
        // shorter array throws ArrayIndexOutOfBoundsException and extra names are ignored.
        // Example: names {"cmd","uid"} with values {"check_uid","123"} give the body
        // cmd=check_uid&uid=123.
        for (int i = 0; i < parametervalue.length; i++) {
            list.add(new BasicNameValuePair(parameter[i], parametervalue[i]));
        }

        UrlEncodedFormEntity urldat = new UrlEncodedFormEntity(list);

        method.setEntity(urldat);
        HttpResponse res = client.execute(method);

        InputStream is = res.getEntity().getContent();

        websiteData = generateString(is);
        is.close();
        client.getConnectionManager().shutdown();

        Log.i("Response", websiteData);
        return websiteData;
    }

    /**
     * Reads the stream one character at a time into a StringBuffer until read returns -1, decoding
     * as UTF-8. Any exception while reading is logged and the string "0" is returned, so a failed
     * read looks the same as a body of "0". The stream is not closed here; the callers close it.
     */
    private static String generateString(InputStream stream) {

        try {
            StringBuffer sb = new StringBuffer();
            Reader reader = new InputStreamReader(stream, "UTF-8");

            int cur;

            while (true) {
                cur = reader.read();

                if (cur == -1)
                    break;
                sb.append((char) cur);

            }
            return sb.toString();

        } catch (Exception e) {
            Log.i("Exception", "In generateString() " + e.getMessage());
            e.printStackTrace();
        }

        return "0";
    }

    // -----------------------------------------------------------------------------------------------------------------
    //
    // Method Name : public static boolean haveNetworkConnection(Context mContext)
    // Input Type : Context --> mContext
    // Returns Boolean based upon Internet / Network Connectivity
    //
    // -----------------------------------------------------------------------------------------------------------------

    public static boolean haveNetworkConnection(Context mContext) {

        // One flag per network type name; they are ORed at the end, so the result is true when any
        // one of these types is connected.
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        boolean havemobile_mms = false;
        boolean havemobile_supl = false;
        boolean havemobile_dun = false;
        boolean havemobile_hipri = false;
        boolean haveBLUETOOTH_TETHER = false;
        boolean haveETHERNET = false;
        boolean havemobile_fota = false;
        boolean havemobile_ims = false;
        boolean havemobile_cbs = false;
        boolean havewifi_p2p = false;
        boolean havemobile2 = false;
        boolean havemobile2_mms = false;
        boolean havemobile2_supl = false;
        boolean havemobile2_dun = false;
        boolean havemobile2_hipri = false;
        boolean havemobile2_fota = false;
        boolean havemobile2_ims = false;
        boolean havemobile2_cbs = false;

        // getAllNetworkInfo lists the networks the system knows, connected or not; each entry is
        // matched case-insensitively by type name, e.g. a connected entry named "wifi" sets
        // haveConnectedWifi. Entries whose name matches none of the listed names are ignored even
        // when connected.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
            if (ni.getTypeName().equalsIgnoreCase("mobile_mms"))
                if (ni.isConnected())
                    havemobile_mms = true;
            if (ni.getTypeName().equalsIgnoreCase("mobile_supl"))
                if (ni.isConnected())
                    havemobile_supl = true;
            if (ni.getTypeName().equalsIgnoreCase("mobile_dun"))
                if (ni.isConnected())
                    havemobile_dun = true;
            if (ni.getTypeName().equalsIgnoreCase("mobile_hipri"))
                if (ni.isConnected())
                    havemobile_hipri = true;
            if (ni.getTypeName().equalsIgnoreCase("BLUETOOTH_TETHER"))
                if (ni.isConnected())
                    haveBLUETOOTH_TETHER = true;
            if (ni.getTypeName().equalsIgnoreCase("ETHERNET"))
                if (ni.isConnected())
                    haveETHERNET = true;
            if (ni.getTypeName().equalsIgnoreCase("mobile_fota"))
                if (ni.isConnected())
                    havemobile_fota = true;
            if (ni.getTypeName().equalsIgnoreCase("mobile_ims"))
                if (ni.isConnected())
                    havemobile_ims = true;
            if (ni.getTypeName().equalsIgnoreCase("mobile_cbs"))
                if (ni.isConnected())
                    havemobile_cbs = true;
            if (ni.getTypeName().equalsIgnoreCase("wifi_p2p"))
                if (ni.isConnected())
                    havewifi_p2p = true;
            if (ni.getTypeName().equalsIgnoreCase("mobile2"))
                if (ni.isConnected())
                    havemobile2 = true;
            if (ni.getTypeName().equalsIgnoreCase("mobile2_mms"))
                if (ni.isConnected())
                    havemobile2_mms = true;
            if (ni.getTypeName().equalsIgnoreCase("mobile2_supl"))
                if (ni.isConnected())
                    havemobile2_supl = true;
            if (ni.getTypeName().equalsIgnoreCase("mobile2_dun"))
                if (ni.isConnected())
                    havemobile2_dun = true;
            if (ni.getTypeName().equalsIgnoreCase("mobile2_hipri"))
                if (ni.isConnected())
                    havemobile2_hipri = true;
            if (ni.getTypeName().equalsIgnoreCase("mobile2_fota"))
                if (ni.isConnected())
                    havemobile2_fota = true;
            if (ni.getTypeName().equalsIgnoreCase("mobile2_ims"))
                if (ni.isConnected())
                    havemobile2_ims = true;
            if (ni.getTypeName().equalsIgnoreCase("mobile2_cbs"))
                if (ni.isConnected())
                    havemobile2_cbs = true;
        }
        // An empty array leaves every flag false, so the method returns false.
        return haveConnectedWifi || haveConnectedMobile || havemobile_mms || havemobile_supl
                || havemobile_dun || havemobile_hipri || haveBLUETOOTH_TETHER || haveETHERNET
                || havemobile_fota || havemobile_ims || havemobile_cbs || havewifi_p2p || havemobile2
                || havemobile2_mms || havemobile2_supl || havemobile2_dun || havemobile2_hipri
                || havemobile2_fota || havemobile2_ims || havemobile2_cbs;

    } // end of method haveNetworkConnection()


    /**
     * Sends a multipart/form-data POST to a fixed server address: one part per name=value pair in
     * parameters, then the file at pathToOurFile as a part named "signature". Returns the last
     * line of the response body, or null if the body has no lines; any failure is logged and
     * rethrown.
     */
    public static String upload(Context mContext, String pathToOurFile, String parameters) throws Exception {
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        DataInputStream inputStream = null;

       String response = null;

        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // Each part starts with "--" plus boundary plus CRLF and the body ends with "--" plus
        // boundary plus "--" plus CRLF; the header set below must name the same boundary or the
        // server cannot split the parts.
        String boundary = "*****";

        int bytesRead, bytesAvailable, bufferSize;

        byte[] buffer;

        // Each read is capped at 1 MiB (1,048,576 bytes), so a larger file is sent in several
        // chunks.
        int maxBufferSize = 1024 * 1024;

        try {
            // the parameters go as form fields in the body over HTTPS, kept out of the URL
            String urlServer = "https://api-server.example/adhaar_demo/aadhar_webapi.php";
            // Opening the file first means a missing path throws FileNotFoundException before any
            // connection is opened.
            FileInputStream fileInputStream = new FileInputStream(new File(pathToOurFile));

            URL url = new URL(urlServer);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            // setDoOutput(true) lets the POST carry a body; it has to be set before
            // getOutputStream is called.
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Connection", "Keep-Alive");

            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            outputStream = new DataOutputStream(connection.getOutputStream());
            // parameters is in query-string form: split on "&", then each field at its first "="
            // only, so a value may contain "=". Example: "cmd=save&name=A%20B" gives a part cmd
            // with body save and a part name with body A B, since each value is URL-decoded and
            // written as UTF-8 bytes. A field with no "=", including an empty parameters string,
            // leaves pair with one element, and pair[1] throws ArrayIndexOutOfBoundsException.
            for (String field : parameters.split("&")) {
                String[] pair = field.split("=", 2);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                // writeBytes keeps only the low byte of each char, so field names are sent
                // correctly only when they are ASCII.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + pair[0] + "\"" + lineEnd + lineEnd);
                outputStream.write(URLDecoder.decode(pair[1], "UTF-8").getBytes("UTF-8"));
                outputStream.writeBytes(lineEnd);
            }
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            // The filename attribute carries the path exactly as given, not just the file name;
            // the blank line written next separates this part's headers from the raw file bytes.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"signature\";filename=\""
                    + pathToOurFile + "\"" + lineEnd);

            outputStream.writeBytes(lineEnd);

            // Chunk size comes from available(), an estimate of bytes readable without blocking;
            // the loop stops as soon as read returns 0 or -1. The buffer is allocated once, with
            // the first chunk size.
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];

            bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);

                bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            }

            // This CRLF ends the file part; the closing boundary after it carries the extra
            // trailing "--".
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            Log.i("Path",pathToOurFile);
            Log.i("Parameters",parameters);
            // getResponseMessage completes the request and reads the status reason phrase, so the
            // whole body must be written before this call.
            String serverResponseMessage = connection.getResponseMessage();

            Log.i("Response",serverResponseMessage);

            System.out.println(serverResponseMessage);

            // getInputStream throws IOException for an error status, which the catch below logs
            // and rethrows.
            inputStream = new DataInputStream(connection.getInputStream());
            String str;
            // response is overwritten on every line, so only the last line is returned; each line
            // is also appended to the log file with a heading and the URL.
            while ((str = inputStream.readLine()) != null) {
                response = str;
                appendLog(("\n\n" + "Upload File" + "\n\n"));
                appendLog("URL :- " + urlServer + "\n");
                appendLog("RESPONSE :- " + str + "\n");
                System.out.println(str);
                Log.i("File Upload",str);
            }
            inputStream.close();
            fileInputStream.close();
            outputStream.flush();
            outputStream.close();

        } catch (Exception ex) {
            Log.e("Error in uploading singature image", ex.toString());
            ex.printStackTrace();
            // Rethrowing after logging hands the original exception to the caller.
            throw ex;
        }
        return response;

    }
    /**
     * Appends text plus a line separator to log_aadharupload.txt at the root of external storage,
     * creating the file if it is absent. Each call opens and closes its own writer, and IO
     * failures are printed and swallowed, so a logging error never interrupts an upload.
     */
    public static void appendLog(String text) {
        File logFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/log_aadharupload.txt");
        // If createNewFile fails, the FileWriter below tries to open the file again and its own
        // IOException is caught separately.
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            // newLine adds the platform line separator, so every entry ends with a line break even
            // when text already ends in one.
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
