/*
 * Parses an init XML response with SAX into a single InitResponse, which getResponse returns.
 * characters appends text to a shared buffer that endElement reads, trims and then clears, so each
 * closing tag sees the text gathered since the previous closing tag. Flags set by startElement and
 * cleared by the matching closing tag decide which object gets that text: check fields or the
 * current app, while conf, error and polls data come only from attributes. Apps join the response
 * at their closing tag, while params, messages and polls are added when they open.
 */
package com.welvelia.android.appinit.parser;

import com.welvelia.android.appinit.model.InitResponse;
import com.welvelia.android.util2.Constants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills one InitResponse.
 */
public final class InitAppV2Handler extends DefaultHandler {
	private static final String TAG = (Constants.ZERO != 0) ? "InitAppV2Handler" : "";

	private final StringBuilder textBuffer = new StringBuilder();
	private boolean inCheck = false;
	private boolean inApp = false;
	private boolean inConf = false;
	private boolean inError = false;
	private boolean inPolls = false;
	private boolean inPoll = false;

	private InitResponse response = new InitResponse();
	private InitResponse.AppEntry currentApp = null;
	private InitResponse.ConfParam currentParam = null;
	private InitResponse.Poll currentPoll = null;
	private InitResponse.MessageItem currentMessage = null;
	/**
	 * Running counter that gives each app its order in document sequence, starting at 0.
	 */
	private int appIndex = 0;

	public final InitResponse getResponse() {
		return response;
	}

	@Override
	public final synchronized void characters(final char[] ch, final int start, final int length) {
		textBuffer.append(ch, start, length);
	}

	@Override
	public final synchronized void endElement(final String uri, final String localName, final String qName) {

		// The check branch is tested first, so inside check a message element fills check.message;
		// startElement mirrors this with its !inCheck test and creates no MessageItem there.
		if (inCheck) {
			if (localName.equals("action")) {
				response.check.action = textBuffer.toString().trim();
			} else if (localName.equals("message")) {
				response.check.message = textBuffer.toString().trim();
			} else if (localName.equals("url")) {
				response.check.url = textBuffer.toString().trim();
			} else if (localName.equals("countInteraction")) {
				response.check.countInteraction = textBuffer.toString().trim();
			} else if (localName.equals("check")) {
				inCheck = false;
			}
		} else if (inApp) {
			if (localName.equals("appURL")) {
				currentApp.url = textBuffer.toString().trim();
			} else if (localName.equals("url_backup")) {
				currentApp.altUrl = textBuffer.toString().trim();
			} else if (localName.equals("install_mode")) {
				currentApp.installMode = textBuffer.toString().trim();
			} else if (localName.equals("appIcon")) {
				currentApp.iconUrl = textBuffer.toString().trim();
			} else if (localName.equals("appScheme")) {
				currentApp.scheme = textBuffer.toString().trim();
			} else if (localName.equals("appDesc")) {
				currentApp.description = textBuffer.toString().trim();
			} else if (localName.equals("app")) {
				inApp = false;
				response.apps.add(currentApp);
				if (Constants.ZERO > 3) {
					String logMessage = "Adding a new App : " + currentApp.toString();
				}
			}
		} else if (inConf) {
			if (localName.equals("conf")) {
				inConf = false;
			}
		} else if (inError) {
			if (localName.equals("error")) {
				inError = false;
			}
		} else if (inPolls) {
			if (localName.equals("polls")) {
				inPolls = false;
			}
		} else if (inPolls && inPoll) {
			if (localName.equals("poll")) {
				inPoll = false;
			}
		}

		// Cleared after every closing tag, including ones no branch handles, so text never carries
		// past a closing tag.
		textBuffer.setLength(0);
	}

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public final synchronized void startElement(final String uri, final String localName, final String qName,
			final Attributes attributes) {

		if (Constants.ZERO > 4) {
			String logMessage = "startElement (" + localName + ") attributes ..." + attributes.getLength();
		}

		// A missing or non-numeric ts makes parseLong throw NumberFormatException, which is
		// caught; both timestamps then stay 0, because deviceTimestamp is assigned after the
		// parse.
		if (localName.equals("response")) {
			// Read Timestamp
			try {
				if (Constants.ZERO > 3) {
					String logMessage = "Server timestamp : " + attributes.getValue("ts");
				}

				response.serverTimestamp = Long.parseLong(attributes.getValue("ts"));
				// Whole seconds from the device clock; for example, 12345 ms becomes 12.
				response.deviceTimestamp = System.currentTimeMillis() / 1000;

				if (Constants.ZERO > 3) {
					String logMessage = "Server timestamp : " + response.serverTimestamp;
				}

			} catch (NumberFormatException e) {
				if (Constants.ZERO > 0) {
					String logMessage = "Server timestamp is not an int : " + attributes.getValue("ts");
				}
			}
		}

		if (localName.equals("check")) {
			inCheck = true;
		} else if (localName.equals("app")) {
			// New App Entry
			inApp = true;
			// Created through response because AppEntry is an inner class; it is added to
			// response.apps only when the closing app tag arrives.
			currentApp = response.new AppEntry();
			currentApp.order = appIndex++;
			currentApp.name = attributes.getValue("name");
			currentApp.appId = attributes.getValue("appId");
			currentApp.version = attributes.getValue("version");
		} else if (localName.equals("conf")) {
			inConf = true;
		} else if (localName.equals("param")) {
			// New Conf Param
			currentParam = response.new ConfParam();
			currentParam.key = attributes.getValue("k");
			currentParam.value = attributes.getValue("v");
			response.configs.add(currentParam);
			if (Constants.ZERO > 3) {
				String logMessage = "Adding a new Conf : " + currentParam.toString();
			}
			// A param with key "message" stays in configs and also sets messagesUrl, and a later
			// one overrides an earlier one.
			if (currentParam.key.equals("message")) {
				response.messagesUrl = currentParam.value;
			}
		} else if (!inCheck && localName.equals("message")) {
			currentMessage = response.new MessageItem();
			currentMessage.title = attributes.getValue("title");
			currentMessage.description = attributes.getValue("description");
			currentMessage.downloadUrl = attributes.getValue("downloadUrl");
			currentMessage.iconUrl = attributes.getValue("iconUrl");
			currentMessage.downloadName = attributes.getValue("downloadName");
			response.messages.add(currentMessage);
			if (Constants.ZERO > 3) {
				String logMessage = "Adding a new Message : " + currentMessage.toString();
			}
		} else if (localName.equals("error")) {
			inError = true;
			response.error.code = attributes.getValue("code");
			response.error.message = attributes.getValue("message");
		} else if (localName.equals("polls")) {
			inPolls = true;
		} else if (inPolls && localName.equals("poll")) {
			// New Poll Entry
			inPoll = true;
			currentPoll = response.new Poll();
			// Only NPS polls are kept. The poll is added only if count parses as an int, so
			// count="abc" drops it.
			if (attributes.getValue("type").equalsIgnoreCase(InitResponse.PollType.NPS.name())) {
				currentPoll.type = InitResponse.PollType.NPS;
				try {
					currentPoll.count = Integer.parseInt(attributes.getValue("count"));
					response.polls.add(currentPoll);
					if (Constants.ZERO > 3) {
						String logMessage = "Adding a new Poll : " + currentPoll.toString();
					}
				} catch (NumberFormatException e) {
					if (Constants.ZERO > 0) {
						String logMessage = "Poll count is not an int: " + attributes.getValue("count");
					}
				}
			}
		}
	}
}
