/*
 * SAX handler that turns each channel element of a parsed response into a ConfigEntry and collects
 * them in document order; getChannels returns that list. If echoBuffer is set before parsing, the
 * handler also rebuilds a rough text copy of the document from start tags, attributes, text and
 * end tags. Neither buffer nor the list is reset between parses, so reusing one instance across
 * responses would mix their channels.
 */
package com.welvelia.android.alert.service.xml;

import com.welvelia.android.appinit.model.ConfigEntry;
import com.welvelia.android.util2.Constants;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class ChannelXmlHandler extends DefaultHandler
{
	// Debug messages below are built but never written out
	private static final String tag = Constants.LOG_LEVEL != 0 ? "AlertWebServiceHandler" : "";

	private final StringBuilder textBuffer = new StringBuilder();
	private ArrayList<ConfigEntry> channels = new ArrayList<ConfigEntry>();

	// Placeholder to hold echo content
	public StringBuilder echoBuffer = null;

	public ChannelXmlHandler()
	{
		super();
	}

	public List<ConfigEntry> getChannels()
	{
		return channels;
	}

	@Override
	public final synchronized void characters(char[] ch, int start, int length)
	{
		textBuffer.append(ch, start, length);
		if (echoBuffer != null) {
			echoBuffer.append(ch, start, length);
		}
	}

	@Override
	public final synchronized void endElement(String uri, String localName, String name)
	{
		// Clearing at each end tag keeps text from one element out of the next.
		textBuffer.setLength(0);
		if (echoBuffer != null) {
			echoBuffer.append("</" + localName + ">");
		}
	}

	@Override
	public final void startDocument() throws SAXException
	{
	    super.startDocument();
	}

	@Override
	public final synchronized void startElement(String uri, String localName, String name, Attributes attributes)
	{
		if (Constants.LOG_LEVEL >= 5) {
			String logTag = tag;
			String message = "startElement name=" + localName + " attributes_nb=" + attributes.getLength();
		}
		if (echoBuffer != null) {
			echoBuffer.append("<" + localName);
			for (int i = 0; i < attributes.getLength(); i++) {
				echoBuffer.append(" ");
				echoBuffer.append(attributes.getLocalName(i));
				echoBuffer.append("=\"");
				echoBuffer.append(attributes.getValue(i));
				echoBuffer.append("\"");
			}
			echoBuffer.append(">");
		}
		// Channel data comes only from attributes, passed in the order keyword, inscrit, name,
		// description, optinMode. The two flags are true only for exactly "1", so a missing
		// attribute or "true" gives false, and a missing text attribute becomes null.
		if (localName.equals("channel")) {
		    ConfigEntry channel = new ConfigEntry(attributes.getValue("keyword"), "1".equals(attributes.getValue("inscrit")),
		            attributes.getValue("name"),
		            attributes.getValue("description"), "1".equals(attributes.getValue("optinMode")));
			channels.add(channel);
			if (Constants.LOG_LEVEL >= 4) {
				String logTag = tag;
				String message = "Adding channel=" + channel;
			}
		}
	}
}
