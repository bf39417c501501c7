package com.welvelia.android.h.initapp;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import com.welvelia.android.alert.prefs.AlertEvents.AppInitEvent;
import com.welvelia.android.alert.prefs.SeaPreferences;
import com.welvelia.android.h.error.InitAppException;
import com.welvelia.android.appinit.model.InitResponse;
import com.welvelia.android.appinit.parser.InitAppV2Handler;
import com.welvelia.android.appinit.security.SecureStrings;
import com.welvelia.android.tracking.session.storage.SessionHelper;
import com.welvelia.android.tracking.session.storage.SessionHelper.Session;
import com.welvelia.android.tracking.session.storage.SessionHelper.SessionElement;
import com.welvelia.android.util2.Constants;
import com.welvelia.android.identity.AesCipher;
import com.welvelia.android.identity.DeviceId;
import com.welvelia.android.identity.IdentityException;
import com.welvelia.android.util.network.NetworkUtils;
import com.welvelia.android.ads.AdService;
import com.welvelia.android.util.DateGzipUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

/**
 * Builds an initApp XML document from device, user and session data, gzips and AES-encrypts it,
 * posts it and parses the XML reply. Field reads and writes go through lock, and performConnect is
 * also synchronized on the instance, so only one request runs at a time per manager.
 */
public final class InitAppManager {

    /*########################################################################################*/
    /*                                                                                        */
    /* CONFIG                                                                                 */
    /*                                                                                        */
    /*########################################################################################*/

    public static AppInitEvent getInitAppType() {
        return AppInitEvent.INIT_APP_V2;
    }

    /**
     * The tag is empty unless Constants.ZERO is non-zero; every log call below is also gated on
     * Constants.ZERO, so with ZERO at 0 nothing is logged.
     */
    private static final String TAG = (Constants.ZERO != 0) ? "InitAppV2Manager" : "";
    private Context context;

    /*########################################################################################*/
    /*                                                                                        */
    /* VARs                                                                                   */
    /*                                                                                        */
    /*########################################################################################*/

    private Object lock;
    private boolean initialized;
    private boolean success;
    private InitResponse response;

    private String applicationId;
    private String applicationKey;
    private String applicationVersion;
    private String timestamp;

    private String platformName;
    private String platformVersion;
    private String deviceName;
    private String imei;
    private String deviceVersion;
    private String simCode;
    private String deviceId;

    private String userId;
    private String token;
    private String alertSettings;

    private String alias;
    private String ntId;

    /*########################################################################################*/
    /*                                                                                        */
    /* CONSTRUCTOR                                                                            */
    /*                                                                                        */
    /*########################################################################################*/

    public InitAppManager(final Context context, final String appId, final String appKey, final String version) {
        // Fields are reset to null first and then filled under lock, so the getters, which also
        // take lock, see either all nulls or the full snapshot.
        if (Constants.ZERO >= 4) Log.i(TAG, "[ ] Enter <<init>>");
        this.lock = new Object();

        this.context = null;
        initialized = false;
        success = false;
        response = null;

        applicationId = null;
        applicationKey = null;
        applicationVersion = null;
        timestamp = null;

        platformName = null;
        platformVersion = null;
        deviceName = null;
        imei = null;
        deviceVersion = null;
        simCode = null;
        deviceId = null;

        userId = null;
        token = null;
        alertSettings = null;

        alias = null;
        ntId = null;

        synchronized (lock) {
            // Context
            this.context = context;

            // Identity
            this.applicationId = appId;
            this.applicationKey = appKey;
            this.applicationVersion = version;
           
            // Timestamp
            this.timestamp = SeaPreferences.getAndStoreTimestampSession(this.context, false);

            // Trackable identity fields
            this.platformName = "android";
            this.platformVersion = Build.VERSION.RELEASE;
            this.deviceName = DeviceId.getModel();
            this.deviceVersion = DeviceId.getBuild();

            // Never null: getDeviceId falls back to a fixed error string, so the dvId attribute
            // always has a value.
            this.deviceId = InitAppManager.getDeviceId(this.context);
            try {
                // A missing IMEI is not fatal; with null the imei attribute is simply left out of
                // the XML.
                this.imei = DeviceId.getTelephonyDeviceId(this.context);
            } catch (IdentityException ide) {
                this.imei = null;
            }

            this.simCode = NetworkUtils.getSimOperatorCached(this.context);

            // User, token and alert settings
            this.userId = SeaPreferences.getUserId(this.context);
            this.token = SeaPreferences.getToken(this.context);
            this.alertSettings = SeaPreferences.getAlertSettings(this.context);

            // Post delivery IDs
            this.alias = SeaPreferences.getAlias(this.context);
            // Starts as null and nothing in this class sets it, so the ntId attribute is written
            // only if a value is set elsewhere.
            this.ntId = null;
        }

        if (Constants.ZERO >= 4) Log.i(TAG, "[ ] Exit <<init>>");
    }

    /*########################################################################################*/
    /*                                                                                        */
    /* DeviceId                                                                               */
    /*                                                                                        */
    /*########################################################################################*/

    public static String getDeviceId(final Context context) {
        // Prefers the telephony id, then the device id, then a fixed error string. After a first
        // IdentityException the identifier cache is cleared and the lookup tried once more; a
        // second failure gives the error string. The result is never null.
        if (Constants.ZERO >= 4) Log.i(TAG, "getDeviceId - RETURN: enter");
        String deviceId = "";

        try {
            DeviceId.IdentifierCache identifiers = DeviceId.getIdentifiers(context);
            if (identifiers.telephonyId != null) {
                deviceId = identifiers.telephonyId;
            } else if (identifiers.deviceId != null) {
                deviceId = identifiers.deviceId;
            } else {
                if (Constants.ZERO > 0) Log.e(TAG, "getDeviceId - RETURN: Error in identification");
                deviceId = "generic_error_device_id";
            }

        } catch (IdentityException ide1) {
            if (Constants.ZERO > 0) Log.e(TAG, "getDeviceId - HARD: Trying to recover from identity error with clear cache");
            DeviceId.clearCache(context);

            try {
                DeviceId.IdentifierCache identifiers = DeviceId.getIdentifiers(context);
                if (identifiers.telephonyId != null) {
                    deviceId = identifiers.telephonyId;
                } else if (identifiers.deviceId != null) {
                    deviceId = identifiers.deviceId;
                } else {
                    if (Constants.ZERO > 0) Log.e(TAG, "getDeviceId - RETURN: Error in identification");
                    deviceId = "generic_error_device_id";
                }

            } catch (IdentityException ide2) {
                if (Constants.ZERO > 0) Log.e(TAG, "getDeviceId - HARD: Trying to recover from identity error with alternative ID");
                deviceId = "generic_error_device_id";
            }
        }

        return deviceId;
    }

    /*########################################################################################*/
    /*                                                                                        */
    /* BUILDER                                                                                */
    /*                                                                                        */
    /*########################################################################################*/

    private String buildInitAppXml(final boolean doNothing, final boolean sendSessions) throws InitAppException {
        // Serializes the initApp root element. The ts, pfName, pfV, appId, appV, dvName, dvV,
        // simCode, dvId and uptime attributes are always written; the rest only when non-null.
        // Sessions must be written last because they are child elements, and XmlSerializer rejects
        // attributes after a child has started.
        if (Constants.ZERO >= 4) Log.i(TAG, "[ ] Enter build");
        String xml = null;

        synchronized (lock) {
            final XmlSerializer serializer = Xml.newSerializer();

            final StringWriter xmlWriter = new StringWriter();

            // Generate init_app XML
            try {
                serializer.setOutput(xmlWriter);
                serializer.startDocument("UTF-8", true);

                serializer.startTag("", "initApp");
                // The stored timestamp string goes through formatEpochSeconds before it is sent.
                serializer.attribute("", "ts", DateGzipUtil.formatEpochSeconds(this.timestamp));
                serializer.attribute("", "pfName", this.platformName);
                serializer.attribute("", "pfV", this.platformVersion);
                serializer.attribute("", "appId", this.applicationId);
                serializer.attribute("", "appV", this.applicationVersion);
                serializer.attribute("", "dvName", this.deviceName);
                serializer.attribute("", "dvV", this.deviceVersion);
                serializer.attribute("", "simCode", this.simCode);
                serializer.attribute("", "dvId", this.deviceId);
                serializer.attribute("", "uptime", SessionHelper.formatTimestamp());

                if (this.alertSettings != null) {
                    serializer.attribute("", "alertSettings", this.alertSettings);
                }

                if (this.imei != null) {
                    serializer.attribute("", "imei", this.imei);
                }

                if (this.userId != null) {
                    serializer.attribute("", "userId", this.userId);
                }

                if (this.token != null) {
                    serializer.attribute("", "token", this.token);
                }

                if (this.alias != null) {
                    // The alias is sent under the same header-style name that the server uses to
                    // return it in connect.
                    serializer.attribute("", "x-nokia-gid", this.alias);
                }

                if (this.ntId != null) {
                    serializer.attribute("", "ntId", this.ntId);
                }

                if (doNothing) {
                    // doNothing=true marks a statistics-only request.
                    serializer.attribute("", "doNothing", "true");
                }

                if (sendSessions) {
                    this.writeSessions(serializer);
                }

                serializer.endTag("", "initApp");
                serializer.endDocument();

                xml = xmlWriter.toString();
            } catch (IOException ioe) {
                if (Constants.ZERO >= 4) Log.i(TAG, "build - Error with IO Header");
                throw new InitAppException(ioe.getMessage());
            } catch (Exception e) {
                if (Constants.ZERO >= 4) Log.i(TAG, "build - Unknown Error");
                throw new InitAppException(e.getMessage());
            } finally {
                try {
                    xmlWriter.close();
                } catch (IOException ioe) {
                    if (Constants.ZERO >= 4) Log.i(TAG, "build - Error with IO Header");
                }
            }
        }
        if (Constants.ZERO >= 4) Log.i(TAG, "build - RETURN: " + xml);
        if (Constants.ZERO >= 4) Log.i(TAG, "[ ] Exit build");

        return xml;
    }

    /**
     * Write all recorded session elements into XmlSerializer
     */
    private void writeSessions(final XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException, InitAppException {
        if (Constants.ZERO >= 4) Log.i(TAG, "[ ] Enter writeSessions");

        ArrayList<Session> lsSession = SessionHelper.loadSessions(this.context);

        if (lsSession == null) {
            if (Constants.ZERO >= 4) Log.i(TAG, "buildInitAppV2Xml - INIT_APP_V2 : Sessions list is null");
            throw new InitAppException("INIT_APP_V2 : Sessions list is null");
        } else {
            serializer.startTag("", "sessions");

            for (Session session : lsSession) {
                serializer.startTag("", "session");
                if (session.timestamp != null) {
                    serializer.attribute("", "ts", DateGzipUtil.formatEpochSeconds(session.timestamp));
                }
                if (session.networkType != null) {
                    serializer.attribute("", "bearer", session.networkType);
                }
                if (session.wifiName != null) {
                    serializer.attribute("", "ssid", session.wifiName);
                }
                if (session.operator != null) {
                    serializer.attribute("", "networkCode", session.operator);
                }
                if (session.simCode != null) {
                    // Attribute names here do not match the field names; the XML names are the
                    // wire format, so keep them as they are.
                    serializer.attribute("", "simCode", session.simCode);
                }
                if (session.apn != null) {
                    serializer.attribute("", "apn", session.apn);
                }
                if (session.cellId != null) {
                    serializer.attribute("", "cellId", session.cellId);
                }
                if (session.roaming != null) {
                    serializer.attribute("", "roaming", session.roaming);
                }
                if (session.location != null) {
                    serializer.attribute("", "location", session.location);
                }
                if (session.launchTrigger != null) {
                    serializer.attribute("", "trigger", session.launchTrigger);
                }
                if (session.download != null) {
                    serializer.attribute("", "download", session.download);
                }
                if (session.upload != null) {
                    serializer.attribute("", "upload", session.upload);
                }
                if (session.alertSettings != null) {
                    serializer.attribute("", "alertSettings", session.alertSettings);
                }
                ArrayList<SessionElement> lsElement = session.elements;
                if (lsElement == null) {
                    if (Constants.ZERO >= 4) Log.i(TAG, "buildInitAppV2Xml - INIT_APP_V2 : Elements list is null");
                    throw new InitAppException("INIT_APP_V2 : Elements list is null");
                } else {
                    for (SessionElement element : lsElement) {
                        serializer.startTag("", "e");
                        // type and t are written with no null check, unlike the other attributes.
                        serializer.attribute("", "type", element.type);
                        if (element.key != null) {
                            serializer.attribute("", "k", element.key);
                        }
                        if (element.value != null) {
                            serializer.attribute("", "v", element.value);
                        }
                        serializer.attribute("", "t", element.timestamp);
                        serializer.endTag("", "e");
                    }
                }
                serializer.endTag("", "session");
            }
            serializer.endTag("", "sessions");
        }
    }

    /*########################################################################################*/
    /*                                                                                        */
    /* CONNECT                                                                                */
    /*                                                                                        */
    /*########################################################################################*/

    /**
     * Send initApp request with xml data in post
     * 
     * @param forceFetch
     *            force request even if it as already fetched
     * @param forStatsOnly
     *            mark the request with doNothing
     * @param uploadSessions
     *            append recorded sessions and clear them once accepted
     */
    private synchronized boolean performConnect(AdService adService, boolean forceFetch, boolean forStatsOnly, boolean uploadSessions) {
        if (Constants.ZERO >= 4) Log.i(TAG, "[ ] Enter connect");
        if (Constants.ZERO >= 4) Log.i(TAG, "connect(forceFetch=" + forceFetch + ", forStatsOnly=" + forStatsOnly + ", uploadSessions=" + uploadSessions + ")");

        if (this.initialized && !forceFetch) {
            if (Constants.ZERO >= 4) Log.i(TAG, "connect - do nothing due to initialized==true");
        } else {
            if (Constants.ZERO >= 4) Log.i(TAG, "connect - wanna initialize client application");
            InputStream inStream = null;

            try {
                Map<String, String> headers;
                HttpURLConnection httpUrl;
                XMLReader xmlReader;
                InitAppV2Handler xmlHandler;
                String contentEncoding;
                String contentType;
                InputStreamReader inputReader;
                InputSource xmlSource;

                String initAppXml = this.buildInitAppXml(forStatsOnly, uploadSessions);
                headers = new HashMap<String, String>();
                headers.put("User-agent", this.getUserAgent());
                // The resolved pattern is filled with the application id, then the version, in
                // that order.
                String targetUrl = String.format(SecureStrings.resolveKey("INITAPP_V2_URI"), this.getApplicationId(), this.getApplicationVersion());
                if (Constants.ZERO >= 4) Log.i(TAG, "connect - will post data there for initAppV2 :  " + targetUrl);

                // The body is the gzipped XML encrypted with the application key; the
                // Content-Encoding value tells the server to decrypt and then gunzip, so the order
                // of these two steps must stay the same.
                headers.put("Content-Encoding", "ciphered-gzip");
                byte[] gzipBytes = DateGzipUtil.gzipToBytes(initAppXml);
                byte[] cipher = AesCipher.encryptCbc(getApplicationKey(), gzipBytes);

                if (adService == null) {
                    // A null service is replaced by a new one for this call only.
                    adService = new AdService(this.context);
                }

                adService.setHeaders(headers);

                httpUrl = adService.post(targetUrl, "application/octet-stream", cipher, "gzip, zip, text/xml", null);

                // Check response code -> must be 200
                if (httpUrl.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    if (Constants.ZERO > 0) Log.e(TAG, "connect - HTTP Error - code : " + httpUrl.getResponseCode());
                    this.success = false;
                } else {
                    inStream = httpUrl.getInputStream();

                    xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    // The response must not pull in external entities
                    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    xmlHandler = new InitAppV2Handler();
                    if (Constants.ZERO >= 5) Log.d(TAG, "connect - Create XML Handler");
                    xmlReader.setContentHandler(xmlHandler);

                    contentEncoding = httpUrl.getContentEncoding();
                    if (Constants.ZERO >= 4) Log.i(TAG, "connect - Content-Encoding is: " + contentEncoding);

                    contentType = httpUrl.getContentType();
                    if (Constants.ZERO >= 4) Log.i(TAG, "connect - Content-Type is: " + contentType);

                    // gzip is tested first because the string "gzip" also contains "zip"; swapping
                    // the two tests would send gzip replies to ZipInputStream. The decoding stream
                    // replaces inStream, so the finally block closes it and its inflater too.
                    if ((contentEncoding != null) && contentEncoding.contains("gzip")) {
                        // The reply is decoded as ISO-8859-1 no matter what the Content-Type
                        // header says.
                        inStream = new GZIPInputStream(inStream);
                        inputReader = new InputStreamReader(inStream, "ISO-8859-1");
                    } else if ((contentEncoding != null) && contentEncoding.contains("zip")) {
                        // The reply is the first entry of the zip.
                        inStream = new ZipInputStream(inStream);
                        ((ZipInputStream) inStream).getNextEntry();
                        inputReader = new InputStreamReader(inStream, "ISO-8859-1");
                    } else {
                        inputReader = new InputStreamReader(inStream, "ISO-8859-1");
                    }

                    xmlSource = new InputSource(inputReader);
                    xmlReader.parse(xmlSource);

                    synchronized (this.lock) {
                        this.response = xmlHandler.getResponse();
                    }

                    // A server-supplied alias replaces the stored one and is persisted, so later
                    // requests send it back.
                    final String alias = httpUrl.getHeaderField("x-nokia-gid");
                    if (alias != null) {

                        if (Constants.ZERO >= 4) Log.i(TAG, "connect - Found alias in HTTP headers : " + alias);
                        
                        if (Constants.ZERO >= 4) Log.i(TAG, "setAlias - ENTER");
                        if (Constants.ZERO >= 4) Log.i(TAG, "setAlias - PARAMETER: " + alias);
                        synchronized (lock) {
                            this.alias = alias; 
                            SeaPreferences.setAlias(this.context, alias);
                        }
                        if (Constants.ZERO >= 4) Log.i(TAG, "setAlias - EXIT");
                    }

                    // response is read here without lock, but only this synchronized method writes
                    // it.
                    if (this.response.error.code != null) {
                        if (Constants.ZERO > 0) Log.e(TAG, "connect - Error in InitApp ==> " + this.response.error.toString());

                        // Error code -1 throws away the stored sessions and elements even though
                        // the request failed, so they are not sent again.
                        if (this.response.error.code.trim().equalsIgnoreCase("-1")) {
                            if (Constants.ZERO >= 2) Log.w(TAG, "connect - Found Error -1");
                            SessionHelper.clearSessions(this.context);
                            SessionHelper.clearElements(this.context);
                        }

                        this.success = false;
                    } else {
                        this.success = true;
                        // Sessions are cleared only after an error-free reply, so sessions from a
                        // failed upload stay stored for the next try.
                        if (uploadSessions) {
                            if (Constants.ZERO >= 2) Log.w(TAG, "connect - Session clean done");
                            SessionHelper.clearSessions(this.context);
                            SessionHelper.clearElements(this.context);
                        }
                    }

                    this.initialized = true;
                }
            } catch (IOException ioe) {
                if (Constants.ZERO > 0) Log.e(TAG, "connect - IO Error in find: " + ioe.getMessage());
                this.success = false;
            } catch (SAXException se) {
                if (Constants.ZERO > 0) Log.e(TAG, "connect - SAX Error in find: " + se.getMessage());
                this.success = false;
            } catch (ParserConfigurationException pce) {
                if (Constants.ZERO > 0) Log.e(TAG, "connect - Parser Error in find: " + pce.getMessage());
                this.success = false;
            } catch (InitAppException ioe) {
                if (Constants.ZERO > 0) Log.e(TAG, "connect - Error while accessing StatManager : " + ioe.getMessage());
                this.success = false;
            } catch (Exception e) {
                if (Constants.ZERO > 0) Log.e(TAG, "connect - Unknown error in find: " + e.getMessage());
                this.success = false;
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException ioe) {
                        if (Constants.ZERO > 0) Log.e(TAG, "connect - IO ERROR in find: " + ioe.getMessage());
                        // A failure closing the stream turns the result into false even after a
                        // good reply, but initialized stays true.
                        this.success = false;
                    }
                }
            }

            if (Constants.ZERO >= 4) Log.i(TAG, "connect - RETURN: " + this.success);
            if (Constants.ZERO >= 4) Log.i(TAG, "[ ] Exit connect");
        }

        return this.success;
    }

    /*########################################################################################*/
    /*                                                                                        */
    /* GETTERS                                                                                */
    /*                                                                                        */
    /*########################################################################################*/

    private String getApplicationId() {
        if (Constants.ZERO >= 4) Log.i(TAG, "[ ] Enter getApplicationId");
        String applicationId = null;

        synchronized (this.lock) {
            applicationId = this.applicationId;
        }

        if (Constants.ZERO >= 4) Log.i(TAG, "getApplicationId - RETURN: " + applicationId);
        if (Constants.ZERO >= 4) Log.i(TAG, "[ ] Exit getApplicationId");

        return applicationId;
    }

    private String getApplicationKey() {
        if (Constants.ZERO >= 4) Log.i(TAG, "[ ] Enter getApplicationKey");
        String applicationKey = null;

        synchronized (this.lock) {
            applicationKey = this.applicationKey;
        }

        // The key is masked in the log so it never appears there.
        if (Constants.ZERO >= 4) Log.i(TAG, "getApplicationKey - RETURN: ***");
        if (Constants.ZERO >= 4) Log.i(TAG, "[ ] Exit getApplicationKey");

        return applicationKey;
    }

    private String getApplicationVersion() {
        if (Constants.ZERO >= 4) Log.i(TAG, "[ ] Enter getApplicationVersion");
        String applicationVersion = null;

        synchronized (this.lock) {
            applicationVersion = this.applicationVersion;
        }

        if (Constants.ZERO >= 4) Log.i(TAG, "getApplicationVersion - RETURN: " + applicationVersion);
        if (Constants.ZERO >= 4) Log.i(TAG, "[ ] Exit getApplicationVersion");

        return applicationVersion;
    }

    private String getUserAgent() {
        if (Constants.ZERO >= 4) Log.i(TAG, "[ ] Enter getUserAgent");
        String userAgent = null;

        synchronized (this.lock) {
            userAgent = this.applicationId + " - " + this.applicationVersion + " - " + this.deviceName + " - " + this.deviceVersion;
        }

        if (Constants.ZERO >= 4) Log.i(TAG, "getUserAgent - RETURN: " + userAgent);
        if (Constants.ZERO >= 4) Log.i(TAG, "[ ] Exit getUserAgent");

        return userAgent;
    }

    public final InitResponse getResponse() {
        if (Constants.ZERO >= 4) Log.i(TAG, "[ ] Enter getResponse");
        InitResponse response = null;

        synchronized (this.lock) {
            response = this.response;
        }

        if (Constants.ZERO >= 4) Log.i(TAG, "getResponse - RETURN: " + ((response != null) ? response.toString() : response));
        if (Constants.ZERO >= 4) Log.i(TAG, "[ ] Exit getResponse");

        return response;
    }

    /**
     * Uploads stored sessions and skips the request if this instance has already succeeded once.
     */
    public final boolean connect(AdService adService) {
        return this.performConnect(adService, false, false, true);
    }
    
    public final boolean connectWithOptions(AdService adService, boolean forceFetch, boolean forStatsOnly, boolean uploadSessions) {
        return this.performConnect(adService, forceFetch, forStatsOnly, uploadSessions);
    }

}
