package com.welvelia.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client of the application: posts of the init and AGS requests, JSON requests of the ad
 * server and plain downloads of texts and images.
 */
public final class AdService {

    /**
     * Headers added to the posts that follow; set by setHeaders. The JSON requests and the
     * downloads do not send them.
     */
    private Map<String, String> headers = new HashMap<String, String>();

    /**
     * The context is not needed by the requests; the constructor keeps the callers' form.
     */
    public AdService(final Context context) {
    }

    /**
     * The map is kept as given, not copied. A post already under way keeps the map it read before
     * this call.
     */
    public final synchronized void setHeaders(final Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Posts body and returns the connection, whose response the caller reads.
     *
     * @param accept value of the Accept header, or null
     * @param charset charset added to the Content-Type, or null
     */
    public final HttpURLConnection post(final String url, final String contentType, final byte[] body,
            final String accept, final String charset) throws IOException {
        // Read under the same lock as setHeaders, so each post uses one whole map even when
        // setHeaders runs on another thread.
        final Map<String, String> headers;
        synchronized (this) {
            headers = this.headers;
        }
        return send(url, contentType, body, accept, charset, headers);
    }

    private HttpURLConnection send(final String url, final String contentType, final byte[] body,
            final String accept, final String charset, final Map<String, String> headers) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The extra headers are set first, so a Content-Type or Accept among them is replaced by
        // the values set just below.
        for (final Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // Example: contentType "application/json" with charset "UTF-8" gives "application/json;
        // charset=UTF-8".
        connection.setRequestProperty("Content-Type", charset != null ? contentType + "; charset=" + charset : contentType);
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        // The body length is known in advance, so it is sent with a fixed Content-Length. The
        // count must match the bytes written below.
        connection.setFixedLengthStreamingMode(body.length);
        final OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
        return connection;
    }

    public final HttpURLConnection post(final String url, final String contentType, final byte[] body,
            final String charset) throws IOException {
        return post(url, contentType, body, null, charset);
    }

    public final HttpURLConnection postContent(final String url, final String contentType, final byte[] body,
            final String accept) throws IOException {
        return post(url, contentType, body, accept, null);
    }

    /**
     * Posts the JSON object and returns the JSON object of the reply.
     */
    public final JSONObject requestJson(final String url, final JSONObject json, final RequestParams params)
            throws AdServiceException {
        try {
            // Both Content-Type and Accept are JSON, and the body is encoded in UTF-8 to match the
            // declared charset.
            final HttpURLConnection connection = send(url, "application/json",
                    json.toString().getBytes("UTF-8"), "application/json", "UTF-8", new HashMap<String, String>());
            // Any status other than 200 ends in an IOException from open, so it is wrapped like a
            // network error.
            return new JSONObject(readStream(new InputStreamReader(open(connection), "UTF-8")));
        } catch (final IOException e) {
            throw new AdServiceException(e);
        } catch (final JSONException e) {
            throw new AdServiceException(e);
        }
    }

    /**
     * Downloads an image; null when the content is not an image.
     */
    public final Bitmap loadBitmap(final String url) throws AdServiceException {
        try {
            final InputStream in = open(get(url));
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (final IOException e) {
            throw new AdServiceException(e);
        }
    }

    /**
     * Downloads a text, decoded with the charset of the reply (UTF-8 by default).
     */
    public final String downloadString(final String url) throws AdServiceException {
        try {
            final HttpURLConnection connection = get(url);
            String charset = "UTF-8";
            final String contentType = connection.getContentType();
            if (contentType != null && contentType.contains("charset=")) {
                // Takes everything after "charset=": "text/plain; charset=ISO-8859-1" gives
                // "ISO-8859-1". An unknown name makes InputStreamReader throw, which is reported
                // as an AdServiceException.
                charset = contentType.substring(contentType.indexOf("charset=") + 8).trim();
            }
            return readStream(new InputStreamReader(open(connection), charset));
        } catch (final IOException e) {
            throw new AdServiceException(e);
        }
    }

    /**
     * Reads the whole reader and closes it.
     */
    public static String readStream(final Reader reader) throws IOException {
        final StringBuilder text = new StringBuilder();
        // Reads up to 4096 chars at a time. Only -1 marks the end of the stream.
        final char[] buffer = new char[4096];
        try {
            int read;
            while ((read = reader.read(buffer)) != -1) {
                text.append(buffer, 0, read);
            }
        } finally {
            // Closed even when a read fails, which also closes the connection's stream beneath the
            // reader.
            reader.close();
        }
        return text.toString();
    }

    private HttpURLConnection get(final String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");
        return connection;
    }

    /**
     * Opens the body of a reply, which must be 200.
     */
    private InputStream open(final HttpURLConnection connection) throws IOException {
        // Any status other than 200, including other 2xx codes, becomes an IOException carrying
        // the code, e.g. "HTTP 404".
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        return connection.getInputStream();
    }
}
