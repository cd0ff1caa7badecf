/*
 * Handles http and https strings by opening a URL connection and returning its input stream
 * undecoded in a FetchResult, leaving decoding and closing of the stream to the caller.
 */
package com.braririo.imagefetcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpImageProcessor extends StringImageProcessor {

    @Override
    public boolean canHandle(Scheme scheme) {
        return Scheme.HTTP.equals(scheme) || Scheme.HTTPS.equals(scheme);
    }

    @Override
    public ImageFetcher.FetchResult fetch(String object, ImageOptions options) throws IOException {
        InputStream stream = openStream(object, 0);
        return new ImageFetcher.FetchResult(null, stream);
    }

    /**
     * A readTimeout of 0 or less keeps the connection's default, and fetch passes 0. If
     * getInputStream fails, the connection is disconnected and the IOException rethrown; on
     * success the connection stays open behind the returned stream.
     */
    public static InputStream openStream(String url, int readTimeout) throws IOException {
        HttpURLConnection connection = null;
        InputStream inputStream;
        connection = (HttpURLConnection) new URL(url).openConnection();
        if (readTimeout > 0) {
            connection.setReadTimeout(readTimeout);
        }
        try {
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }

        return inputStream;
    }

}
