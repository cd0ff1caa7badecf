/*
 * Sends signed REST requests to a list of base URLs and turns each response body into a
 * JSONObject, over HTTPS that trusts either a keystore file or an embedded PEM bundle. Each public
 * verb method builds a connection through initConnection and then runs it either on the calling
 * thread or on a shared pool through HttpWorker, whose onPostExecute hands the result to the
 * callback. Any request that yields no JSON calls tryNextBaseUrl, which moves curUrlIndex to the
 * next base URL. After IDX_RETRY_INTERVAL, initConnection sends one request back to the first URL.
 * Connection setup such as method, body length and output flag must be done before the body is
 * written or the response is read.
 */
package com.android.serversdk;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps its own base-URL rotation state and TLS context, but all instances share the
 * static thread pool for async calls.
 */
public class RestClient
{
    // in seconds
    private static final long IDX_RETRY_INTERVAL = 300;

    /**
     * Static, so at most 20 async requests run at once across every RestClient; further tasks wait
     * in the pool's queue.
     */
    private static ExecutorService exec = Executors.newFixedThreadPool(20);

    private String TAG = "SDKRestClient";
    private boolean debugEnable = false;

    private String hostHeader = null;
    /**
     * Must hold at least one URL: tryNextBaseUrl takes the length as a modulus and initConnection
     * indexes it directly.
     */
    private String[] restBaseUrl;
    /**
     * Volatile because initConnection reads and resets it without the lock while tryNextBaseUrl
     * updates it under the lock, possibly from pool threads.
     */
    private volatile int curUrlIndex = 0;    // index to next url should use
    private volatile long lastRetryTime = 0; // in second, last time try url[0]

    /**
     * Stays null only if construction throws, in which case no instance exists; initConnection
     * still checks it before applying the socket factory.
     */
    private SSLContext context = null;

    /**
     * certFile must be non-null; an empty string selects the embedded certificates instead of a
     * keystore file.
     */
    public RestClient(String certFile, String host, String[] baseUrl) throws Exception
    {
        restBaseUrl = baseUrl;
        curUrlIndex = 0;
        hostHeader = host;

        // A keystore file replaces the embedded certificates entirely, so only the entries in that
        // file are trusted for HTTPS.
        if (!certFile.equals("")) {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream fs = null;

            try {
                fs = new FileInputStream(certFile);
                ks.load(fs, "changeit".toCharArray());
            }
            finally {
                // The file is closed even when load throws, and the exception then propagates out
                // of the constructor.
                if (fs != null) {
                    fs.close();
                }
            }

            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising from this keystore means server chains are checked against its entries
            // only, not the platform's default trust store.
            tmf.init(ks);

            SSLContext newSc = SSLContext.getInstance("TLS");
            newSc.init(null, tmf.getTrustManagers(), null);
            context = newSc;
        } else {
            // Without a keystore file, trust is built from the PEM text below.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            String certStr = "-----BEGIN CERTIFICATE-----\nMIIFnDCCA4SgAwIBAgIQb0v3qzJW+/GdySSgFZe9ozANBgkqhkiG9w0BAQsFADBVMQswCQYDVQQGEwJDTjEaMBgGA1UEChMRV29TaWduIENBIExpbWl0ZWQxKjAoBgNVBAMTIUNlcnRpZmljYXRpb24gQXV0aG9yaXR5IG9mIFdvU2lnbjAeFw0xNDA0MDkwMTAwMDVaFw0yOTA0MDkwMTAwMDVaMEcxCzAJBgNVBAYTAkNOMRowGAYDVQQKExFXb1NpZ24gQ0EgTGltaXRlZDEcMBoGA1UEAxMTMzYwIE9WIFNlcnZlciBDQSBHMjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBANmQaPRSQduXjDl0xJUssW+Ni5Vi+APSRoZAnpxq5ynmRt8RmO1cc2lTRtJesDHRoW6LI0e+IVrVZA87Jz7hWE0Mrqd34ZUfRCRF2f1iXDAuXwjmVsqDQI5svdZ2OcIqeMVQdobCmlrTolItqU7JkCWIbi00pyjOFHSQqCNurxTOWlnE2MqDSHKYNH0rFjmVfhv6rmNkQSVGrVL5cyUwh6BnCvGK4rtzdE3p0Svt3AqGpfnoKsjqVRLdFlnNKxGJ5PxguAnlpm52gM+Q33HffEDC3IM12grf44sDw8o4ch+s8boeAg57xmypLT0GtV5Fo4ywDPTaC0HZdYDeSL6ZxQsCAwEAAaOCAXQwggFwMA4GA1UdDwEB/wQEAwIBBjAdBgNVHSUEFjAUBggrBgEFBQcDAgYIKwYBBQUHAwEwEgYDVR0TAQH/BAgwBgEB/wIBADAwBgNVHR8EKTAnMCWgI6Ahhh9odHRwOi8vY3JsczEud29zaWduLmNvbS9jYTEuY3JsMHEGCCsGAQUFBwEBBGUwYzAnBggrBgEFBQcwAYYbaHR0cDovL29jc3AxLndvc2lnbi5jb20vY2ExMDgGCCsGAQUFBzAChixodHRwOi8vYWlhMS53b3NpZ24uY29tL2NhMWcyLXNlcnZlcjMtMzYwLmNlcjAdBgNVHQ4EFgQU1Jbow8qIkOTO/3u46eMjAQsvLxcwHwYDVR0jBBgwFoAU4WbPDtHxs0u3BiAU/ocS1fb++z4wRgYDVR0gBD8wPTA7BgwrBgEEAYKbUQYDAgMwKzApBggrBgEFBQcCARYdaHR0cDovL3d3dy53b3NpZ24uY29tL3BvbGljeS8wDQYJKoZIhvcNAQELBQADggIBAKjXLkz+pf/73KGDnaOvZZmT6mISjI0IUFSrlEnHMBFbopf6gfjC0jdJA8M9rfjPa0REn8qt0SJdvHRIE24DIw9xyxtN9SXljEUp5pYRzdl1XA5fvKTPwoiNzRXxL6CSU1YF6idVw2MTWu9VyrQqYUpZ7t/mS0HdEb1fHU1rZtHbe3kTcbkwXobdQB0TUE0p2p5Kvtvapc6xt4YuiU8QnSXfFZDzCY4o8bExGUwsNdOoBLbLc3608d+sDocFgPODKBECxSe0RU5tAVFItVRF8iYKS0D3gZOdm6TBLFHFXbWhHFb4zW50KrguQzB4VniukRGaDDFjMgbS2CC40xkYjiV8wpUoTK2zGEOqlgzyJs7KHacnrjM4B6ByRfZHuy13NFUh+cGlnjRkmRC9h4my3U3BQdVtvZngSONgg69ol4LYyXrHDPLnm1KSAWDWMXcuk2qYzgj5E8rdErU1+ZZPrNBh3AQQbk37QL0x2pPOhTtrxkIR69homUTUz1FGSnsJxbT3ioADPd7hGQwNJ0wcVQdsJsxEHgsRLMrDpiCXE+mgcad9GPdNvysCE7Bz8x76DUM2e9QReUQpq6kyd3qV3BGpg7StKLHLvM3GZKI9rZzgvdyy7tMQSffyLkx4eoo3+RX5+Y2RJvjcW1p8qhyMSKpGNR1bDHWvXMRQjLeaijfL\n-----END CERTIFICATE-----\n-----BEGIN CERTIFICATE-----\nMIIGXDCCBESgAwIBAgIHGcKFMOk7NjANBgkqhkiG9w0BAQsFADB9MQswCQYDVQQGEwJJTDEWMBQGA1UEChMNU3RhcnRDb20gTHRkLjErMCkGA1UECxMiU2VjdXJlIERpZ2l0YWwgQ2VydGlmaWNhdGUgU2lnbmluZzEpMCcGA1UEAxMgU3RhcnRDb20gQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkwHhcNMDYwOTE3MjI0NjM2WhcNMTkxMjMxMjM1OTU5WjBVMQswCQYDVQQGEwJDTjEaMBgGA1UEChMRV29TaWduIENBIExpbWl0ZWQxKjAoBgNVBAMTIUNlcnRpZmljYXRpb24gQXV0aG9yaXR5IG9mIFdvU2lnbjCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIBAL3Kjay4kRVWl3trXHrC3mvZobDDECP6p6GyzDH6PtmmKW8WPeBr+LhAX9s5qAB6i6BNVH3CInj8jgm4qIXXzJWXS3TYnn7wAOQOia5JKEQaEJkyDyWIU6QNsw8SCBYLA3EnHH/h29L9Z2jEBV0KDl1w19iXoLxTQZqRjfSeNmZ6flbBkF/msWggNqSMJCwsRwtZdmYwtb7e7Y/4ndO7ATDm8vMO4CySgPOF+SiKtFQumu33dvwVaBbrSmzrLhKP1M/+DMdcHQt+BTK+XrAJKkLVyU6Qs1kNu3p+zdUIWrR/2BxpEfknD3sGr1SDGHvh3VR6UWhud/zGv1JKZkahsmcau6NPd6C+Xf/8VgtDcneQyp758jn1Dan06tfnsxAvMEI3IcwwcMmGmA/MWE2Du33lGqU3jbasMpcAOmNxJB6eN8T/dNQ3wOL+iEZgEd0IP1A2q7h6pJViam6wymohWmnz8/sdcDmV86dupoGJoYjFO3HKo1Lug7v9oHf05G/nQtttSpmKNEi8F9zkgAgitvIxwD8EPuufIHnWuAZkZAIx16nNUvuERWkJACrcVYvEBkZLwEodCVs5KP2pq84A+S5ISybmMEylWMq0RIJP55EeM8Owk/8R/IHSyh9xKd12T5Ilrx2Btw8vjMMGzC8no0rkDpm6fB5FH3+qGUWW/fw9AgMBAAGjggEHMIIBAzASBgNVHRMBAf8ECDAGAQH/AgECMA4GA1UdDwEB/wQEAwIBBjAdBgNVHQ4EFgQU4WbPDtHxs0u3BiAU/ocS1fb++z4wHwYDVR0jBBgwFoAUTgvvGqRAW6UXaYcwyjRoQ9BBrvIwaQYIKwYBBQUHAQEEXTBbMCcGCCsGAQUFBzABhhtodHRwOi8vb2NzcC5zdGFydHNzbC5jb20vY2EwMAYIKwYBBQUHMAKGJGh0dHA6Ly9haWEuc3RhcnRzc2wuY29tL2NlcnRzL2NhLmNydDAyBgNVHR8EKzApMCegJaAjhiFodHRwOi8vY3JsLnN0YXJ0c3NsLmNvbS9zZnNjYS5jcmwwDQYJKoZIhvcNAQELBQADggIBALZt+HD74g1MmLMHSRX1BMRsysr1aKAI/hJtnAQGya2akVI+eMRc7p9UHe7j8V4wyUnhOeCmnTZsV/rmNE9V6IeoLN0F8VgSkejKzih4j98HhQGl3EWWBdSAsisFmsuapYvgOmfmc0e+Sv0nsYjv5srPjQ4mn/pfV3itbf6umzUIscO6wQBKS30Uvffx01UYrNAzcIhtxAlxFKYrT4iB5wsAN6kVfX7XAZY/L697Yq4KSr9LOS41EIv+BDnkPDoMCVZAOrX0wmgMtflSze6d+Jj8eOdYR48cc1hpM6v/3d+OJAF3mBk6sGZ5vOEIow5PwQSz8wHI69NZHDXSkx5wZYJ/28/7yJkSYMNEbzqAS9e+IaoUemTL3TdDRVsyLkXw2VkfaxjwfOlVNhlhX7V98Y29iOR1S5jdJ7DkhEQqYYRXBYIRH6o1WPMgDq9Z7/pVcnINJtCbU0mszjcuZWH/9uwb6vbxptPRtXu+NfQiwbyNAb1oXoMNL+zW2mMMJ9FUPuSo085LMriRlP/7W0ktdRiounGaO67ZwKlPh5Hti3trIJiJOYNPgMRpzBfJyE6+5KmlgXZwBgQyzYNl9Lx9PhO80uhvY6q1O9qNhjKCeJ3ZzP+/V2R07Sg9RGIVYUv3lLANKmcc8MubpZK/+EFawT1g7Z+7uG2bzqlqFj9+6gbx\n-----END CERTIFICATE-----";
            InputStream caInput = new ByteArrayInputStream(certStr.getBytes());

            Certificate qiku_ca = null;

            try {
                // generateCertificate parses the PEM text and returns a single Certificate object,
                // which becomes the only trusted entry.
                qiku_ca = cf.generateCertificate(caInput);
            }
            finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty in-memory keystore; setCertificateEntry would
            // fail on a keystore that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("QIKU Cloud CA", qiku_ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext newSc = SSLContext.getInstance("TLS");
            newSc.init(null, tmf.getTrustManagers(), null);
            context = newSc;
        }
    }

    /**
     * Synchronized so that concurrent failures from sync callers and pool threads each advance the
     * index exactly once.
     */
    private synchronized void tryNextBaseUrl()
    {
        // Only leaving index 0 starts the retry timer; moving between later URLs keeps the
        // original stamp so the return to index 0 is measured from the first failure.
        if (curUrlIndex == 0) {
            // the time to rotate back to url[0] is start.
            lastRetryTime = System.currentTimeMillis() >> 10; // A cheap way to convert from millisecond to second.
        }

        // With three URLs the index goes 0 to 1, 1 to 2, then 2 back to 0. It advances from the
        // current index, whichever URL the failed request actually used.
        curUrlIndex = (curUrlIndex + 1) % restBaseUrl.length;
    }

    public void setDebugTag(String tag)
    {
        TAG = tag;
    }

    public void enableDebug(boolean enable)
    {
        debugEnable = enable;
    }

    /**
     * Produces lowercase hex, two characters per byte, so a 20-byte digest becomes 40 characters.
     */
    private String byteArrayToHexString(byte[] b)
    {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < b.length; ++i) {
            // Masking with 0xFF turns a negative byte into 0..255 (byte -1 becomes 255, "ff").
            // Values below 16 get a leading zero, so byte 5 becomes "05" rather than "5".
            if((0x00FF & b[i]) < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(0x00FF & b[i]));
        }
        return sb.toString();
    }

    /**
     * Signs the query string with HMAC-SHA1 and returns it hex-encoded; initConnection appends the
     * result as the sign parameter.
     */
    private String calcHmac(String param) throws Exception
    {
        String key = "HMAC_KEY_PLACEHOLDER";
        byte[] keyBytes = key.getBytes();
        // Throws if HmacSHA1 is unavailable; initConnection catches that and abandons the request.
        Mac mac = Mac.getInstance("HmacSHA1");
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, mac.getAlgorithm());
        mac.init(signingKey);
        byte[] timestampBytes = mac.doFinal(param.getBytes());
        return byteArrayToHexString(timestampBytes);
    }

    /**
     * Builds base URL plus path plus encoded query plus signature, opens the connection and
     * applies TLS, timeouts and headers. Returns null when signing, URL parsing or opening fails,
     * and in those cases no URL rotation happens.
     */
    private HttpURLConnection initConnection(String url, Map<String, String> params)
    {
        // Works on a local copy so the URL built below uses one consistent index even if another
        // thread rotates curUrlIndex meanwhile.
        int index = curUrlIndex;
        // Shifting right by 10 divides by 1024, so the 300-unit interval is about 307 real
        // seconds.
        long now = System.currentTimeMillis() >> 10;

        // After the interval a request probes url[0], and later requests follow it there. A failed
        // probe then rotates on from url[0]. Restamping first means only about one probe per
        // interval.
        if (index > 0 && now >= lastRetryTime + IDX_RETRY_INTERVAL) {
            // reset timer before try.
            lastRetryTime = now;
            index = curUrlIndex = 0;
        }

        URL u = null;
        StringBuilder builder = new StringBuilder(restBaseUrl[index]);

        if (!restBaseUrl[index].endsWith("/")) {
            builder.append("/");
        }

        builder.append(url);

        int urlLen = 0;
        String sign = null;
        String encodedValue = null;
        int signStart = -1;

        if (params != null) {
            boolean isFirst = true;

            // The parameters are signed in the Map's iteration order, so the server must see them
            // in that same order for the signature to match.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!isFirst) {
                    builder.append("&");
                } else {
                    builder.append("?");

                    // Marks the first character after "?", so the signed text covers only the
                    // key=value pairs, not the path.
                    signStart = builder.length();
                    isFirst = false;
                }

                builder.append(entry.getKey());
                builder.append("=");

                try {
                    // Only values are percent-encoded; keys are appended as given.
                    encodedValue = URLEncoder.encode(entry.getValue(),"UTF-8");

                    builder.append(encodedValue);
                } catch (UnsupportedEncodingException e) {
                    // On this failure the pair stays as "key=" with an empty value, and that empty
                    // value is what gets signed.
                    Log.i(TAG, "UrlEncode param to UTF-8 Failed");
                }
            }

            urlLen = builder.length();

            // An empty or null map never sets signStart, so such URLs carry neither "?" nor a sign
            // parameter.
            if (signStart >= 0) {
                try {
                    // Example: for params a=1 and b=x y the signed text is "a=1&b=x+y". The URL
                    // then ends "?a=1&b=x+y&sign=" followed by 40 hex digits.
                    sign = calcHmac(builder.substring(signStart, urlLen));
                } catch (Exception e) {
                    Log.i(TAG, "Calc Url Sign Failed: " + builder);
                    return null;
                }

                builder.append("&sign=");
                builder.append(sign);
            }
        }

        HttpURLConnection con = null;

        boolean ok = true;

        try {
            u = new URL(builder.toString());
            con = (HttpURLConnection) u.openConnection();
        } catch (MalformedURLException e) {
            ok = false;
            Log.i(TAG, "Malformed URL " +  builder);
        } catch (IOException e) {
            ok = false;
            Log.i(TAG, "Open Connection failed " + builder);
        }

        if (!ok) {
            return null;
        }

        // The custom trust is applied only to HTTPS URLs; plain HTTP base URLs connect without it.
        if (con instanceof HttpsURLConnection && context != null) {
            ((HttpsURLConnection)con).setSSLSocketFactory(context.getSocketFactory());
        }

        // Asks the server to close the socket after the response, so each request opens a fresh
        // connection.
        con.setRequestProperty("Connection", "Close");
        // Reads time out after 10 seconds and connects after 15. The resulting IOException
        // surfaces in the read or write helpers as a null result.
        con.setReadTimeout(10000);
        con.setConnectTimeout(15000);
        con.setDoInput(true);

        // Because gzip is requested explicitly here, internalReadResponse checks Content-Encoding
        // and decompresses itself.
        con.setRequestProperty("Accept-Encoding", "gzip");
        con.setRequestProperty("Accept-Charset", "utf-8");
        con.setRequestProperty("Accept", "application/json,text/plain;q=0.8");

        if (hostHeader != null) {
            con.setRequestProperty("Host", hostHeader);
        }

        return con;
    }

    /**
     * Returns the whole body as one string, or null on any failure, including an error status,
     * where getInputStream throws. It always disconnects the connection, so each connection can be
     * read only once.
     */
    private String internalReadResponse(HttpURLConnection con)
    {
        StringBuilder builder = new StringBuilder();
        BufferedInputStream is = null;
        String ret = null;

        try {
            String encode = con.getHeaderField("Content-Encoding");

            // Only an exact, case-sensitive "gzip" value triggers decompression; any other
            // encoding is read as raw bytes.
            if (encode != null && encode.equals("gzip")) {
                is = new BufferedInputStream(new GZIPInputStream(con.getInputStream()));
            } else {
                is = new BufferedInputStream(con.getInputStream());
            }

            // The reader uses the platform default charset, not the charset the server declares.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;

            // readLine drops line terminators, so a multi-line body is joined without newlines;
            // JSON parsing is unaffected.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            ret = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Error read InputStream");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    Log.i(TAG, "Error Closing InputStream");
                }
            }

            con.disconnect();
        }

        return ret;
    }

    /**
     * GET needs no body, so this only reads the response and optionally logs it.
     */
    private String internalGet(HttpURLConnection con)
    {
        String ret = internalReadResponse(con);

        if (debugEnable) {
            Log.i(TAG, "Get Reponse: " + ret);
        }

        return ret;
    }

    /**
     * Like internalGet; the DELETE method was set by the caller before this runs.
     */
    private String internalDelete(HttpURLConnection con)
    {
        String ret = internalReadResponse(con);

        if (debugEnable) {
            Log.i(TAG, "Delete Reponse: " + ret);
        }

        return ret;
    }

    /**
     * Writing the body triggers the actual connection and sends the PUT, so method and length must
     * already be set. A write failure disconnects and returns null without reading any response.
     */
    private String internalPut(HttpURLConnection con, String data)
    {
        DataOutputStream os = null;
        boolean ok = true;

        try {
            // The body is written as UTF-8, so the count matches the UTF-8 length given to
            // setFixedLengthStreamingMode.
            os = new DataOutputStream(con.getOutputStream());
            os.write(data.getBytes(Charset.forName("UTF-8")));
            os.flush();
        } catch (Exception e) {
            Log.i(TAG, "Put Data To Server Failed");
            ok = false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.i(TAG, "Error Closing OutputStream");
                }
            }
        }

        // The response is not read after a failed write, and the null result makes the caller
        // rotate the base URL.
        if (!ok) {
            con.disconnect();
            return null;
        }

        String ret = internalReadResponse(con);

        if (debugEnable) {
            Log.i(TAG, "Put Reponse: " + ret);
        }

        return ret;
    }

    /**
     * Same flow as internalPut but for POST: write the UTF-8 body, close the stream, then read the
     * response.
     */
    private String internalPost(HttpURLConnection con, String data)
    {
        DataOutputStream os = null;
        boolean ok = true;

        try {
            os = new DataOutputStream(con.getOutputStream());
            os.write(data.getBytes(Charset.forName("UTF-8")));
            os.flush();
        } catch (Exception e) {
            Log.i(TAG, "Post Data To Server Failed");
            ok = false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.i(TAG, "Error Closing OutputStream");
                }
            }
        }

        if (!ok) {
            con.disconnect();
            return null;
        }

        String ret = internalReadResponse(con);

        if (debugEnable) {
            Log.i(TAG, "Post Reponse: " + ret);
        }

        return ret;
    }

    /**
     * Synchronous when cb is null: returns the parsed JSON or null. With a callback it returns
     * null at once, and cb later gets the result on the main thread.
     */
    public JSONObject Get(String url, Map<String, String> params, RestClientResponseCallback cb)
    {
        // A null connection returns null without calling cb and without rotating the URL.
        HttpURLConnection con = initConnection(url, params);

        if (con == null) {
            return null;
        }

        // The callback is not invoked if the pool rejects the task, because only a log line
        // follows the catch.
        if (cb != null) {
            // need async
            if (debugEnable) {
                Log.i(TAG, "Get Url Async: " + con.getURL().toString());
            }

            AsyncHandler handler = new AsyncHandler(cb, con, null);

            try {
                (new HttpWorker()).executeOnExecutor(exec, handler);
            } catch (IllegalStateException e) {
                Log.i(TAG, "Execute HttpWorker On Thread Pool Failed");
            }

            return null;
        }

        if (debugEnable) {
            Log.i(TAG, "Get Url Sync: " + con.getURL().toString());
        }

        String data = internalGet(con);
        JSONObject json = null;

        if (data != null) {
            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
                Log.i(TAG, "Parse Response To Json Failed: " + data);
            }
        }

        // A failed read or a body that is not a JSON object both count as failure and move to the
        // next base URL.
        if (null == json) {
            tryNextBaseUrl();
        }

        return json;
    }

    /**
     * params must be non-null, since its JSON text is the request body. The query and signature
     * logic is skipped, so POST URLs carry no sign parameter.
     */
    public JSONObject Post(String url, JSONObject params, RestClientResponseCallback cb)
    {
        // null param for params, leave the initconnection only take care of get param.
        HttpURLConnection con = initConnection(url, null);

        if (con == null) {
            return null;
        }

        try {
            con.setRequestMethod("POST");
        } catch (ProtocolException e) {
            Log.i(TAG, "Set Connection Method To DELETE Failed");
        }

        // The body is the compact JSON text of params.
        String data = params.toString();

        // The length is the UTF-8 byte count, not the character count: a body containing "é"
        // counts that character as 2 bytes. internalPost writes exactly these bytes.
        con.setFixedLengthStreamingMode(data.getBytes(Charset.forName("UTF-8")).length);
        con.setRequestProperty("Content-Type", "application/json");
        // These settings must precede getOutputStream in internalPost, because HttpURLConnection
        // rejects changes once connected.
        con.setDoOutput(true);

        if (cb != null) {
            // need async
            if (debugEnable) {
                Log.i(TAG, "Post Url Async: " + con.getURL().toString());
            }

            // The body text travels to the worker in the handler, and the worker later replaces it
            // with the response.
            AsyncHandler handler = new AsyncHandler(cb, con, data);

            try {
                (new HttpWorker()).executeOnExecutor(exec, handler);
            } catch (IllegalStateException e) {
                Log.i(TAG, "Execute HttpWorker On Thread Pool Failed");
            }

            return null;
        }

        if (debugEnable) {
            Log.i(TAG, "Post Url Sync: " + con.getURL().toString());
        }

        data = internalPost(con, data);
        JSONObject json = null;

        if (data != null) {
            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
                Log.i(TAG, "Parse Response To Json Failed: " + data);
            }
        }

        if (null == json) {
            tryNextBaseUrl();
        }

        return json;
    }

    /**
     * Mirrors Post with method PUT: unsigned URL, fixed-length UTF-8 JSON body, sync or async
     * depending on cb.
     */
    public JSONObject Put(String url, JSONObject params, RestClientResponseCallback cb)
    {
        // null param for params, leave the initconnection only take care of get param.
        HttpURLConnection con = initConnection(url, null);

        if (con == null) {
            return null;
        }

        try {
            con.setRequestMethod("PUT");
        } catch (ProtocolException e) {
            Log.i(TAG, "Set Connection Method To DELETE Failed");
        }

        String data = params.toString();

        con.setFixedLengthStreamingMode(data.getBytes(Charset.forName("UTF-8")).length);
        con.setRequestProperty("Content-Type", "application/json");
        con.setDoOutput(true);

        if (cb != null) {
            // need async
            if (debugEnable) {
                Log.i(TAG, "Put Url Async: " + con.getURL().toString());
            }

            AsyncHandler handler = new AsyncHandler(cb, con, data);

            try {
                (new HttpWorker()).executeOnExecutor(exec, handler);
            } catch (IllegalStateException e) {
                Log.i(TAG, "Execute HttpWorker On Thread Pool Failed");
            }

            return null;
        }

        if (debugEnable) {
            Log.i(TAG, "Put Url Sync: " + con.getURL().toString());
        }

        data = internalPut(con, data);
        JSONObject json = null;

        if (data != null) {
            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
                Log.i(TAG, "Parse Response To Json Failed: " + data);
            }
        }

        if (null == json) {
            tryNextBaseUrl();
        }

        return json;
    }

    /**
     * Mirrors Get for DELETE: parameters are encoded and signed into the query string and no body
     * is sent.
     */
    public JSONObject Delete(String url, Map<String, String> params, RestClientResponseCallback cb)
    {
        HttpURLConnection con = initConnection(url, params);

        if (con == null) {
            return null;
        }

        try {
            con.setRequestMethod("DELETE");
        } catch (ProtocolException e) {
            Log.i(TAG, "Set Connection Method To DELETE Failed");
        }

        // The handler is built before the async check, so the sync path creates it too without
        // using it.
        AsyncHandler handler = new AsyncHandler(cb, con, null);

        if (cb != null) {
            // need async
            if (debugEnable) {
                Log.i(TAG, "Delete Url Async: " + con.getURL().toString());
            }

            try {
                (new HttpWorker()).executeOnExecutor(exec, handler);
            } catch (IllegalStateException e) {
                Log.i(TAG, "Execute HttpWorker On Thread Pool Failed");
            }

            return null;
        }

        if (debugEnable) {
            Log.i(TAG, "Delete Url Sync: " + con.getURL().toString());
        }

        String data = internalDelete(con);
        JSONObject json = null;

        if (data != null) {
            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
                Log.i(TAG, "Parse Response To Json Failed: " + data);
            }
        }

        if (null == json) {
            tryNextBaseUrl();
        }

        return json;
    }

    /**
     * Runs one request off the calling thread and delivers the parsed result to the callback from
     * onPostExecute.
     */
    class HttpWorker extends AsyncTask<AsyncHandler, Integer, AsyncHandler>
    {
        @Override
        protected AsyncHandler doInBackground(AsyncHandler... params)
        {
            // Only the first handler is processed; callers always pass exactly one.
            if (params.length > 0)
            {
                AsyncHandler h = params[0];
                // The stored request method selects the helper; a connection with no explicit
                // method reports "GET".
                String method = h.con.getRequestMethod();
                String ret = null;

                // A method outside these four leaves ret null, which onPostExecute treats as a
                // failure.
                if (method.equals("GET")) {
                    ret = internalGet(h.con);
                } else if (method.equals("PUT")) {
                    ret = internalPut(h.con, h.dataOut);
                } else if (method.equals("POST")) {
                    ret = internalPost(h.con, h.dataOut);
                } else if (method.equals("DELETE")) {
                    ret = internalDelete(h.con);
                }

                // the response replaces the request body
                h.dataOut = ret;

                return h;
            }

            return null;
        }

        /**
         * Parses the response and applies the same failure handling as the sync paths, so async
         * failures also rotate the base URL.
         */
        @Override
        protected void onPostExecute(AsyncHandler result)
        {
            // runs on the main thread
            if (result != null) {
                JSONObject json = null;

                if (result.dataOut != null) {
                    try {
                        json = new JSONObject(result.dataOut);
                    } catch (JSONException e) {
                        Log.i(TAG, "Parse Response To Json Failed: " + result.dataOut);
                    }
                }

                // tryNextBaseUrl is synchronized, so this main-thread call does not conflict with
                // pool threads rotating at the same moment.
                if (null == json) {
                    tryNextBaseUrl();
                }

                // The callback receives null for any failure, so callers must check the JSON
                // before using it.
                result.cb.resHandler(json);
            } else {
                Log.i(TAG, "Null Result Input");
            }
        }
    }
}
