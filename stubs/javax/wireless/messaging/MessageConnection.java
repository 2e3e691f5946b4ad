// Stand-in for the WMA (JSR 120) javax.wireless.messaging.MessageConnection: not the real library.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Lacks the real interface's receive and listener methods.
 */
public interface MessageConnection extends Connection
{
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
