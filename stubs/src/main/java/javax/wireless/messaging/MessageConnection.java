/*
 * Stand-in for the phone's SMS API (JSR-120, javax.wireless.messaging), which MicroEmulator does not
 * ship: only what the game and the billing stand-in call. Own code, written from the callers.
 */
package javax.wireless.messaging;

import java.io.IOException;

/** The connection Connector.open("sms://number") gives: makes and sends messages to that number. */
public interface MessageConnection extends javax.microedition.io.Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}
