/*
 * Stand-in for JSR-120's TextMessage, which no served jar holds: only the members that SmsSender
 * and the stand-in SMS device call.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	void setPayloadText(String data);

	String getPayloadText();
}
