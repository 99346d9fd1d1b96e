import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text SMS through the device's JSR-120 message connection.
 */
public final class SmsSender {

	private boolean sent;

	/** Returns true when the message went out; any failure gives false. */
	public boolean send(String number, String text) {
		sent = false;
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) connection
					.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
			sent = true;
		} catch (Exception e) {
			RingtoneOrderPage.log("短信发送失败: " + e);
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
			}
		}
		return sent;
	}

	public boolean isSent() {
		return sent;
	}
}
