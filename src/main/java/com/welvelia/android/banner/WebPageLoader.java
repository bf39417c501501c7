/*
 * Drives a WebView that shows banner content in one of two ways: it loads a URL directly, or, in
 * HTML mode, it fetches a page on a background thread, rewrites the page's window.location
 * redirects into calls on a JavaScript bridge, and loads the result from a string. The constructor
 * configures the view and installs the clients, and load then starts each page. Every outcome is
 * reported through PageListener: bridge calls, page finishes, alerts, fetch failures and a
 * five-second timer. The fields pageLoading, loaded and currentUrl are shared between the UI
 * thread, the loader thread, the timer thread and the bridge, and handleUrl reads currentUrl to
 * decide which links leave the view.
 */
package com.welvelia.android.banner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvelia.android.compat.SdkVersion;
import com.welvelia.android.ads.AdLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

final class WebPageLoader {

    final WebView webView;

    final Activity activity;

    /**
     * Only the latest fetch thread is kept, so load can interrupt it before starting another.
     */
    protected Thread loaderThread = null;

    final String userAgent;

    final PageListener listener;

    /**
     * Set by an HTML-mode load and cleared by a URL-mode load; while it is set, onPageFinished
     * stays silent and onPageStarted passes each navigation through handleUrl.
     */
    protected boolean pageLoading = false;

    /**
     * Address of the HTML-mode page, which handleUrl compares against clicked links; it is null in
     * URL mode.
     */
    protected String currentUrl = null;

    /**
     * Set by any bridge call or by a failed fetch; the five-second timer reports onError only
     * while this is still false.
     */
    protected boolean loaded = false;

    /**
     * Joins the lines with "\n", so a trailing newline is always present; an IOException stops the
     * reading and returns the text gathered so far. The stream is not closed here.
     */
    protected static String readStream(InputStream inputStream) {
        StringBuffer contentBuffer = new StringBuffer();
        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        try {
            while ((line = bufferReader.readLine()) != null) {
                contentBuffer.append(line + "\n");
            }
        } catch (IOException e) {
            // pas grave
        }
        return contentBuffer.toString();
    }

    /**
     * Callbacks arrive on the UI thread, the loader thread, a timer thread or the JavaScript
     * bridge thread depending on the path, and one load may deliver more than one callback.
     */
    public interface PageListener {
        void onLinkClicked(String url);

        void onLoaded();

        void onError();
    }

    public WebPageLoader(Activity activity, WebView webView, PageListener pageListener) {
        this.activity = activity;
        this.webView = webView;
        this.listener = pageListener;

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollbarOverlay(false);
        final WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        this.webView.requestFocus(View.FOCUS_DOWN);
        // Requests focus on press and release when the view lacks it; returning false still lets
        // the WebView handle the touch itself.
        this.webView.setOnTouchListener(new View.OnTouchListener() {

            public final boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                default:
                    break;
                }
                return false;
            }

        });
        // The anonymous Runnable runs at once on the calling thread, so it acts as a plain block.
        // Below SDK 7 no ChromeClient is installed, and alerts and geolocation prompts keep the
        // default handling.
        if (SdkVersion.getVersion() >= 7) {
            new Runnable() {

                @Override
                public final void run() {
                    String cachePath = activity.getCacheDir().getAbsolutePath();
                    settings.setDomStorageEnabled(true);
                    settings.setAppCacheEnabled(true);
                    // 1024 * 1024 * 8 = 8,388,608 bytes.
                    settings.setAppCacheMaxSize(1024 * 1024 * 8);
                    settings.setAppCachePath(cachePath);
                    settings.setDatabaseEnabled(true);
                    settings.setDatabasePath(cachePath);
                    settings.setGeolocationEnabled(true);
                    settings.setGeolocationDatabasePath(cachePath);
                    webView.setWebChromeClient(new ChromeClient());
                }
            }.run();
        }
        this.webView.setWebViewClient(new ViewClient());
        // Read once here and sent by the loader thread on each fetch, so the fetched page sees the
        // same agent as the WebView.
        userAgent = settings.getUserAgentString();
    }

    final class ChromeClient extends WebChromeClient {

        /**
         * Any alert counts as a failure: the listener gets onError, and the dialog is confirmed at
         * once so the script goes on. Returning true suppresses the default dialog.
         */
        public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (listener != null) {
                listener.onError();
            }
            result.confirm();
            return true;
        }

        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants or denies the request for every origin based only on
            // AdLoader.getInitialized(), and passes false so the decision is not retained.
            callback.invoke(origin, AdLoader.getInitialized(), false);
        }

    }

    final class ViewClient extends WebViewClient {

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {

            // pendant le chargement du HTML, les urls interceptées ne sont pas chargées dans la webview
            if (pageLoading) {
                if (!shouldOverrideUrlLoading(view, url)) {
                    super.onPageStarted(view, url, favicon);
                } else {
                    // Cancels the navigation that has begun, since handleUrl has already handed
                    // the URL elsewhere.
                    view.stopLoading();
                }
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Each error the WebView reports here becomes onError, in either mode.
            if (listener != null) {
                listener.onError();
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Only URL mode reports onLoaded here; in HTML mode, readiness comes from
            // JsInterface.showWebView instead.
            if (!pageLoading) {
                if (listener != null) {
                    listener.onLoaded();
                }
            }
            super.onPageFinished(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the URL.
            return handleUrl(url);
        }

    }

    /**
     * Exposed to the page as window.JSInterface, and load rewrites the page's redirects into calls
     * on these methods. Each method sets loaded, which keeps the timer silent. These methods run
     * on a WebView background thread, not the UI thread.
     */
    protected final class JsInterface {

        @JavascriptInterface
        public final void showWebView() {
            loaded = true;
            if (listener != null) {
                listener.onLoaded();
            }
        }

        @JavascriptInterface
        public final void hideWebView() {
            loaded = true;
            if (listener != null) {
                listener.onError();
            }
        }

        @JavascriptInterface
        public final void timerWebView() {
            loaded = true;
        }
    }

    /**
     * In HTML mode, content is the address to fetch and url is the page address kept for link
     * checks; otherwise content is loaded as is and url is ignored.
     */
    public final void load(final String content, boolean isHtml, final String url) {
        if (isHtml) {
            webView.clearView();

            currentUrl = url;

            pageLoading = true;
            // Cleared before the thread and timer start, so this load's timer reports onError
            // unless something sets the flag within five seconds.
            loaded = false;

            if (loaderThread != null) {
                loaderThread.interrupt();
            }
            loaderThread = new Thread() {

                @Override
                public final void run() {

                    try {
                        // Spaces are the only characters escaped: "a b" becomes "a%20b".
                        URL pageUrl = new URL(content.replace(" ", "%20"));
                        HttpURLConnection conn = (HttpURLConnection) pageUrl.openConnection();
                        // Exceeding the 2 s connect or 5 s read limit throws, and the failure path
                        // below runs.
                        conn.setConnectTimeout(2000);
                        conn.setReadTimeout(5000);
                        conn.setInstanceFollowRedirects(true);
                        conn.setUseCaches(false);
                        conn.setRequestProperty("User-agent", userAgent);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        conn.setDoOutput(false);
                        conn.connect();

                        // Redirects are followed first; any final status other than 200, such as
                        // 404, falls through to the failure path.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = conn.getInputStream();
                            String responseText = readStream(inputStream);
                            // Because .* is greedy but stops at line ends, each pattern spans from
                            // window.location to the quoted path on that line. For example,
                            // window.location.href = "/showWebView" becomes a bridge call followed
                            // by a loop that spins for 400 ms.
                            responseText = responseText.replaceAll("window.location.*=.*\"/showWebView\"", "window.JSInterface.showWebView();" + "\n"
                                    + "var start = new Date().getTime();\n"
                                    + "while(true) {\n"
                                    + "if ((new Date().getTime() - start) > 400) {\n"
                                    + "break;\n" + "}\n" + "}");
                            responseText = responseText.replaceAll("window.location.*=.*\"/hideWebView\"", "window.JSInterface.hideWebView()");
                            responseText = responseText.replaceAll("window.location.*=.*\"/timerWebView\"", "window.JSInterface.timerWebView()");
                            final String html = responseText;
                            // WebView methods must run on the UI thread, so the HTML is posted
                            // there, and the return below skips the failure path.
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public final void run() {
                                    // avant l'API 17, le pont ouvrirait par réflexion les objets de l'application à la page : sans lui, le délai de cinq secondes ramène la bannière statique
                                    if (SdkVersion.getVersion() >= 17) {
                                        // Added on each HTML load, replacing any earlier object of
                                        // the same name.
                                        webView.addJavascriptInterface(new JsInterface(), "JSInterface");
                                    }
                                    // The base URL "notreal/" is the one value handleUrl lets
                                    // through untouched, so loading the string is never treated as
                                    // a click.
                                    webView.loadDataWithBaseURL("notreal/", html, "text/html", "UTF-8", null);
                                }
                            });
                            return;
                        }
                    } catch (Exception e) {
                    }

                    // l'échec est déjà signalé : le délai de cinq secondes ne le signale pas une seconde fois
                    loaded = true;
                    if (listener != null) {
                        listener.onError();
                    }

                }
            };
            loaderThread.start();
            // Creates a new Timer for each HTML load, with one task set to fire five seconds from
            // now.
            Timer t = new Timer();
            t.schedule(new TimerTask() {

                @Override
                public final void run() {
                    if (!loaded && listener != null) {
                        listener.onError();
                    }
                }
            }, new Date(System.currentTimeMillis() + 5000));
            webView.refreshDrawableState();
        } else {
            webView.clearView();
            currentUrl = null;
            // Clearing these makes handleUrl see no current page and lets onPageFinished report
            // onLoaded.
            pageLoading = false;
            webView.loadUrl(content);
            webView.refreshDrawableState();
        }
    }

    protected final boolean handleUrl(String url) {

        if ("notreal/".equals(url)) {
            return false;
        }

        String currentUrl = this.currentUrl;
        String serviceHost;
        String serviceUrl;
        String currentHost;
        String currentServiceUrl;

        int questionPosition = url.indexOf("?");
        // A "?" at index 0 is treated as no query.
        if (questionPosition > 0) {
            serviceUrl = url.substring(0, questionPosition);
        } else {
            serviceUrl = url;
        }

        int slashPosition = url.indexOf("/", 7);
        if (slashPosition > 0) {
            serviceHost = url.substring(0, slashPosition);
        } else {
            serviceHost = "";
        }

        // This local copy shadows the field, so the assignments below never change the field.
        if (currentUrl == null || currentUrl.equals("")) {
            currentHost = "";
            currentServiceUrl = "";
            currentUrl = "";
        } else {
            int currentQuestionPosition = currentUrl.indexOf("?");
            // With no "?", the current file is left empty rather than set to the whole address, so
            // the same-file test needs the current address to carry a query.
            if (currentQuestionPosition > 0) {
                currentServiceUrl = currentUrl.substring(0, currentQuestionPosition);
            } else {
                currentServiceUrl = "";
            }

            int currentSlashPosition = currentUrl.indexOf("/", 7);
            if (currentSlashPosition > 0) {
                currentHost = currentUrl.substring(0, currentSlashPosition);
            } else {
                currentHost = "";
            }
        }

        // The host of AdLoader.serviceKey, found the same way as above; links to this host or to
        // the current host stay in the view unless they point at the same file.
        int serviceKeySlashPosition = AdLoader.serviceKey.indexOf("/", 7);
        String adlidServiceHost = AdLoader.serviceKey.substring(0, serviceKeySlashPosition);
        // url interceptée si le fichier du service est le même que celui de l'url courante,
        // ou si son host diffère à la fois de celui de l'url courante et de celui du service
        if ((!currentServiceUrl.equals("") && !serviceUrl.equals("") && currentServiceUrl.equals(serviceUrl))
                || !(currentHost.equals(serviceHost) || adlidServiceHost.equals(serviceHost))) {
            // on ouvre la dernière url chargée
            StringTokenizer urlTokenizer = new StringTokenizer(url, "&");
            StringTokenizer currentTokenizer = new StringTokenizer(currentUrl, "&");
            if (!currentServiceUrl.equals(serviceUrl)) {
                currentUrl = url;
            } else if (urlTokenizer.countTokens() > currentTokenizer.countTokens()) {
                currentUrl = url;
            }

            if (listener != null) {
                listener.onLinkClicked(currentUrl);
            } else {
                try {
                    // When no activity can handle the URL, the failure is ignored and the link
                    // still counts as taken.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl)));
                } catch (ActivityNotFoundException ex) {
                    // l'application n'est pas installée donc pas grave
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
