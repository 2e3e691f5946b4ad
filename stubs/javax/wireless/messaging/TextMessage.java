// Stand-in for the WMA (JSR 120) javax.wireless.messaging.TextMessage: not the real library.
package javax.wireless.messaging;

public interface TextMessage extends Message
{
	String getPayloadText();

	void setPayloadText(String data);
}
