package com.jh.common.messagecenter;

/**
 * A message handler that ignores what it is not written to take.
 */
public class DefaultMessageHandler implements IMessageHandler {
	/**
	 * Both forms do nothing, so a subclass overrides only the one it needs.
	 */
	@Override
	public void handleMessage(MessagePacket packet) {
	}

	@Override
	public void handleMessage(long packetId) {
	}
}
