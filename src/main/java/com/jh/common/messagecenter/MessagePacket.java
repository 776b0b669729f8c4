/*
 * Holds one message-center packet: its numeric id, a type text, a reback text that starts as "0"
 * and the messages it carries. addMsg appends in arrival order, and getMessages hands out that
 * same live list rather than a copy.
 */
package com.jh.common.messagecenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one message-center packet.
 */
public class MessagePacket {
	private long packetId;
	private String type;
	/**
	 * Stays "0" unless setReback is called with another value.
	 */
	private String reback = "0";
	/**
	 * Built empty with the packet, so getMessages never returns null even for a packet with no
	 * messages.
	 */
	private List<JHMessage> messages = new ArrayList<JHMessage>();

	public long getPacketId() {
		return packetId;
	}

	public void setPacketId(long packetId) {
		this.packetId = packetId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReback() {
		return reback;
	}

	public void setReback(String reback) {
		this.reback = reback;
	}

	public List<JHMessage> getMessages() {
		return messages;
	}

	public void addMsg(JHMessage message) {
		messages.add(message);
	}
}
