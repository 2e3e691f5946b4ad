// Stand-in for the phone's SMS billing service, reached by Connector.open("sms://...") under MicroEmulator
// (its ConnectorImpl loads org.microemu.cldc.<scheme>.Connection): not a real SMS or billing service.
// By default it answers unpaid: send() records the message, then throws an IOException.
// Only a test's own code can make it deliver, by setting Connection.deliver = true.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection
{
	// Every message send() was asked to send, oldest first, as Sent records.
	public static final Vector sent = new Vector();

	// false (unpaid) unless a test sets it; nothing else sets it.
	public static volatile boolean deliver = false;

	// One message as it was when send() was called.
	public static final class Sent
	{
		public final String address;
		public final String text;

		Sent(String address, String text)
		{
			this.address = address;
			this.text = text;
		}
	}

	private String url;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException
	{
		url = name;
		return this;
	}

	/**
	 * Ignores type, always giving a text message; the real WMA call throws
	 * IllegalArgumentException for an unknown type.
	 */
	public Message newMessage(String type)
	{
		SmsMessage msg = new SmsMessage();
		msg.setAddress(url);
		return msg;
	}

	public void send(Message msg) throws IOException
	{
		String text = msg instanceof TextMessage ? ((TextMessage) msg).getPayloadText() : null;
		sent.addElement(new Sent(msg.getAddress(), text));
		if (!deliver)
		{
			throw new IOException("SMS not delivered (billing stand-in answers unpaid)");
		}
	}

	/**
	 * Empty, so later sends still work, whereas a closed WMA connection throws IOException.
	 */
	public void close() throws IOException
	{
	}

	static final class SmsMessage implements TextMessage
	{
		private String address;
		private String text;

		public String getAddress()
		{
			return address;
		}

		public void setAddress(String addr)
		{
			address = addr;
		}

		public String getPayloadText()
		{
			return text;
		}

		public void setPayloadText(String data)
		{
			text = data;
		}
	}
}
