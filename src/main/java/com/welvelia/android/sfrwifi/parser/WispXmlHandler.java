/*
 * Collects the values of a WISP gateway XML reply into one WispParams object while a SAX parser
 * walks the document. startDocument creates a fresh WispParams, startElement raises a flag for the
 * reply type and for the leaf element entered, characters writes the text into the field whose
 * flags are up, and endElement lowers the flags again. Only elements inside WISPAccessGatewayParam
 * and, below it, inside a reply type that allows that leaf are stored. Element names are trimmed
 * and compared without regard to case. After parsing, getParams hands back the filled object.
 */
package com.welvelia.android.sfrwifi.parser;

import com.welvelia.android.util2.Constants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is a SAX2 parser which allows fast XML parsing to retrieve data
 * passed by a WISP. It stores all information into WispParams instance.
 */
public final class WispXmlHandler extends DefaultHandler {

    /**
     * Created by startDocument and filled by startElement and characters; it is null until the
     * first document starts, and startElement writes to it, so startDocument has to run first, as
     * a SAX parser does.
     */
    private WispParams params = null;

    // true if WISPAccessGatewayParam tag
    private boolean inWispParam = false;

    // is true if tag=redirect
    private boolean inWispParamRedirect = false;

    // is true if tag=proxy
    private boolean inWispParamProxy = false;

    // is true if tag=authenticationReply
    private boolean inWispParamAuthenticationReply = false;

    // is true if tag=authenticationPollReply
    private boolean inWispParamAuthenticationPollReply = false;

    // is true if tag=logoffReply
    private boolean inWispParamLogoffReply = false;

    // is true if tag=abortLoginReply
    private boolean inWispParamAbortLoginReply = false;

    /**
     * Shared by all six reply types; whichever reply flag is up, its text always lands in
     * messageType.
     */
    private boolean inMessageType = false;

    /**
     * Shared by all six reply types; its text always lands in responseCode.
     */
    private boolean inResponseCode = false;

    // redirect if and only if inWispParamRedirect==true
    private boolean inAccessProcedure = false;

    /**
     * Raised only under redirect; its text replaces accessLocation.
     */
    private boolean inAccessLocation = false;

    /**
     * Raised only under redirect; its text replaces locationName.
     */
    private boolean inLocationName = false;

    /**
     * Raised only under redirect; its text is appended, so a URL split into several character
     * chunks is rebuilt whole.
     */
    private boolean inLoginUrl = false;

    /**
     * Raised only under redirect; its text is appended to abortLoginUrl.
     */
    private boolean inAbortLoginUrl = false;

    // proxy and authenticationPollReply
    private boolean inDelay = false;

    /**
     * Raised only under proxy; its text is appended to nextUrl.
     */
    private boolean inNextUrl = false;

    // authenticationReply and authenticationPollReply
    private boolean inReplyMessage = false;

    /**
     * Raised only under authenticationReply; its text is appended to loginResultsUrl.
     */
    private boolean inLoginResultsUrl = false;

    // common to authenticationReply AND authenticationPollReply AND
    // abortLoginReply
    private boolean inLogoffUrl = false;

    /**
     * Entering WISPAccessGatewayParam enables everything else. Inside it, a reply-type element
     * raises its flag and records its type name, and any other element raises a leaf flag only if
     * its name belongs to the first reply type whose flag is up, tested in the order redirect,
     * proxy, authenticationReply, authenticationPollReply, logoffReply, abortLoginReply.
     */
    @Override
    public final void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
            throws SAXException {

        // The outer element is matched wherever it appears; no parent element is checked.
        if (localName.trim().equalsIgnoreCase("WISPAccessGatewayParam")) {
            inWispParam = true;
        } else {

            // Elements outside WISPAccessGatewayParam raise no flag, so their text is never
            // stored.
            if (inWispParam) {

                // Reply-type names are tested before leaf names, so an element with a reply-type
                // name always changes the type and never counts as a field.
                if (localName.trim().equalsIgnoreCase("redirect")) {
                    inWispParamRedirect = true;
                    // A later reply-type element overwrites this, so getType reports the last one
                    // entered.
                    params.setType("Redirect");
                } else
                if (localName.trim().equalsIgnoreCase("proxy")) {
                    inWispParamProxy = true;
                    params.setType("Proxy");
                } else
                if (localName.trim().equalsIgnoreCase("authenticationreply")) {
                    inWispParamAuthenticationReply = true;
                    params.setType("AuthenticationReply");
                } else
                if (localName.trim().equalsIgnoreCase("authenticationpollreply")) {
                    inWispParamAuthenticationPollReply = true;
                    params.setType("AuthenticationPollReply");
                } else
                if (localName.trim().equalsIgnoreCase("logoffreply")) {
                    inWispParamLogoffReply = true;
                    params.setType("LogoffReply");
                } else
                if (localName.trim().equalsIgnoreCase("abortloginreply")) {
                    inWispParamAbortLoginReply = true;
                    params.setType("AbortLoginReply");
                } else {
                    // Only the first raised reply flag in this chain is consulted; for example,
                    // with redirect and proxy both open, a nextURL element raises nothing, because
                    // redirect has no such leaf.
                    if (inWispParamRedirect) {

                        if (localName.trim().equalsIgnoreCase("accessprocedure")) {
                            inAccessProcedure = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("accesslocation")) {
                            inAccessLocation = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("locationname")) {
                            inLocationName = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("loginurl")) {
                            inLoginUrl = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("messagetype")) {
                            inMessageType = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("responsecode")) {
                            inResponseCode = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("abortloginurl")) {
                            inAbortLoginUrl = true;
                        }
                    } else
                    if (inWispParamProxy) {

                        // Proxy accepts nextURL, messageType, responseCode and delay; a loginURL
                        // here raises nothing.
                        if (localName.trim().equalsIgnoreCase("nexturl")) {
                            inNextUrl = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("messagetype")) {
                            inMessageType = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("responsecode")) {
                            inResponseCode = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("delay")) {
                            inDelay = true;
                        }
                    } else
                    if (inWispParamAuthenticationReply) {

                        // AuthenticationReply accepts messageType, responseCode, replyMessage,
                        // loginResultsURL and logoffURL.
                        if (localName.trim().equalsIgnoreCase("messagetype")) {
                            inMessageType = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("responsecode")) {
                            inResponseCode = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("replymessage")) {
                            inReplyMessage = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("loginresultsurl")) {
                            inLoginResultsUrl = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("logoffurl")) {
                            inLogoffUrl = true;
                        }
                    } else
                    if (inWispParamAuthenticationPollReply) {

                        // AuthenticationPollReply accepts messageType, responseCode, replyMessage,
                        // delay and logoffURL, but not loginResultsURL.
                        if (localName.trim().equalsIgnoreCase("messagetype")) {
                            inMessageType = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("responsecode")) {
                            inResponseCode = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("replymessage")) {
                            inReplyMessage = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("delay")) {
                            inDelay = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("logoffurl")) {
                            inLogoffUrl = true;
                        }
                    } else
                    if (inWispParamLogoffReply) {

                        // LogoffReply accepts only messageType and responseCode.
                        if (localName.trim().equalsIgnoreCase("messagetype")) {
                            inMessageType = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("responsecode")) {
                            inResponseCode = true;
                        }
                    } else
                    if (inWispParamAbortLoginReply) {

                        // AbortLoginReply accepts messageType, responseCode and logoffURL.
                        if (localName.trim().equalsIgnoreCase("messagetype")) {
                            inMessageType = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("responsecode")) {
                            inResponseCode = true;
                        } else
                        if (localName.trim().equalsIgnoreCase("logoffurl")) {
                            inLogoffUrl = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the chunk in the field chosen by the same order of flag tests as startElement, so
     * text counts only when inWispParam, a reply-type flag and a leaf flag of that type are all
     * up. Whitespace between elements, with no leaf flag up, falls through every branch and is
     * dropped.
     */
    @Override
    public final void characters(char aCharArray[], int aStart, int aLength) {
        // Builds a string from the whole buffer, then keeps the slice from aStart to aStart +
        // aLength; for example, buffer "xxloginyy" with aStart 2 and aLength 5 gives "login".
        String content = new String(aCharArray).substring(aStart, aStart + aLength);
        // Any exception while storing the chunk is caught below and not rethrown, so the parse
        // carries on with the next event.
        try {
            if (inWispParam) {
                if (inWispParamRedirect) {
                    // Setter fields keep only the last chunk when the parser splits the text,
                    // while URL fields such as loginURL and abortLoginURL append each chunk.
                    if (inAccessProcedure)
                        params.setAccessProcedure(content);
                    else
                    if (inAccessLocation)
                        params.setAccessLocation(content);
                    else
                    if (inLocationName)
                        params.setLocationName(content);
                    else
                    if (inLoginUrl)
                        params.appendLoginUrl(content);
                    else
                    if (inMessageType)
                        params.setMessageType(content);
                    else
                    if (inResponseCode)
                        params.setResponseCode(content);
                    else
                    if (inAbortLoginUrl) {
                        params.appendAbortLoginUrl(content);
                    }
                } else
                if (inWispParamProxy) {
                    // Under proxy, nextURL text is appended while delay, messageType and
                    // responseCode replace the earlier value.
                    if (inNextUrl)
                        params.appendNextUrl(content);
                    else
                    if (inMessageType)
                        params.setMessageType(content);
                    else
                    if (inResponseCode)
                        params.setResponseCode(content);
                    else
                    if (inDelay)
                        params.setDelay(content);
                } else
                if (inWispParamAuthenticationReply) {
                    // Under authenticationReply, both URL fields accumulate chunks; replyMessage
                    // keeps only the last chunk.
                    if (inMessageType)
                        params.setMessageType(content);
                    else
                    if (inResponseCode)
                        params.setResponseCode(content);
                    else
                    if (inReplyMessage)
                        params.setReplyMessage(content);
                    else
                    if (inLoginResultsUrl)
                        params.appendLoginResultsUrl(content);
                    else
                    if (inLogoffUrl)
                        params.appendLogoffUrl(content);
                } else
                if (inWispParamAuthenticationPollReply) {
                    // Under authenticationPollReply, logoffURL accumulates; delay and replyMessage
                    // are replaced.
                    if (inMessageType)
                        params.setMessageType(content);
                    else
                    if (inResponseCode)
                        params.setResponseCode(content);
                    else
                    if (inReplyMessage)
                        params.setReplyMessage(content);
                    else
                    if (inDelay)
                        params.setDelay(content);
                    else
                    if (inLogoffUrl)
                        params.appendLogoffUrl(content);
                } else
                if (inWispParamLogoffReply) {
                    // A logoffReply stores only messageType and responseCode.
                    if (inMessageType)
                        params.setMessageType(content);
                    else
                    if (inResponseCode)
                        params.setResponseCode(content);
                } else
                if (inWispParamAbortLoginReply) {
                    // Under abortLoginReply, logoffURL text is appended and the other two fields
                    // are replaced.
                    if (inMessageType)
                        params.setMessageType(content);
                    else
                    if (inResponseCode)
                        params.setResponseCode(content);
                    else
                    if (inLogoffUrl)
                        params.appendLogoffUrl(content);
                }
            }
        } catch (Exception e) {
            if (Constants.LOG_LEVEL > 0) {
                e.toString();
            }
        }
    }

    /**
     * Mirrors startElement: the same names, in the same order of tests, lower the flags that
     * startElement raised, so each leaf flag covers just the text between its start and end tags.
     */
    @Override
    public final void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // Leaving the outer element stops all storage even if inner flags are still up, because
        // characters and the tests below check inWispParam first.
        if (localName.trim().equalsIgnoreCase("WISPAccessGatewayParam")) {
            inWispParam = false;
        } else {
            if (inWispParam) {

                // Lowering a reply-type flag closes that type's branch; in well-formed XML its
                // leaf flags were already lowered by their own end tags.
                if (localName.trim().equalsIgnoreCase("redirect")) {
                    inWispParamRedirect = false;
                } else
                if (localName.trim().equalsIgnoreCase("proxy")) {
                    inWispParamProxy = false;
                } else
                if (localName.trim().equalsIgnoreCase("authenticationreply")) {
                    inWispParamAuthenticationReply = false;
                } else
                if (localName.trim().equalsIgnoreCase("authenticationpollreply")) {
                    inWispParamAuthenticationPollReply = false;
                } else
                if (localName.trim().equalsIgnoreCase("logoffreply")) {
                    inWispParamLogoffReply = false;
                } else
                if (localName.trim().equalsIgnoreCase("abortloginreply")) {
                    inWispParamAbortLoginReply = false;
                } else {
                    // A leaf flag is cleared only through the branch of the first reply flag still
                    // up, the same branch that raised it in startElement.
                    if (inWispParamRedirect) {
                        if (localName.trim().equalsIgnoreCase("accessprocedure")) {
                            inAccessProcedure = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("accesslocation")) {
                            inAccessLocation = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("locationname")) {
                            inLocationName = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("loginurl")) {
                            inLoginUrl = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("messagetype")) {
                            inMessageType = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("responsecode")) {
                            inResponseCode = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("abortloginurl")) {
                            inAbortLoginUrl = false;
                        }
                    } else
                    if (inWispParamProxy) {
                        // The proxy leaf names cleared here match those raised for proxy in
                        // startElement.
                        if (localName.trim().equalsIgnoreCase("nexturl")) {
                            inNextUrl = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("messagetype")) {
                            inMessageType = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("responsecode")) {
                            inResponseCode = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("delay")) {
                            inDelay = false;
                        }
                    } else
                    if (inWispParamAuthenticationReply) {
                        // The five authenticationReply leaf flags are lowered here by their end
                        // tags.
                        if (localName.trim().equalsIgnoreCase("messagetype")) {
                            inMessageType = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("responsecode")) {
                            inResponseCode = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("replymessage")) {
                            inReplyMessage = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("loginresultsurl")) {
                            inLoginResultsUrl = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("logoffurl")) {
                            inLogoffUrl = false;
                        }
                    } else
                    if (inWispParamAuthenticationPollReply) {
                        if (localName.trim().equalsIgnoreCase("messagetype")) {
                            inMessageType = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("responsecode")) {
                            inResponseCode = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("replymessage")) {
                            inReplyMessage = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("delay")) {
                            inDelay = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("logoffurl")) {
                            inLogoffUrl = false;
                        }
                    } else
                    if (inWispParamLogoffReply) {
                        // Only the two logoffReply leaf flags need lowering.
                        if (localName.trim().equalsIgnoreCase("messagetype")) {
                            inMessageType = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("responsecode")) {
                            inResponseCode = false;
                        }
                    } else
                    if (inWispParamAbortLoginReply) {
                        if (localName.trim().equalsIgnoreCase("messagetype")) {
                            inMessageType = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("responsecode")) {
                            inResponseCode = false;
                        } else
                        if (localName.trim().equalsIgnoreCase("logoffurl")) {
                            inLogoffUrl = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Each document starts with a fresh WispParams, so values from an earlier parse do not carry
     * into the new one; the flag fields are left as they are.
     */
    @Override
    public final void startDocument() throws SAXException {
        // Replaces the reference, so an object returned by an earlier getParams call keeps the
        // earlier values.
        params = new WispParams();
    }

    /**
     * Nothing to finish; the filled params stay in place for getParams.
     */
    @Override
    public final void endDocument() throws SAXException {
    }

    /**
     * Returns the same object the handler fills, not a copy; null before any document starts, and
     * still partly filled if called during a parse.
     */
    public final WispParams getParams() {
        return params;
    }
}
