/*
 * Stand-in for JSR-120's MessageConnection, which no served jar holds: only the members that
 * SmsSender calls (close comes from javax.microedition.io.Connection).
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
