package com.welvelia.android.sfrwifi.parser;

import com.welvelia.android.ads.AdService;
import com.welvelia.android.sfrwifi.util.SecretLookup;

import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Vérifie l'accès à Internet et, derrière une passerelle WISPr, authentifie l'utilisateur.
 * The check runs on its own thread; the result is posted to the handler: code 7 logged in,
 * code 10 already online on a hotspot, code 9 online on another network (no credentials), code 3
 * with the error text.
 */
public final class InternetChecker {

    /**
     * Used for both connecting and reading, so one request can wait up to 10 s to connect and up
     * to 10 s for each read.
     */
    private static final int TIMEOUT_MS = 10000;

    private final String username;
    private final String password;
    private final Boolean isFromApp;
    private final EventHandler handler;

    // Set by stop(): nothing is posted once the check is cancelled
    private volatile boolean stopped = false;
    /**
     * The request in flight, kept so that stop() can disconnect it from another thread and unblock
     * the check thread.
     */
    private volatile HttpURLConnection connection = null;

    public InternetChecker(String username, String password, Boolean isFromApp, EventHandler handler) {
        this.username = username;
        this.password = password;
        this.isFromApp = isFromApp;
        this.handler = handler;
    }

    public final void start() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                check();
            }
        }, "InternetChecker").start();
    }

    public final void stop() {
        // stopped is set before the disconnect, so the IOException caused by the disconnect is not
        // posted.
        stopped = true;
        final HttpURLConnection cnx = connection;
        if (cnx != null) {
            cnx.disconnect();
        }
    }

    private void check() {
        try {
            // The second probe is only asked when the first one cannot be reached
            String probeUrl = SecretLookup.lookup("FPRU");
            Reply reply;
            try {
                reply = get(probeUrl);
            } catch (IOException e) {
                probeUrl = SecretLookup.lookup("SPRU");
                reply = get(probeUrl);
            }
            final String checkText = SecretLookup.lookup("STPR");

            // Follow the gateway (WISPr proxy or plain redirections) a few hops at most
            for (int hop = 0; hop < 3 && !stopped; hop++) {
                // Online means a 200 whose page holds the expected text; a null text never
                // matches. An empty username means there are no credentials, which gives code 9
                // instead of 10.
                if (reply.code == 200 && checkText != null && reply.body.contains(checkText)) {
                    // Internet is reachable without login
                    if (username.equals("")) {
                        sendCode9();
                    } else {
                        sendCode10();
                    }
                    return;
                }
                final WispParams params = parse(reply.body);
                // A Redirect without credentials does not log in. It falls through to the other
                // cases, so a 3xx with a Location is still followed.
                if (params != null && params.getType().equals("Redirect") && !username.equals("")) {
                    login(params, probeUrl);
                    return;
                } else if (params != null && params.getType().equals("Proxy")) {
                    pause(params.getDelay());
                    reply = get(params.getNextUrl().trim());
                } else if (reply.code / 100 == 3 && reply.location != null) {
                    // code / 100 == 3 matches 300 to 399. Redirects are followed here by hand
                    // because send turns automatic following off.
                    reply = get(reply.location);
                } else {
                    break;
                }
            }
            // Reached after three hops, a stop, or a page that matches no case. A final 200 is a
            // page with neither the expected text nor a usable gateway block.
            if (reply.code == 200) {
                sendCode3("ERROR_PROBE_200_OK_BUT_PROBE_CHECK_FAILED_AND_NOT_SFRWIFIHOTSPOT");
            } else {
                sendCode3("ERROR_HTTP_RESPONSE");
            }
        } catch (SSLPeerUnverifiedException e) {
            sendCode3("nopeercertificate_exception");
        } catch (SocketTimeoutException e) {
            sendCode3("socket_timeout_exception");
        } catch (ConnectException e) {
            sendCode3("connect_exception");
        } catch (IOException e) {
            // Also an unknown host or a missing probe address
            sendCode3("io_exception");
        }
    }

    /**
     * Posts the WISPr credentials to the login URL given by the gateway, then polls the login
     * results while the gateway answers that the authentication is pending.
     */
    private void login(WispParams redirect, String probeUrl) throws IOException {
        String user = username;
        // isFromApp must not be null, because it is unboxed here.
        if (isFromApp) {
            // The user's own account is completed with the hotspot realm
            user = username + SecretLookup.lookup("SWDO");
        }
        // Every field is URL-encoded as UTF-8, so a password containing & or = stays a single
        // field.
        final String form = "UserName=" + URLEncoder.encode(user, "UTF-8")
                + "&Password=" + URLEncoder.encode(password, "UTF-8")
                + "&button=Login&OriginatingServer=" + URLEncoder.encode(probeUrl, "UTF-8")
                + "&FNAME=0";
        Reply reply = post(redirect.getLoginUrl().trim(), form);
        WispParams params = parse(reply.body);

        // 201: authentication pending, ask the login results URL again (a poll reply has none:
        // the one of the first reply is kept)
        final String resultsUrl = params != null ? params.getLoginResultsUrl().trim() : "";
        // At most 5 polls, each after the gateway's delay. Any other code, a page without a WISPr
        // block, or stop() ends the loop.
        for (int poll = 0; poll < 5 && !stopped && params != null
                && params.getResponseCode().trim().equals("201")
                && !resultsUrl.equals(""); poll++) {
            pause(params.getDelay());
            reply = get(resultsUrl);
            params = parse(reply.body);
        }

        // The last page held no readable WISPr block.
        if (params == null) {
            sendCode3("ERROR_HTTP_RESPONSE");
        } else if (params.getResponseCode().trim().equals("50")) {
            // Login succeeded
            sendCode7();
        } else if (params.getResponseCode().trim().equals("100")) {
            // Login failed (access reject)
            sendCode3(isFromApp ? "ERROR_BAD_CREDENTIALS_ADSL_ID" : "ERROR_BAD_CREDENTIALS");
        } else {
            // Any other code is reported with its value; a login still pending after 5 polls gives
            // ERROR_WISPR_RESPONSE_CODE_201.
            sendCode3("ERROR_WISPR_RESPONSE_CODE_" + params.getResponseCode().trim());
        }
    }

    /**
     * Reads the WISPAccessGatewayParam block found in a page (often inside an HTML comment), or
     * gives null when there is none.
     */
    private static WispParams parse(String body) {
        // Only the tag search ignores case; the XML given to the parser is cut from the original
        // body.
        final String lower = body.toLowerCase();
        final int start = lower.indexOf("<wispaccessgatewayparam");
        final int end = lower.indexOf("</wispaccessgatewayparam>");
        // No block at all, or a closing tag before the opening one, gives null.
        if (start < 0 || end < start) {
            return null;
        }
        try {
            final SAXParserFactory factory = SAXParserFactory.newInstance();
            // WispXmlHandler matches on local names
            factory.setNamespaceAware(true);
            final WispXmlHandler wispHandler = new WispXmlHandler();
            factory.newSAXParser().parse(new InputSource(new StringReader(
                    body.substring(start, end + "</wispaccessgatewayparam>".length()))), wispHandler);
            return wispHandler.getParams();
        } catch (Exception e) {
            return null;
        }
    }

    private Reply get(String url) throws IOException {
        return send(url, null);
    }

    private Reply post(String url, String form) throws IOException {
        return send(url, form);
    }

    private Reply send(String url, String form) throws IOException {
        final HttpURLConnection cnx = (HttpURLConnection) new URL(url).openConnection();
        connection = cnx;
        try {
            // Redirects are not followed automatically, so check sees each 3xx and its Location.
            cnx.setInstanceFollowRedirects(false);
            cnx.setUseCaches(false);
            cnx.setConnectTimeout(TIMEOUT_MS);
            cnx.setReadTimeout(TIMEOUT_MS);
            if (form != null) {
                cnx.setDoOutput(true);
                cnx.setRequestMethod("POST");
                cnx.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                final OutputStream os = cnx.getOutputStream();
                os.write(form.getBytes("UTF-8"));
                os.close();
            }
            final Reply reply = new Reply();
            reply.code = cnx.getResponseCode();
            reply.location = cnx.getHeaderField("Location");
            // The body of an error status is in the error stream, which may be null; that gives an
            // empty body.
            final InputStream is = reply.code >= 400 ? cnx.getErrorStream() : cnx.getInputStream();
            reply.body = is != null ? AdService.readStream(new InputStreamReader(is, "UTF-8")) : "";
            return reply;
        } finally {
            // Always disconnected and cleared, so stop() only finds a request that is still in
            // flight.
            cnx.disconnect();
            connection = null;
        }
    }

    /**
     * Waits the delay (in seconds) asked by the gateway.
     */
    private static void pause(String delay) {
        try {
            // The delay is in seconds: "5" sleeps 5000 ms. A null, blank or non-numeric delay, or
            // an interrupt, skips the pause.
            Thread.sleep(1000L * Integer.parseInt(delay.trim()));
        } catch (Exception e) {
            // No or bad delay: go on at once
        }
    }

    private void sendCode7() {
        if (!stopped) {
            handler.sendCode7();
        }
    }

    private void sendCode10() {
        if (!stopped) {
            handler.sendCode10();
        }
    }

    private void sendCode9() {
        if (!stopped) {
            handler.sendCode9();
        }
    }

    private void sendCode3(String error) {
        if (!stopped) {
            handler.sendCode3(error);
        }
    }

    private static final class Reply {
        int code;
        String location;
        String body;
    }
}
