// Stand-in for the WMA (JSR 120) javax.wireless.messaging.Message: not the real library.
package javax.wireless.messaging;

/**
 * The real interface also declares getTimestamp.
 */
public interface Message
{
	String getAddress();

	void setAddress(String addr);
}
