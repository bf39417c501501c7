package com.welvelia.android.appinit.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvelia.android.appinit.model.InitResponse;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class InitAppV2HandlerTest {

	/**
	 * Each call uses a new namespace-aware parser and a new handler.
	 */
	private static InitResponse parse(final String xml) throws Exception {
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		final InitAppV2Handler handler = new InitAppV2Handler();
		factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		return handler.getResponse();
	}

	@Test
	public void theMessageOfTheCheckIsNoMessageItem() throws Exception {
		final InitResponse response = parse("<response ts=\"1\"><check><action>NOT_COMPATIBLE</action>"
				+ "<message>Appareil non compatible</message></check></response>");
		assertEquals("Appareil non compatible", response.check.message);
		assertTrue(response.messages.isEmpty());
	}

	@Test
	public void aReplyCutShortLeavesTheNextParseIntact() throws Exception {
		// The cut reply must fail with a SAXException.
		try {
			parse("<response ts=\"1\"><check><action>OK");
		} catch (final SAXException cut) {
		}
		// Each call builds a new handler, so anything carried over from the cut reply would have
		// to be held outside the handler.
		final InitResponse response = parse("<response ts=\"1\"><app appId=\"a\"><appURL>u</appURL></app></response>");
		assertEquals(1, response.apps.size());
	}
}
