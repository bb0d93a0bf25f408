/*
 * Stand-in for the phone's SMS and the operator's billing. MicroEmulator's Connector opens "sms://..."
 * URLs with this class (org.microemu.cldc.<scheme>.Connection, loaded from the JVM class path).
 * Billing always answers unpaid: every send is refused with an IOException, so no purchase, activation,
 * score submission or download is ever paid. Only a test may make a send succeed, by setting testSink
 * to code of its own; nothing else (no property, key or start option) sets it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {
	/** What a test puts in billing's place; it may refuse too, by throwing. */
	public interface Sink {
		void accept(String address, String text) throws IOException;
	}

	/** Set by tests only. Null (always, outside tests): every send is refused. */
	public static Sink testSink;

	/** The address ("sms://number") and text of the last send tried, refused or not. */
	public static String lastAddress;
	public static String lastText;

	public javax.microedition.io.Connection open(String url) throws IOException {
		return new Sms(url);
	}

	private static final class Sms implements MessageConnection {
		private final String address;
		private boolean closed;

		Sms(String address) {
			this.address = address;
		}

		public Message newMessage(String type) {
			if (!TEXT_MESSAGE.equals(type)) {
				throw new IllegalArgumentException("only text messages: " + type);
			}
			return new Text();
		}

		public void send(Message message) throws IOException {
			if (closed) {
				throw new IOException("connection closed");
			}
			lastAddress = address;
			lastText = ((TextMessage) message).getPayloadText();
			Sink sink = testSink;
			if (sink == null) {
				throw new IOException("billing refused: unpaid");
			}
			sink.accept(lastAddress, lastText);
		}

		public void close() {
			closed = true;
		}
	}

	private static final class Text implements TextMessage {
		private String text;

		public void setPayloadText(String text) {
			this.text = text;
		}

		public String getPayloadText() {
			return text;
		}
	}
}
