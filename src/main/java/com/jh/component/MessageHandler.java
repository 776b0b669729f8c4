/*
 * Converts the raw message lists delivered with a packet into a MessagePacket of JHMessage
 * objects, dropping ids already seen. The single instance is created on first use and reads the
 * msgType.xml asset into a cache holding one id list per message type. processMessages checks each
 * id against its type's list, adds new messages and records their ids, and trims a list once it
 * grows past its limit.
 */
package com.jh.component;

import android.annotation.SuppressLint;
import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 消息的转换 将通用包转换成消息正规包
 * 
 */
public class MessageHandler {
	private HashMap<String, List<String>> cache = new HashMap<String, List<String>>();
	private long packId;
	private String cfgPath = "msgType.xml";
	/**
	 * When a type's id list exceeds 400 entries, it is cut back to the newest 200; for 401 ids,
	 * indices 201 through 400 are kept.
	 */
	private static final int maxMsgNum = 400;

	/**
	 * 初始化缓存
	 */
	private void initCache() {
		List<String> msgTypes = readMsgTypeConfig();
		for (String str : msgTypes) {
			cache.put(str, new ArrayList<String>());
		}
	}

	@SuppressLint("NewApi")
	private List<String> readMsgTypeConfig() {
		List<String> msgTypes = new ArrayList<String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = factory.newDocumentBuilder();
			Context context = AppSystem.getInstance().getContext();
			InputStream in = context.getResources().getAssets().open(cfgPath);
			Document doc;
			try {
				doc = db.parse(in);
			} finally {
				in.close();
			}

			Element element = doc.getDocumentElement();
			Node type = element.getElementsByTagName("Type").item(0);
			NodeList items = type.getChildNodes();
			for (int j = 0; j < items.getLength(); j++) {
				Node itemContent = items.item(j);
				if (itemContent.getNodeName().equals("String")) {
					String msgType = itemContent.getTextContent();
					msgTypes.add(msgType);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return msgTypes;
	}

	private static MessageHandler instance = null;

	public static MessageHandler getInstance() {
		if (instance == null) {
			instance = new MessageHandler();
		}
		return instance;
	}

	private MessageHandler() {
		super();
		initCache();
	}

	/**
	 * msgtype must be one of the types read from msgType.xml, because its cache list is used
	 * without a null check. When msgids is shorter than msgs, the last id is reused. With msgids
	 * [a] and two messages, the first is added and "a" is recorded, then the second is skipped as
	 * a duplicate. A null id never matches, so such a message is always added.
	 */
	public MessagePacket processMessages(List<String> msgids, List<List> msgs,
			String appId, String msgtype, long packId, String reback) {
		MessagePacket packet = new MessagePacket();
		packet.setPacketId(packId);
		packet.setType(msgtype);
		packet.setReback(reback);

		if (msgs != null) {
			String mid = null;

			for (int i = 0; i < msgs.size(); i++) {
				if (msgids != null && msgids.size() > i) {
					mid = msgids.get(i);
				}

				if (!isContain(cache.get(msgtype), mid)) {
					parseMessages(packet, msgtype, appId, msgs.get(i), mid,
							cache.get(msgtype));
				}
			}
		}

		return packet;
	}

	public void setPacketId(long packId) {
		this.packId = packId;
	}

	// 解析消息子字符串
	private void parseMessages(MessagePacket packet, String msgtype,
			String appId, List<String> msgs, String mid,
			List<String> busmsgIds) {
		JHMessage msgObj = new JHMessage();
		msgObj.setType(msgtype);
		msgObj.setAppId(appId);
		msgObj.setId(mid);
		msgObj.setContent(msgs.size()>0?msgs.get(0):"");
		packet.addMsg(msgObj);
		if (mid != null && mid.trim().length() > 0)
			busmsgIds.add(mid);

		// 移除过期消息
		removeExpireMessage(msgtype);
	}

	private void removeExpireMessage(String msgtype) {
		List<String> tempList = null;
		if (cache.get(msgtype).size() > maxMsgNum) {
			// A copy of the newest ids is kept, so the old list and its ids are freed.
			tempList = new ArrayList<String>(cache.get(msgtype).subList(
					cache.get(msgtype).size() - maxMsgNum / 2,
					cache.get(msgtype).size()));
		}

		if (tempList != null) {
			cache.put(msgtype, tempList);
		}

	}

	/**
	 * Ids are compared ignoring case, in a linear scan over at most about 400 entries.
	 */
	private boolean isContain(List<String> ids, String mid) {
		for (String msgId : ids) {
			if (msgId.equalsIgnoreCase(mid)) {
				return true;
			}
		}
		return false;
	}

}
