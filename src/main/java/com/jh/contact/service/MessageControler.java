/*
 * Keeps one shared observer list and the id of the open chat. notifyObservers passes each
 * non-empty batch of MessageBody to every observer, on the caller's thread and in registration
 * order. Chat screens read and set sessionId to know which user's chat is showing.
 */
package com.jh.contact.service;

import com.jh.contact.domain.MessageBody;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one list of observers that incoming chat batches reach, and the user whose chat is open.
 */
public class MessageControler {
	private static MessageControler instance;
	/**
	 * A copy-on-write list lets notifyObservers iterate over a snapshot. An observer that adds or
	 * removes itself inside onMessage does not disturb the loop.
	 */
	private final List<MessageObserver> observers = new CopyOnWriteArrayList<MessageObserver>();
	/**
	 * Starts as "" rather than null, so comparisons with it do not need a null check.
	 */
	private String sessionId = "";

	public static synchronized MessageControler getInstance() {
		if (instance == null) {
			instance = new MessageControler();
		}
		return instance;
	}

	public void addObserver(MessageObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void removeObserver(MessageObserver observer) {
		observers.remove(observer);
	}

	public void notifyObservers(List<MessageBody> messages) {
		// A null or empty batch reaches no observer.
		if (messages == null || messages.isEmpty()) {
			return;
		}
		for (MessageObserver observer : observers) {
			observer.onMessage(messages);
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
