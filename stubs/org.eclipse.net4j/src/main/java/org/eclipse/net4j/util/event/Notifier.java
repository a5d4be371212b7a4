// Stand-in for net4j's Notifier (not served on Maven Central): keeps listeners and fires events to them.
package org.eclipse.net4j.util.event;

import java.util.concurrent.CopyOnWriteArrayList;

public class Notifier implements INotifier {
	private final CopyOnWriteArrayList<IListener> listeners = new CopyOnWriteArrayList<IListener>();

	public void addListener(IListener listener) {
		if (listener != null) {
			listeners.addIfAbsent(listener);
		}
	}

	public void removeListener(IListener listener) {
		listeners.remove(listener);
	}

	public IListener[] getListeners() {
		return listeners.toArray(new IListener[listeners.size()]);
	}

	public boolean hasListeners() {
		return !listeners.isEmpty();
	}

	/**
	 * Sends the event to every listener registered when the call starts; a failing listener does
	 * not stop the others.
	 */
	public void fireEvent(IEvent event) {
		for (IListener listener : getListeners()) {
			try {
				listener.notifyEvent(event);
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}
	}
}
