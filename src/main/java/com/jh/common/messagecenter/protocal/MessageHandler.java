package com.jh.common.messagecenter.protocal;

import com.jh.common.messagecenter.MessagePacket;

import java.util.List;

/**
 * Turns the message lists of one packet into a MessagePacket, dropping messages already seen.
 */
public class MessageHandler {
	private long packetId;

	public void setPacketId(long packetId) {
		this.packetId = packetId;
	}

	/**
	 * Uses the id last given to setPacketId, or 0 if none was. "1" is passed unchanged.
	 */
	public MessagePacket process(List<String> msgids, List<List> msgs, String appId, String msgType) {
		return com.jh.component.MessageHandler.getInstance().processMessages(msgids, msgs, appId,
				msgType, packetId, "1");
	}
}
