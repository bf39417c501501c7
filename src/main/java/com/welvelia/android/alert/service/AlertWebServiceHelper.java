package com.welvelia.android.alert.service;

import android.content.Context;
import android.util.Xml;

import com.welvelia.android.appinit.model.ConfigEntry;
import com.welvelia.android.appinit.security.SecureStrings;
import com.welvelia.android.h.error.InitAppException;
import com.welvelia.android.alert.prefs.SeaPreferences;
import com.welvelia.android.alert.service.xml.ChannelXmlHandler;
import com.welvelia.android.util2.Constants;
import com.welvelia.android.identity.AesCipher;
import com.welvelia.android.ads.AdService;
import com.welvelia.android.util.DateGzipUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

/**
 * AlertWebServiceHelper
 * 
 */
public final class AlertWebServiceHelper
{
    // Debug messages below are built but never written out
    private static final String tag = Constants.LOG_LEVEL != 0 ? "AlertWebServiceHelper" : "";

    /**
     * Update push subscription
     */
    public static List<ConfigEntry> syncUpdate(Context context, AdService adService, String dvc, String var, String deviceId, String pushSeaKey, String ua) throws InitAppException
    {
        // The URI template takes the application id first and the version second.
        String uri = String.format(SecureStrings.resolveKey("PSU"), dvc, var);
        // Prepare the request content
        String content = buildInscription(context, dvc, var, deviceId);
        // Crypt + compress the request content
        byte[] encryptedContent = encodeContent(content, pushSeaKey);
        // Handler collecting the channels of the response
        ChannelXmlHandler handler = new ChannelXmlHandler();
        // The echo buffer exists only at verbose levels; the handler skips echoing while it is
        // null.
        if ( Constants.LOG_LEVEL >= 5 ) {
            // Prepare to echo the XML response
            handler.echoBuffer = new StringBuilder();
        }
        // Send the update request
       if ( false == sendRequest(context, adService, uri, encryptedContent, ua, handler, "ISO-8859-1") ) {
            // Update request failed
            throw new InitAppException("SEA Access exception");
        }
        // The message is built here but never written out.
        if ( Constants.LOG_LEVEL >= 5 ) {
            String logTag = tag;
            String message = "syncUpdate: response="+handler.echoBuffer;
        }
        // Store push channels in preferences files
        SeaPreferences.setPushChannels(context, handler.getChannels());
        // Return acknowledged channels back to caller
        return handler.getChannels();
    }

    /**
     * Internal method to build SEA registration content
     * 
     * @throws InitAppException
     */
    private static String buildInscription(Context ctxt, String appId, String appVersion, String deviceId) throws InitAppException
    {
        // Builds an inscription/appDevice document whose token and userId attributes are written
        // only when a value is stored.
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }

        // The serializer
        final XmlSerializer ser = Xml.newSerializer();
        // The string receiver
        final StringWriter out = new StringWriter();
        try {
            ser.setOutput(out);
            // The declaration says UTF-8, but the response side is read as ISO-8859-1; each
            // direction uses its own charset.
            ser.startDocument("UTF-8", true);
            ser.startTag("", "inscription");

            ser.startTag("", "appDevice");

            ser.attribute("", "appId", appId);
            ser.attribute("", "appV", appVersion);
            ser.attribute("", "dvId", deviceId);

            // Add the notification token if one is stored
            String tokenValue = SeaPreferences.getToken(ctxt);
            if (tokenValue != null) {
                ser.attribute("", "token", tokenValue);
            }
            String inscriptionIdValue = SeaPreferences.getUserId(ctxt);
            if (inscriptionIdValue != null) {
                ser.attribute("", "userId", inscriptionIdValue);
            }

            ser.endTag("", "appDevice");
            ser.endTag("", "inscription");
            ser.endDocument();

            String result = out.toString();
            if ( Constants.LOG_LEVEL >= 4 ) {
                String logTag = tag;
                String message = "buildContent content=" + result;
            }
            // Return XML content as string
            return result;
        } catch (Exception e) {
            if ( Constants.LOG_LEVEL >= 4 ) {
                String logTag = tag;
            }
            // Any serializer failure is wrapped, so callers see only InitAppException.
            throw new InitAppException(e);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // Ignored
            }
        }
    }

    /**
     * Send HTTP POST SEA Request
     */
    private static boolean sendRequest(Context ctxt, AdService adService, String uri, byte[] encryptedContent, String ua, DefaultHandler handler, String charset)
    {
        // Returns true only when the server answers 200, the body parses and the stream closes
        // without error; a null URI or null body returns false without a request.
        if ( Constants.LOG_LEVEL >= 4 ) {
            String logTag = tag;
            String message = "syncUpdate uri="+uri+" content="+(encryptedContent!=null?new String(encryptedContent) : null);
        }

        // Push subscription status
        boolean success = false;
        // Push subscription data stream
        InputStream retrievedContent = null;

        // Check if content & uri are set
        if (uri != null && encryptedContent != null) {
            // Perform the update request
            try {
                // The headers say the body is gzip-compressed and then ciphered, matching the
                // order in encodeContent.
                Map<String, String> headers = new HashMap<>();
                headers.put("User-agent", ua);
                headers.put("Content-Encoding", "ciphered-gzip");

                adService.setHeaders(headers);

                HttpURLConnection connection = adService.postContent(uri, "application/octet-stream", encryptedContent, "gzip, zip, text/xml");

                // Check if request succeeded
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    // The stream is opened before parser setup so the finally block can close it
                    // if parser creation throws.
                    retrievedContent = connection.getInputStream();
                    final XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    // Do not resolve external entities
                    try {
                        // Parsers that do not support these features keep their defaults; the
                        // request still proceeds.
                        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                        // Feature not supported by this parser
                    }
                    reader.setContentHandler(handler);
                    // Asked again after setup; the reference the finally block closes is this
                    // later one.
                    retrievedContent = connection.getInputStream();
                    String enc = connection.getContentEncoding();
                    if ( Constants.LOG_LEVEL >= 4 ) {
                        String logTag = tag;
                        String message = "Content-Encoding is: " + enc;
                    }
                    String typ = connection.getContentType();
                    if ( Constants.LOG_LEVEL >= 4 ) {
                        String logTag = tag;
                        String message = "Content-Type is: " + typ;
                    }
                    InputStream decodedContent = retrievedContent;
                    // "gzip" is tested first because a value containing "gzip" also contains
                    // "zip".
                    if (enc != null && enc.contains("gzip")) {
                        decodedContent = new GZIPInputStream(retrievedContent);
                    } else if (enc != null && enc.contains("zip")) {
                        // The reply is the first entry of the zip.
                        decodedContent = new ZipInputStream(retrievedContent);
                        ((ZipInputStream) decodedContent).getNextEntry();
                    }
                    // Closing the decoding stream in finally also ends its inflater.
                    retrievedContent = decodedContent;
                    // Update request server response decoding
                    reader.parse(new InputSource(new InputStreamReader(decodedContent, charset)));
                    // check for x-nokia header
                    String aliasFromNokia = connection.getHeaderField("x-nokia-gid");
                    // The alias is stored only after a full parse, so a malformed body leaves the
                    // previous alias in place.
                    if (aliasFromNokia != null) {
                        // store aliasFromNokia
                        if ( Constants.LOG_LEVEL >= 4 ) {
                            String logTag = tag;
                            String message = "Found alias in HTTP headers : " + aliasFromNokia;
                        }
                        SeaPreferences.setAlias(ctxt, aliasFromNokia);
                    }
                    // Consider that everything is OK if we reach that point
                    success = true;
                }
                else if ( Constants.LOG_LEVEL > 0 ) {
                    String logTag = tag;
                    String message = "HTTP Error - code : " + connection.getResponseCode();
                }
            } catch (Exception ex) {
                if (Constants.LOG_LEVEL > 0) {
                    String logTag = tag;
                }
            } finally {
                // Check if datastream is allocated
                if (retrievedContent != null) {
                    try {
                        // Close connection datastream
                        retrievedContent.close();
                    } catch (IOException ioex) {
                        if (Constants.LOG_LEVEL > 0) {
                            String logTag = tag;
                            String message = "IO ERROR in find: " + ioex.getMessage();
                        }
                        // A close failure turns an otherwise successful exchange into a failure.
                        success = false;
                    }
                }
            }
        }
        return success;
    }

    /**
     * Internal method to crypt and zip a SEA push content (returns null if
     * pushSeaKey is null)
     * 
     * @param pushSeaContent
     *            The SEA push content
     * @param pushSeaKey
     *            The key used to crypt content
     * @return The crypted+zipped SEA push content
     * @throws InitAppException
     */
    private static byte[] encodeContent(String pushSeaContent, String pushSeaKey) throws InitAppException
    {
        // Compresses first and then encrypts with the push key; a null key returns null, which
        // sendRequest treats as nothing to send.
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
            String message = "prepareSEAContent Key=" + pushSeaKey;
        }

        byte[] result = null;
        if (pushSeaKey == null) {
            if (Constants.LOG_LEVEL > 0) {
                String logTag = tag;
            }
        } else {
            try {
                // Crypt, zip, and convert to byte array XML push content
                result = AesCipher.encryptCbc(pushSeaKey, DateGzipUtil.gzipToBytes(pushSeaContent));
            } catch (IOException e) {
                if ( Constants.LOG_LEVEL >= 2 ) {
                    String logTag = tag;
                    String message = "IOException - prepareSEAContent cannot zipStringToBytes content=" + pushSeaContent;
                }
                throw new InitAppException(e);
            } catch (Exception e) {
                if ( Constants.LOG_LEVEL >= 2 ) {
                    String logTag = tag;
                    String message = "Exception - prepareSEAContent cannot zipStringToBytes content=" + pushSeaContent;
                }
                throw new InitAppException(e);
            }
        }
        return result;
    }
}
