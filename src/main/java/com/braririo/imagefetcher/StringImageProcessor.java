package com.braririo.imagefetcher;

import java.io.IOException;
import java.util.Locale;

/**
 * Fetcher of images named by a URI string; subclasses say which schemes they take.
 */
public abstract class StringImageProcessor extends ImageFetcher {

    public enum Scheme {
        HTTP("http"), HTTPS("https"), FILE("file");

        private final String uriPrefix;

        Scheme(String scheme) {
            uriPrefix = scheme + "://";
        }

        /**
         * The scheme of the uri, or null when none matches.
         */
        public static Scheme ofUri(String uri) {
            if (uri != null) {
                for (Scheme scheme : values()) {
                    if (uri.toLowerCase(Locale.US).startsWith(scheme.uriPrefix)) {
                        return scheme;
                    }
                }
            }
            return null;
        }

        /**
         * Prepends this scheme, e.g. FILE.wrap("/sdcard/a.jpg") gives "file:///sdcard/a.jpg".
         */
        public String wrap(String path) {
            return uriPrefix + path;
        }

        /**
         * Strips this scheme from the uri; the reverse of wrap.
         */
        public String crop(String uri) {
            return uri.substring(uriPrefix.length());
        }
    }

    public abstract boolean canHandle(Scheme scheme);

    public abstract FetchResult fetch(String object, ImageOptions options) throws IOException;

    @Override
    public final boolean canHandle(Object object) {
        return object instanceof String && canHandle(Scheme.ofUri((String) object));
    }

    @Override
    public final FetchResult fetch(Object object, ImageOptions options) throws IOException {
        return fetch((String) object, options);
    }
}
