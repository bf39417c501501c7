/*
 * Fetches a login and password pair from the AGS web service during startup and stores it, or
 * records that the device is not eligible. checkPreconditions stores whether the SIM passes the
 * network check and returns false for SIMs that don't. initialize creates the AdService client
 * that execute later passes to the request. execute reuses saved credentials when they exist;
 * otherwise it posts an XML-RPC request through requestAgsSecrets, which reads the reply with
 * extractXmlValue. On most failures execute fires FETCH_ERROR and blocks in awaitSignal until
 * handleEvent calls signalAll.
 */
package com.welvelia.android.sfrwifi.modules.ags;

import com.welvelia.android.appmanager.module.EventName;
import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.appmanager.module.ModuleException;
import com.welvelia.android.appmanager.module.ModuleListener;
import com.welvelia.android.appmanager.module.ModuleName;
import com.welvelia.android.appmanager.util.AppManagerPreferences;
import com.welvelia.android.ads.AdService;
import com.welvelia.android.sfrwifi.SFRWiFiApplication;
import com.welvelia.android.sfrwifi.modules.ServiceStateLogger;
import com.welvelia.android.sfrwifi.util.SecretLookup;
import com.welvelia.android.util2.Constants;
import com.welvelia.android.util.network.NetworkUtils;
import com.welvelia.android.identity.Prefs;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;

import javax.net.ssl.SSLHandshakeException;

public final class AgsInitModule extends Module {

	/**
	 * Event fired to notify that AGS initialization module encounter a fetch error <br/>
	 * Event should be handled via {@link #handleEvent(ModuleName, Object...)}
	 */
	public static final EventName FETCH_ERROR = new EventName("SFRWIFI_AGS_FETCH_ERROR");

	/**
	 * Event used to continue the initialization after a FETCH_ERROR was notified
	 */
	public static final ModuleName FETCH_ERROR_CONTINUE = new ModuleName("SFRWIFI_AGS_FETCH_ERROR_BUT_CONTINUE");

	/** AGS Url */
	private String agsUrl = SecretLookup.lookup("AGUL");
	/** AGS service id */
	private String agsServiceId = SecretLookup.lookup("AGID");
	/** AGS method name */
	private String agsMethodName = SecretLookup.lookup("AGME");

	/** Set when AGS credentials are available or the fetch can be skipped */
	private boolean eligible = false;

	/** AGS server http client */
	private AdService httpClient;

	/** Ags Webservice result code */
	private int agsResultCode = -1;

	/**
	 * Login at index 0 and password at index 1, either loaded from saved credentials or filled by
	 * requestAgsSecrets; null until execute runs.
	 */
	private String[] agsTokens;

	/**
	 * Error code at index 0 and error text at index 1, as filled by requestAgsSecrets; stays null
	 * when saved credentials or airplane mode skip the request.
	 */
	private String[] agsErrors;

	public AgsInitModule(String progressLabel, ModuleListener owner) {
		super(ModuleId.APPLICATION_MODULE, 1, progressLabel, owner);
	}

	@Override
	public boolean checkPreconditions() throws ModuleException {

		boolean preconditionsValid = true;

		// Check if it's an SFR mobile SIM card
		boolean sfrMobileSim = NetworkUtils.isSfrNetwork(getAppManager().getContext());
		// A SIM that fails the network check stores "false" for both the SIM flag and eligibility,
		// then returns false. A passing SIM stores only the SIM flag as "true" and leaves
		// eligibility to execute.
		if (!sfrMobileSim) {
			Prefs.putIdentifiedString(getAppManager().getContext(), "sfrwifi.is_sfr_sim", "false");
			Prefs.putIdentifiedString(getAppManager().getContext(), "sfrwifi.is_sfrwifi_eligible",
					"false");

			// Not an SFR mobile SIM card > Module should not execute
			preconditionsValid = false;
		} else {
			Prefs.putIdentifiedString(getAppManager().getContext(), "sfrwifi.is_sfr_sim", "true");
		}

		return preconditionsValid;
	}

	/**
	 * Must run before execute, which hands httpClient to requestAgsSecrets with no null check.
	 */
	@Override
	public void initialize() {
		// Instanciate http client
		httpClient = new AdService(getAppManager().getContext());
	}

	@Override
	public void execute() {
		// Initialize
		agsTokens = AppManagerPreferences.loadCredentials(getAppManager().getContext());
		if (agsTokens != null) {
			// Already done, can be skipped
			eligible = true;
		} else {
			if (Constants.LOG_LEVEL >= 5) {
				String message = "SFR WiFi AGS Token not available => Fetch on : " + agsUrl;
			}

			// In airplane mode no request is attempted; the else branch reports code 500 through
			// FETCH_ERROR instead.
			if (!NetworkUtils.isAirplaneMode(getAppManager().getContext())) {
				if (NetworkUtils.isWifiConnected(getAppManager().getContext()))
				{
					NetworkUtils.isWifiDisconnected(getAppManager().getContext());
				}

				// Initiate AGS tokens and secret
				agsTokens = new String[2];
				// requestAgsSecrets only proceeds when the token array has exactly two slots, and
				// it writes the error array at indices 0 and 1 without checking its length.
				agsErrors = new String[2];

				// 0 means the tokens were filled. A positive value is the server faultCode, while
				// -1, -2 and -3 mark local, handshake and certificate failures; agsErrors
				// describes each failure.
				agsResultCode = requestAgsSecrets(httpClient, agsUrl, agsMethodName, agsServiceId, agsTokens, agsErrors);

				if (Constants.LOG_LEVEL >= 2) {
					String message = "agsResultCode : " + agsResultCode;
				}

				// Every non-zero code is sent to tracking with agsErrors[0] and agsErrors[1] as
				// code and message, before the 106 check runs.
				if (agsResultCode != 0) {
					if (Constants.LOG_LEVEL > 0) {
						String message = "SFR WIFI AGS error '" + agsResultCode + "' agsErrors[0] : " + this.agsErrors[0] + " agsErrors[1] : " + this.agsErrors[1];
					}
					ServiceStateLogger.trackServiceError("ws_ags_modto_initialisation2",agsErrors[0],agsErrors[1]);

					// Code 106 stores eligibility as "false" and saves an empty credential pair,
					// then sets eligible to true, so the module finishes without firing
					// FETCH_ERROR. Example: a faultCode of 106 in the reply gives agsResultCode
					// 106 and agsErrors[0] "106".
					if (this.agsErrors[0].trim().equals("106"))
					{
						// Error 106: mark as not eligible and store empty credentials
						Prefs.putIdentifiedString( getAppManager().getContext(), "sfrwifi.is_sfrwifi_eligible", "false");
						AppManagerPreferences.saveCredentials(getAppManager().getContext(), "", "");
						eligible = true;
					}
					else {
						// Execution blocks here until handleEvent receives a signal and calls
						// signalAll.
						fireEvent(FETCH_ERROR, agsResultCode);
						// Blocks the calling thread until handleEvent runs signalAll; eligible is
						// set to false only after that wakeup.
						awaitSignal();

						eligible = false;
					}
				} else {
					if (Constants.LOG_LEVEL >= 2) {
						String message = "SFR WIFI AGS success '" + agsTokens[0] + "'" + agsTokens[1];
					}
					// Success tracking is skipped when no application instance exists, the same
					// guard ServiceStateLogger applies.
					if( SFRWiFiApplication.getInstance() != null )
					{
						ServiceStateLogger.trackEventWithLabel(SFRWiFiApplication.getInstance(), "ws_ags_modto_initialisation2", "ok", "");
					}

					Prefs.putIdentifiedString(getAppManager().getContext(), "sfrwifi.is_sfrwifi_eligible",
							"true");
					// Eligibility is stored as "true" and the login and password pair is saved
					// before the eligible field is set.
					AppManagerPreferences.saveCredentials(getAppManager().getContext(), agsTokens[0], agsTokens[1]);

					// Set eligible thanks to the previous call status
					eligible = true;
				}
			} else {
				// Device is in airplane mode: fire a FETCH_ERROR event to acknowledge the failure
				fireEvent(FETCH_ERROR, 500);
				// The fixed code 500 is passed as the event parameter because no request produced
				// a result code.
				awaitSignal();

				eligible = false;
			}
		}


	}

	/**
	 * Does nothing; execute has already stored every result.
	 */
	@Override
	public void complete() {
	}

	@Override
	public void handleEvent(ModuleName eventType, Object... eventParameters) {
		// Every event, whatever its name, ends in signalAll, so any event releases a thread
		// waiting in execute; FETCH_ERROR_CONTINUE only differs by skipping the log message.
		super.handleEvent(eventType, eventParameters);

		if (eventType != FETCH_ERROR_CONTINUE && Constants.LOG_LEVEL >= 2) {
			String message = "Unhandled event : " + eventType + " => signalAll() by default";
		}

		signalAll();
	}


	  /**
     * Call the AGS Web service and register the device
     *
     * @param httpClient 	http client used for the request
     * @param agsHost 		AGS web service url
     * @param methodName 	AGS method name
     * @param deviceUid 	AGS service id
     * @param ret			user access info returned values (previously allocated array)
     * @param errorValues 	error info returned values (previously allocated array)
     * @return <ul><li>0 on success</li>
     * 			   <li>the AGS fault code or a negative value on failure</li></ul>
     */
	 private static int requestAgsSecrets(AdService httpClient, String agsHost, String methodName, String deviceUid, String[] ret, String[] errorValues)
    {
        int retCode;

        // A null token array, or one whose length is not two, skips the request and returns -1
        // without touching errorValues.
        if ((ret != null) && (ret.length == 2))
        {
            try
            {
                retCode = 0;

                /** HTTP request headers */
                HashMap<String, String> headers = new HashMap<String, String>();

                /** AGS request body */
                StringBuffer agsInitRequest = new StringBuffer();

                // The body is an XML-RPC methodCall with one struct parameter that holds
                // service_id.
                agsInitRequest.append("<methodCall>");
                agsInitRequest.append("<methodName>").append(methodName).append("</methodName>");
                agsInitRequest.append("<params>");
                agsInitRequest.append("<param>");
                agsInitRequest.append("<value>");
                agsInitRequest.append("<struct>");
                agsInitRequest.append("<member>");
                agsInitRequest.append("<name>service_id</name>");
                agsInitRequest.append("<value>");
                agsInitRequest.append("<string>" + deviceUid + "</string>");
                agsInitRequest.append("</value>");
                agsInitRequest.append("</member>");
                agsInitRequest.append("</struct>");
                agsInitRequest.append("</value>");
                agsInitRequest.append("</param>");
                agsInitRequest.append("</params>");
                agsInitRequest.append("</methodCall>");

                if (Constants.LOG_LEVEL >= 3) {
                    String message = "requestAGS(...) - REQUEST : " + agsInitRequest.toString();
                }

                // The body is encoded as UTF-8 to match the charset passed to post.
                byte[] body = agsInitRequest.toString().getBytes("UTF-8");

                // Setup headers
                httpClient.setHeaders(headers);
                // The post sends text/xml after setting an empty header map. Any status other than
                // 200 becomes -1 with the status as the error code; for example, 503 gives
                // errorValues "503" and "ERROR_HTTP_RESPONSE".
                HttpURLConnection cnx = httpClient.post(agsHost, "text/xml", body, "UTF-8");

                // Check response code
                if (cnx.getResponseCode() == 200)
                {
                    // Retreive return
                    InputStream is = cnx.getInputStream();

                    if (is != null)
                    {
                        // Retrieve encoding
                        String encoding = cnx.getContentEncoding();
                        // Falls back to UTF-8 when the response carries no content encoding.
                        if (encoding == null)
                        {
                            encoding = "UTF-8";
                        }

                        String fetchedContent = AdService.readStream(new InputStreamReader(is, encoding));
                        // Remove line breaks from the response
                        fetchedContent = fetchedContent.replaceAll("\r", "");
                        fetchedContent = fetchedContent.replaceAll("\n", "");

                        
                        if (Constants.LOG_LEVEL >= 3)
                        {
                            String message = "requestAGS(...) RESPONSE : " + fetchedContent;
                        }

                        
                        
                        // Spaces are removed after logging so that the whitespace-free search
                        // patterns below can match. This also strips spaces inside returned
                        // values: a faultString "Unknown service" comes back as "Unknownservice".
                        fetchedContent = fetchedContent.replaceAll(" ", "");

                        // Parse return
                        String code = extractXmlValue(fetchedContent, "<member><name>faultCode</name><value><int>", "</int></value></member>");

                        // A missing faultCode is taken as success; login and password must then
                        // both be found, or the result becomes -1 with "200" and
                        // ERROR_PARSING_NULL_SECRETS.
                        if (code == null)
                        {
                            // Decode returned credentials
                            ret[0] = extractXmlValue(fetchedContent, "<member><name>login</name><value><string>", "</string></value></member>");
                            // extractXmlValue returns null for an empty login or password string,
                            // so an empty value also fails the check below.
                            ret[1] = extractXmlValue(fetchedContent, "<member><name>password</name><value><string>", "</string></value></member>");

                            if (Constants.LOG_LEVEL >= 3)
                            {
                                String message = "requestAgsUserSecrets - login: '" + ret[0] + "' password: '" + ret[1] + "'";
                            }

                            // Check if credentials are ok
                            if ((ret[0] == null) || (ret[1] == null))
                            {
                                // Credentials have not been retrieved
                                retCode = -1;
                                errorValues[0] = "200";
                                errorValues[1] = "ERROR_PARSING_NULL_SECRETS";
                            }
                            else
                            {
                                retCode = 0;
                            }
                        }
                        else
                        {
                            if (Constants.LOG_LEVEL > 0)
                            {
                                String message = "requestAGS(...) - error : '" + code + "'";
                            }
                            // The fault text becomes the return code; non-numeric text throws
                            // NumberFormatException, which the generic catch turns into -1 with
                            // "121" and an ERROR_EXCEPTION message.
                            retCode = Integer.parseInt(code);
                            // Parsing and printing normalises the code, for example "0106" becomes
                            // "106", which is the form execute compares against.
                            errorValues[0] = Integer.toString(Integer.parseInt(code));

                            // Decode the string info
                            code = extractXmlValue(fetchedContent, "<member><name>faultString</name><value><string>", "</string></value></member>");
                            // An absent faultString yields an empty message rather than null.
                            if (code != null)
                            {
                                errorValues[1] = code;
                            }
                            else
                            {
                                errorValues[1] = "";
                            }
                        }
                    }
                    else
                    {
                        // No error provided
                        retCode = -1;
                        // A null stream on a 200 response is reported as -1 with "200" and
                        // ERROR_PARSING_NO_INPUT_STREAM.
                        errorValues[0] = "200";
                        errorValues[1] = "ERROR_PARSING_NO_INPUT_STREAM";
                    }
                }
                else
                {
                    if (Constants.LOG_LEVEL > 0)
                    {
                        String message = "requestAGS(...) - HTTP response code : '" + cnx.getResponseCode() + "'";
                    }

                    // Return http code as error
                    retCode = -1;
                    errorValues[0] = Integer.toString(cnx.getResponseCode());
                    errorValues[1] = "ERROR_HTTP_RESPONSE";
                }
            }
            catch (javax.net.ssl.SSLHandshakeException e)
            {
                // Handshake failures return -2 with "121" in both slots. When the exception has a
                // message, slot 1 becomes a prefixed text holding at most its first 100
                // characters; a 150-character message keeps only characters 0 to 99.
                retCode = -2;

                if (Constants.LOG_LEVEL > 0)
                {
                    String message = "SSLHandshakeException\t" + e.getMessage();
                }
                errorValues[0]="121";
                errorValues[1]="121";
                                              
                if (e.getMessage() != null)
                  {
                      if (e.getMessage().length() > 100)
                      {
                          errorValues[1] = "ERROR_SSLHANDSHAKE_EXCEPTION " + e.getMessage().substring(0, 100);
                      }
                      else
                      {
                          errorValues[1] = "ERROR_SSLHANDSHAKE_EXCEPTION " + e.getMessage();
                      }
                  }
            }
            catch (Exception e)
            {
                // Any other exception gives -1 and the same "121" defaults and 100-character cut
                // as the handshake case.
                retCode = -1;
                if (Constants.LOG_LEVEL > 0)
                {
                    String message = "Exception\t" + e.getMessage();
                }

                errorValues[0] = "121";
                errorValues[1] = "121";

                if (e.getMessage() != null)
                {
                    if (e.getMessage().length() > 100)
                    {
                        errorValues[1] = "ERROR_EXCEPTION " + e.getMessage().substring(0, 100);
                    }
                    else
                    {
                        errorValues[1] = "ERROR_EXCEPTION " + e.getMessage();
                    }

                    // -3 replaces -1 only when the message contains this certificate text; a null
                    // message keeps -1 with "121" in both slots.
                    if( e.getMessage().contains("Not trusted server certificate") )
                    {
                        retCode = -3;
                    }
                }
            }
        }
        else
        {
            if (Constants.LOG_LEVEL >= 3)
            {
                String message = "requestAGS(...) 'secrets' missed initialised " + ((ret != null) ? ret.length : "NULL") + ": Should never occured";
            }
            // Reached only when the token array is null or its length is not two.
            retCode = -1;
        }

        return retCode;
    }

    /**
     * Returns the text between the first occurrence of offset and the next endTag after it, or
     * null when offset is missing, endTag is missing or the value is empty. Example: offset "<a>"
     * and endTag "</a>" on "x<a>42</a>" give start 4 and end 6 and return "42", while "<a></a>"
     * makes start equal end and returns null.
     */
    private static String extractXmlValue(String xml, String offset, String endTag)
    {
        String ret = null;
        int offsetLen = offset.length();

        int pos;
        int endPos;
        int startPos;

        pos = xml.indexOf(offset);

        if (pos >= 0)
        {
            startPos = pos + offsetLen;
            endPos = xml.indexOf(endTag, startPos);

            if ((endPos >= 0) && (startPos < endPos))
            {
                ret = xml.substring(startPos, endPos);
            }
        }

        return ret;
    }

}
