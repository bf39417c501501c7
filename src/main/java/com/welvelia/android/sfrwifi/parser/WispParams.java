/*
 * Holds the text values read from one WISP gateway XML reply, one string per field, and every
 * field starts as the empty string. Most fields are replaced by their setter. The URL fields
 * (login, abort login, next, login results, logoff) only have append methods that add to the
 * current value, so a URL delivered in several pieces is joined back together. WispXmlHandler
 * creates one instance per document and fills it as elements are read; callers then read the
 * result through the getters.
 */
package com.welvelia.android.sfrwifi.parser;

public final class WispParams {

    // WISPAccessGatewayParam->X
    private String type;

    // messageType
    private String messageType;

    // responseCode
    private String responseCode;

    // accessProcedure
    private String accessProcedure;

    // accessLocation
    private String accessLocation;

    // locationName
    private String locationName;

    // loginURL
    private String loginUrl;

    // abortLoginURL
    private String abortLoginUrl;

    // delay
    private String delay;

    // nextURL
    private String nextUrl;

    // replyMessage
    private String replyMessage;

    // loginResultsURL
    private String loginResultsUrl;

    // logoffURL
    private String logoffUrl;

    /**
     * type -- X
     */
    public final String getType() {
        // Returns the reply type name stored by the parser, one of "Redirect", "Proxy",
        // "AuthenticationReply", "AuthenticationPollReply", "LogoffReply" or "AbortLoginReply", or
        // "" if no reply-type element was seen.
        return type;
    }

    /**
     * type
     */
    public final void setType(String t) {
        // Replaces any earlier value; when a reply holds several reply-type elements, the last one
        // stored wins.
        this.type = t;
    }

    /**
     * messageType.
     */
    public final String getMessageType() {
        return messageType;
    }

    /**
     * messageType
     */
    public final void setMessageType(String mt) {
        // Like the other setters, this overwrites, so if the text arrives in several chunks only
        // the last chunk passed in remains.
        this.messageType = mt;
    }

    /**
     * responseCode.
     */
    public final String getResponseCode() {
        return responseCode;
    }

    /**
     * responseCode.
     */
    public final void setResponseCode(String rc) {
        this.responseCode = rc;
    }

    /**
     * accessProcedure.
     */
    public final String getAccessProcedure() {
        return accessProcedure;
    }

    /**
     * accessProcedure.
     */
    public final void setAccessProcedure(String ap) {
        this.accessProcedure = ap;
    }

    /**
     * accessLocation.
     */
    public final String getAccessLocation() {
        return accessLocation;
    }

    /**
     * accessLocation.
     */
    public final void setAccessLocation(String al) {
        this.accessLocation = al;
    }

    /**
     * locationName.
     */
    public final String getLocationName() {
        return locationName;
    }

    /**
     * locationName.
     */
    public final void setLocationName(String ln) {
        this.locationName = ln;
    }

    /**
     * loginUrl.
     */
    public final String getLoginUrl() {
        return loginUrl;
    }

    /**
     * loginUrl, append the String param.
     */
    public final void appendLoginUrl(String lu) {
        // Concatenates onto the current value; since the constructor sets "", a first append of
        // "ab" then "cd" gives "abcd". A null argument is appended as the text "null" by Java
        // string concatenation.
        this.loginUrl += lu;
    }

    /**
     * abortLoginUrl.
     */
    public final String getAbortLoginUrl() {
        return abortLoginUrl;
    }

    /**
     * abortLoginUrl, append the String param.
     */
    public final void appendAbortLoginUrl(String alu) {
        this.abortLoginUrl += alu;
    }

    /**
     * delay.
     */
    public final String getDelay() {
        return delay;
    }

    /**
     * delay.
     */
    public final void setDelay(String d) {
        // The delay stays raw text; no conversion to a number happens here, so callers must parse
        // it and handle non-numeric values.
        this.delay = d;
    }

    /**
     * nextUrl.
     */
    public final String getNextUrl() {
        return nextUrl;
    }

    /**
     * nextUrl, append the String param.
     */
    public final void appendNextUrl(String nu) {
        this.nextUrl += nu;
    }

    /**
     * replyMessage.
     */
    public final String getReplyMessage() {
        return replyMessage;
    }

    /**
     * replyMessage.
     */
    public final void setReplyMessage(String rm) {
        this.replyMessage = rm;
    }

    /**
     * loginResultsUrl.
     */
    public final String getLoginResultsUrl() {
        return loginResultsUrl;
    }

    /**
     * loginResultsUrl, append the String param.
     */
    public final void appendLoginResultsUrl(String lru) {
        // Appends like the other URL methods; there is no setter, so the value can only grow until
        // a new instance is made.
        this.loginResultsUrl += lru;
    }

    /**
     * logoffUrl.
     */
    public final String getLogoffUrl() {
        return logoffUrl;
    }

    /**
     * logoffUrl, append the String param.
     */
    public final void appendLogoffUrl(String lu) {
        this.logoffUrl += lu;
    }

    /**
     * Starting every field at "" means the getters return "" rather than null until a setter is
     * given null, and the append methods have a base to concatenate onto.
     */
    public WispParams() {
        this.type = "";
        this.messageType = "";
        this.responseCode = "";
        this.accessProcedure = "";
        this.accessLocation = "";
        this.locationName = "";
        this.loginUrl = "";
        this.abortLoginUrl = "";
        this.delay = "";
        this.nextUrl = "";
        this.replyMessage = "";
        this.loginResultsUrl = "";
        this.logoffUrl = "";
    }
}
