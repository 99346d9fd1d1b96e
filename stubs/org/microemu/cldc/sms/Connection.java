/*
 * Stand-in SMS device. MicroEmulator's Connector.open("sms://...") creates
 * org.microemu.cldc.<scheme>.Connection with its no-argument constructor and, as it is a
 * ConnectionImplementation, calls openConnection with the whole address. Sending records the
 * message (a line on standard output and the static last number and text); no network. A number
 * that is not all digits fails with an IOException.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

	public static volatile String lastNumber;

	public static volatile String lastText;

	private String number;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		number = name.substring(name.indexOf("//") + 2);
		return this;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message msg) throws IOException {
		boolean digits = number.length() > 0;
		for (int i = 0; i < number.length(); i++) {
			digits &= number.charAt(i) >= '0' && number.charAt(i) <= '9';
		}
		if (!digits) {
			throw new IOException("not a phone number: " + number);
		}
		String text = ((TextMessage) msg).getPayloadText();
		System.out.println("SMS to " + number + ": " + text);
		lastText = text;
		lastNumber = number;
	}

	public void close() {
	}

	private static final class Text implements TextMessage {

		private String text;

		public void setPayloadText(String data) {
			text = data;
		}

		public String getPayloadText() {
			return text;
		}
	}
}
