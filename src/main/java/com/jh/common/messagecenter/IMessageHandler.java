package com.jh.common.messagecenter;

/**
 * Takes the packets of the message center, as a whole packet or by its native packet id.
 */
public interface IMessageHandler {
	void handleMessage(MessagePacket packet);

	/**
	 * The id form carries only the number, not the packet.
	 */
	void handleMessage(long packetId);
}
