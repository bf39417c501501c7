/*
 * Copies a list of parsed messages into a LinkedList subtype, keeping their order; a null list
 * leaves messages null, so getMessages then returns null.
 */
package com.welvelia.android.appinit.model;

import java.util.LinkedList;
import java.util.List;

public final class MessagesHolder {

	public static final class MessageList extends LinkedList<InitResponse.MessageItem> {
		// nothing to add here
	}

	private MessageList messages;

	public MessagesHolder(final List<InitResponse.MessageItem> messages) {
		if (messages != null) {
			this.messages = new MessageList();
			for (InitResponse.MessageItem mess : messages) {
				this.messages.add(mess);
			}
		}
	}

	public final MessageList getMessages() {
		return messages;
	}

}
