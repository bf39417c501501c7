package com.welvelia.android.sfrwifi.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * One handler parses two documents in turn, so each document has to start from empty fields.
 */
@RunWith(RobolectricTestRunner.class)
public class WispXmlHandlerTest {

    /**
     * The parser decodes &amp; to a bare &. "CDATA[[...]]" is ordinary text here, since a real
     * CDATA section opens with "<![CDATA[".
     */
    private static final String REDIRECT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<WISPAccessGatewayParam xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xsi:noNamespaceSchemaLocation=\"http://wisp.example/WISPAccessGatewayParam.xsd\">"
            + "<Redirect><AccessProcedure>1.0</AccessProcedure>"
            + "<AccessLocation>CDATA[[isocc=fr,cc=33,ac=1,network=EXAMPLE,]]</AccessLocation>"
            + "<LocationName>CDATA[[Gare_de_Lyon]]</LocationName>"
            + "<LoginURL>https://login.hotspot.test/wispr?ip=10.0.0.2&amp;mac=00:11</LoginURL>"
            + "<AbortLoginURL>https://login.hotspot.test/abort</AbortLoginURL>"
            + "<MessageType>100</MessageType><ResponseCode>0</ResponseCode></Redirect>"
            + "</WISPAccessGatewayParam>";

    /**
     * This document has no namespace declarations and no LoginURL, so any value left over from
     * REDIRECT would show up.
     */
    private static final String AUTH_REPLY = "<WISPAccessGatewayParam>"
            + "<AuthenticationReply><MessageType>120</MessageType><ResponseCode>50</ResponseCode>"
            + "<ReplyMessage>Bienvenue</ReplyMessage>"
            + "<LoginResultsURL>https://login.hotspot.test/results</LoginResultsURL>"
            + "<LogoffURL>https://login.hotspot.test/logoff?id=7&amp;t=1</LogoffURL>"
            + "</AuthenticationReply></WISPAccessGatewayParam>";

    private static WispParams parse(WispXmlHandler handler, String xml) throws Exception {
        // InternetChecker parses the same way: the handler matches local names only
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Without namespace awareness, SAX may pass an empty localName, and a handler that matches
        // local names would then see no elements.
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
        return handler.getParams();
    }

    @Test
    public void readsRedirectThenAuthenticationReply() throws Exception {
        WispXmlHandler handler = new WispXmlHandler();

        WispParams redirect = parse(handler, REDIRECT);
        assertEquals("Redirect", redirect.getType());
        assertEquals("100", redirect.getMessageType());
        assertEquals("0", redirect.getResponseCode());
        assertEquals("1.0", redirect.getAccessProcedure());
        // The brackets stay in the value because the text is not a real CDATA section.
        assertEquals("CDATA[[Gare_de_Lyon]]", redirect.getLocationName());
        // The entity splits the text in several chunks: the URL must come whole
        assertEquals("https://login.hotspot.test/wispr?ip=10.0.0.2&mac=00:11", redirect.getLoginUrl());
        assertEquals("https://login.hotspot.test/abort", redirect.getAbortLoginUrl());

        // The same handler starts afresh on the next document
        WispParams reply = parse(handler, AUTH_REPLY);
        assertEquals("AuthenticationReply", reply.getType());
        assertEquals("120", reply.getMessageType());
        assertEquals("50", reply.getResponseCode());
        assertEquals("Bienvenue", reply.getReplyMessage());
        assertEquals("https://login.hotspot.test/results", reply.getLoginResultsUrl());
        assertEquals("https://login.hotspot.test/logoff?id=7&t=1", reply.getLogoffUrl());
        // An absent element reads as an empty string, not as null and not as the earlier
        // document's URL.
        assertEquals("", reply.getLoginUrl());
    }
}
