package com.jh.socketc;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN for the native message-center client and the server behind it, as one in-process
 * relay of packets. Packets are maps of header to value; a client reads the packets queued for
 * the user it connected as. SEND_MSG goes to touid as a PUSH_MSG and is answered to the sender,
 * GET_ONLINE_USER answers with the users online, JOIN_SQUARE and QUIT_SQUARE keep the members of
 * a square, and a square message reaches its other members and is kept for the square's history.
 * pushToUser is what the server does when news or a user message is published.
 */
public class jni_socket_api {
	private static final AtomicLong ids = new AtomicLong(1);
	private static final Map<Long, Map<String, Object>> packets = new HashMap<Long, Map<String, Object>>();
	private static final Map<String, ArrayDeque<Long>> inboxes = new HashMap<String, ArrayDeque<Long>>();
	private static final Set<String> online = new LinkedHashSet<String>();
	private static final Map<String, Set<String>> squares = new HashMap<String, Set<String>>();
	private static final Map<Long, Integer> acks = new HashMap<Long, Integer>();
	private static final Map<String, List<String>> squareSent = new HashMap<String, List<String>>();
	private static String user;

	public static synchronized void InitSocketEnv(String ip, int port, String userId, String appId) {
		AddApp(userId, appId);
	}

	public static synchronized void AddApp(String userId, String appId) {
		user = userId;
		online.add(userId);
	}

	public static synchronized void RemoveApp(String userId, String appId) {
		online.remove(userId);
		if (userId != null && userId.equals(user)) {
			user = null;
		}
	}

	public static synchronized void CloseSocket() {
		online.remove(user);
		user = null;
	}

	public static synchronized int SendHeartBeat() {
		return user == null ? 0 : 1;
	}

	public static synchronized long CreatePacket() {
		long id = ids.getAndIncrement();
		packets.put(id, new HashMap<String, Object>());
		return id;
	}

	public static synchronized void SetCommand(long packetId, String key, String value) {
		Map<String, Object> packet = packets.get(packetId);
		if (packet != null) {
			packet.put(key, value);
		}
	}

	public static synchronized void SetCommand_GBK(long packetId, String key, byte[] value) {
		Map<String, Object> packet = packets.get(packetId);
		if (packet != null) {
			packet.put(key, value);
		}
	}

	public static synchronized String GetCommand(long packetId, String key) {
		Map<String, Object> packet = packets.get(packetId);
		Object value = packet == null ? null : packet.get(key);
		return value instanceof String ? (String) value : null;
	}

	public static synchronized byte[] GetCommand_GBK(long packetId, String key) {
		Map<String, Object> packet = packets.get(packetId);
		Object value = packet == null ? null : packet.get(key);
		return value instanceof byte[] ? (byte[]) value : new byte[0];
	}

	/**
	 * The next packet for the connected user, or 0 when none waits.
	 */
	public static synchronized long GetPacket() {
		ArrayDeque<Long> inbox = user == null ? null : inboxes.get(user);
		Long id = inbox == null ? null : inbox.poll();
		return id == null ? 0 : id;
	}

	public static synchronized void SendAckPacket(long packetId) {
		acks.put(packetId, acks(packetId) + 1);
	}

	public static synchronized void DestroyPacket(long packetId) {
		packets.remove(packetId);
	}

	/**
	 * Hands a packet of the connected user to the server; 0 when not connected.
	 */
	public static synchronized int SendPacket(long packetId) {
		Map<String, Object> packet = packets.remove(packetId);
		if (user == null || packet == null) {
			return 0;
		}
		String cmd = String.valueOf(packet.get("cmd"));
		String from = user;
		String appId = (String) packet.get("appid");
		String msgId = (String) packet.get("msgid");
		if ("XNS_SQUARE_MSG".equals(packet.get("xns"))) {
			String square = (String) packet.get("squareid");
			if (!squares.containsKey(square)) {
				squares.put(square, new LinkedHashSet<String>());
			}
			if ("JOIN_SQUARE".equalsIgnoreCase(cmd)) {
				squares.get(square).add(from);
			} else if ("QUIT_SQUARE".equalsIgnoreCase(cmd)) {
				squares.get(square).remove(from);
			} else if ("SEND_MSG".equalsIgnoreCase(cmd)) {
				if (!squareSent.containsKey(square)) {
					squareSent.put(square, new ArrayList<String>());
				}
				squareSent.get(square).add(text(packet.get("msg")));
				for (String member : squares.get(square)) {
					if (!member.equals(from)) {
						Map<String, Object> push = push("XNS_SQUARE_MSG", appId, msgId, packet.get("msg"));
						push.put("squareid", square);
						deliver(member, push);
					}
				}
			}
			Map<String, Object> answer = header("XNS_SQUARE_MSG", cmd, "SQUARE_MSG", appId);
			answer.put("squareid", square);
			answer.put("ret", squares.get(square).contains(from) || "QUIT_SQUARE".equalsIgnoreCase(cmd) ? "1" : "0");
			answer.put("msgid", msgId == null ? String.valueOf(packetId) : msgId);
			deliver(from, answer);
		} else if ("SEND_MSG".equalsIgnoreCase(cmd)) {
			Map<String, Object> push = push("XNS_CHAT_MSG", appId, msgId, packet.get("msg"));
			push.put("fromuid", from);
			push.put("touid", from);
			deliver((String) packet.get("touid"), push);
			Map<String, Object> answer = header("XNS_CHAT_MSG", "SEND_MSG", "CHAT_MSG", appId);
			answer.put("ret", "1");
			answer.put("msgid", msgId);
			deliver(from, answer);
		} else if ("GET_ONLINE_USER".equalsIgnoreCase(cmd)) {
			StringBuilder users = new StringBuilder("[");
			for (String id : online) {
				users.append(users.length() > 1 ? "," : "").append("[\"").append(id).append("\",600]");
			}
			Map<String, Object> answer = header("XNS_CHAT_MSG", "GET_ONLINE_USER", "-121", appId);
			answer.put("ret", "1");
			answer.put("msgid", String.valueOf(packetId));
			answer.put("userids", users.append("]").toString());
			deliver(from, answer);
		}
		return 1;
	}

	/**
	 * Server side: queues a packet with these headers and message for the user; returns its id.
	 */
	public static synchronized long pushToUser(String userId, Map<String, String> headers, String msg) {
		Map<String, Object> packet = new LinkedHashMap<String, Object>(headers);
		try {
			packet.put("msg", msg.getBytes("gbk"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return deliver(userId, packet);
	}

	/**
	 * Server side: how many times the client acknowledged the packet.
	 */
	public static synchronized int acks(long packetId) {
		return acks.containsKey(packetId) ? acks.get(packetId) : 0;
	}

	/**
	 * Server side: the messages sent to the square, oldest first.
	 */
	public static synchronized List<String> squareMessages(String squareId) {
		return squareSent.containsKey(squareId) ? new ArrayList<String>(squareSent.get(squareId))
				: new ArrayList<String>();
	}

	private static String text(Object msg) {
		try {
			return msg instanceof byte[] ? new String((byte[]) msg, "gbk") : String.valueOf(msg);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, Object> header(String xns, String cmd, String msgType, String appId) {
		Map<String, Object> packet = new HashMap<String, Object>();
		packet.put("xns", xns);
		packet.put("cmd", cmd);
		packet.put("msgtype", msgType);
		packet.put("appid", appId);
		packet.put("reback", "1");
		return packet;
	}

	/**
	 * A message pushed to its receiver, batched as the center does: msgid ["id"], msg [["body"]].
	 */
	private static Map<String, Object> push(String xns, String appId, String msgId, Object msg) {
		Map<String, Object> push = header(xns, "PUSH_MSG", xns.equals("XNS_CHAT_MSG") ? "CHAT_MSG" : "SQUARE_MSG", appId);
		try {
			String body = text(msg);
			push.put("msg", ("[[\"" + body.replace("\\", "\\\\").replace("\"", "\\\"") + "\"]]").getBytes("gbk"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		push.put("msgid", "[\"" + msgId + "\"]");
		push.put("sendtime", String.valueOf(System.currentTimeMillis()));
		return push;
	}

	private static long deliver(String userId, Map<String, Object> packet) {
		long id = ids.getAndIncrement();
		if (!packet.containsKey("reback")) {
			packet.put("reback", "1");
		}
		packets.put(id, packet);
		if (!inboxes.containsKey(userId)) {
			inboxes.put(userId, new ArrayDeque<Long>());
		}
		inboxes.get(userId).add(id);
		return id;
	}
}
