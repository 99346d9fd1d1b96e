/*
 * Stand-in for JSR-120's Message, which no served jar holds: SmsSender only passes it on.
 */
package javax.wireless.messaging;

public interface Message {
}
