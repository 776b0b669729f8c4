/*
 * Lets the contact screens broadcast events through one static registry shared by the whole
 * process. A subclass overrides the callback it cares about and registers for events. notifyEvent
 * copies the current handler list and posts one runnable per handler to the main looper. Delivery
 * is therefore asynchronous and always on the main thread.
 */
package com.jh.contact.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Events between the contact screens: a handler registers for events and gets each one on the
 * main thread.
 */
public abstract class EventHandler {
	public enum Event {
		onChatChanged
	}

	/**
	 * Event lists are created on first registration and never removed, only emptied. All access
	 * goes through the synchronized static methods.
	 */
	private static final Map<Event, List<EventHandler>> handlers = new EnumMap<Event, List<EventHandler>>(Event.class);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Empty by default, so a handler ignores events it does not override.
	 */
	public void onChatChanged(Object... args) {
	}

	public static synchronized void addEventHandler(Event[] events, EventHandler handler) {
		for (Event event : events) {
			if (!handlers.containsKey(event)) {
				handlers.put(event, new ArrayList<EventHandler>());
			}
			// Registering the same handler twice for an event still gives one delivery.
			if (!handlers.get(event).contains(handler)) {
				handlers.get(event).add(handler);
			}
		}
	}

	public static synchronized void removeEventHandler(Event[] events, EventHandler handler) {
		for (Event event : events) {
			if (handlers.containsKey(event)) {
				handlers.get(event).remove(handler);
			}
		}
	}

	public static synchronized void notifyEvent(final Event event, final Object... args) {
		if (!handlers.containsKey(event)) {
			return;
		}
		// Iterating over a copy lets handlers register or unregister while posting is in progress.
		// A handler removed after this point still gets the already-posted call.
		for (final EventHandler handler : new ArrayList<EventHandler>(handlers.get(event))) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (event == Event.onChatChanged) {
						// All handlers receive the same args array, so one handler's changes to it
						// are seen by the rest.
						handler.onChatChanged(args);
					}
				}
			});
		}
	}
}
