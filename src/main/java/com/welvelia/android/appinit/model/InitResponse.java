/*
 * Holds the parsed result of an init response: timestamps, a check result, application entries,
 * configuration parameters, messages, an error record and polls. InitAppV2Handler creates one
 * instance and fills it while parsing. It creates the inner entry classes through response.new,
 * because they are non-static and each needs an enclosing InitResponse. Every toString here
 * returns an empty string unless Constants.ZERO is non-zero, in which case it builds JSON-like
 * text.
 */
package com.welvelia.android.appinit.model;

import android.graphics.drawable.Drawable;

import com.welvelia.android.util2.Constants;

import java.util.ArrayList;
import java.util.List;

public final class InitResponse {

	/**
	 * The handler keeps a poll only when its type attribute equals this name, ignoring case.
	 */
	public enum PollType {
		NPS
	}

	/**
	 * Filled from an app element: name, appId and version come from its attributes, the URLs,
	 * install mode, scheme and description from child elements, and order from the handler's
	 * running index starting at 0; the handler never sets icon.
	 */
	public final class AppEntry {
		public String url = null;
		public String altUrl = null;
		public String installMode = null;
		public String iconUrl = null;
		public Drawable icon = null;
		public String scheme = null;
		public String description = null;

		public String name = null;
		public String appId = null;
		public String version = null;
		public int order = 0;

		@Override
		public String toString() {
			String str = "";
			if (Constants.ZERO != 0) {
				str += "{";
				str += "\"mUrl\":\"" + url + "\"";
				str += ",\"mAltUrl\":\"" + altUrl + "\"";
				str += ",\"mInstMode\":\"" + installMode + "\"";
				str += ",\"mIconUrl\":\"" + iconUrl + "\"";
				str += ",\"mIcon\":\"" + (icon != null ? icon.toString() : icon) + "\"";
				str += ",\"mScheme\":\"" + scheme + "\"";
				str += ",\"mDesc\":\"" + description + "\"";

				str += ",\"mName\":\"" + name + "\"";
				str += ",\"mId\":\"" + appId + "\"";
				str += ",\"mVersion\":\"" + version + "\"";
				str += ",\"mOrder\":" + order;
				str += "}";
			}
			return str;
		}
	}

	public final class ConfParam {
		public String key = null;
		public String value = null;

		@Override
		public String toString() {
			String str = "";
			if (Constants.ZERO != 0) {
				str += "{";
				str += "\"mKey\":\"" + key + "\"";
				str += ",\"mValue\":\"" + value + "\"";
				str += "}";
			}
			return str;
		}
	}

	public final class CheckResult {
		/**
		 * Stays "OK" when the response has no action element inside check.
		 */
		public String action = "OK";
		public String message = null;
		public String url = null;
		/**
		 * Kept as the raw trimmed text of the element, not parsed as a number.
		 */
		public String countInteraction = null;

		@Override
		public String toString() {
			String str = "";
			if (Constants.ZERO != 0) {
				str += "{";
				str += "\"mAction\":\"" + action + "\"";
				str += ",\"mMessage\":\"" + message + "\"";
				str += ",\"mUrl\":\"" + url + "\"";
				str += ",\"mCount\":\"" + countInteraction + "\"";
				str += "}";
			}
			return str;
		}
	}

	public final class ErrorInfo {
		public String code = null;
		public String message = null;

		@Override
		public String toString() {
			String str = "";
			if (Constants.ZERO != 0) {
				str += "{";
				str += "\"mCode\":\"" + code + "\"";
				str += ",\"mMsg\":\"" + message + "\"";
				str += "}";
			}
			return str;
		}
	}

	public final class MessageItem {
		public String title;
		public String description;
		public String downloadUrl;
		public String iconUrl;
		public String downloadName;

		@Override
		public String toString() {
			String str = "";
			if (Constants.ZERO != 0) {
				str += "{";
				str += "\"mTitle\":\"" + title + "\"";
				str += ",\"mDescription\":\"" + description + "\"";
				str += ",\"mDownloadUrl\":\"" + downloadUrl + "\"";
				str += ",\"mIconUrl\":\"" + iconUrl + "\"";
				str += ",\"mDownloadName\":\"" + downloadName + "\"";
				str += "}";
			}
			return str;
		}
	}

	public final class Poll {
		public PollType type = null;
		/**
		 * Only set when the count attribute parses as an int; polls whose count fails to parse are
		 * not added to the list.
		 */
		public int count = 0;

		@Override
		public String toString() {
			String str = "";
			if (Constants.ZERO != 0) {
				str += "{";
				str += "\"mType\":\"" + type + "\"";
				str += ",\"mCount\":" + count;
				str += "}";
			}
			return str;
		}
	}

	/**
	 * The server value comes from the ts attribute of the response element, and deviceTimestamp is
	 * the device clock in seconds taken just after it is parsed; both stay 0 if ts is missing or
	 * not a number.
	 */
	public long serverTimestamp = 0;
	public long deviceTimestamp = 0;
	public CheckResult check = new CheckResult();
	public List<AppEntry> apps = new ArrayList<AppEntry>();
	public List<ConfParam> configs = new ArrayList<ConfParam>();
	public List<MessageItem> messages = new ArrayList<MessageItem>();
	/**
	 * Created up front, so toString emits ErrorData even when no error element appeared, with null
	 * code and message.
	 */
	public ErrorInfo error = new ErrorInfo();
	/**
	 * Set by the handler from the param whose key is "message".
	 */
	public String messagesUrl;
	public List<Poll> polls = new ArrayList<Poll>();

	@Override
	public String toString() {
		String str = "";
		if (Constants.ZERO != 0)	 {
			str += "{\"serverTimestamp\":" + serverTimestamp;
			str += ",\"deviceTimestamp\":" + deviceTimestamp;

			// Null or empty lists are left out entirely; the first flag puts commas only between
			// items, so three apps give [a,b,c].
			if (apps != null && apps.size() > 0) {
				str += ",\"AppsData\":[";
				boolean first = true;
				for (AppEntry appe : apps) {
					if (!first) {
						str += ",";
					} else {
						first = false;
					}
					str += appe.toString();
				}
				str += "]";
			}
			if (configs != null && configs.size() > 0) {
				str += ",\"ConfsData\":[";
				boolean first = true;
				for (ConfParam conf : configs) {
					if (!first) {
						str += ",";
					} else {
						first = false;
					}
					str += conf.toString();
				}
				str += "]";
			}
			if (messages != null && messages.size() > 0) {
				str += ",\"MessagesData\":[";
				boolean first = true;
				for (MessageItem msg : messages) {
					if (!first) {
						str += ",";
					} else {
						first = false;
					}
					str += msg.toString();
				}
				str += "]";
			}
			if (messagesUrl != null) {
				str += ",\"MessagesUrl\":\"" + messagesUrl + "\"";
			}
			if (error != null) {
				str += ",\"ErrorData\":" + error.toString();
			}
			if (polls != null && polls.size() > 0) {
				str += ",\"Polls\":[";
				boolean first = true;
				for (Poll p : polls) {
					if (!first) {
						str += ",";
					} else {
						first = false;
					}
					str += p.toString();
				}
				str += "]";
			}
			str += "}";
		}
		return str;
	}
}
