// Stand-in for the modelling platform's RefreshActionListenerRegistry (host program, not
// published): the listeners told before a representation is refreshed.
package fr.brarivan.dsl.viewpoint.ui.business.api.action;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import fr.brarivan.dsl.viewpoint.DRepresentation;

public final class RefreshActionListenerRegistry {

	public static final RefreshActionListenerRegistry INSTANCE = new RefreshActionListenerRegistry();

	private final List<IRefreshActionListener> listeners = new CopyOnWriteArrayList<IRefreshActionListener>();

	private RefreshActionListenerRegistry() {
	}

	public void addListener(IRefreshActionListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(IRefreshActionListener listener) {
		listeners.remove(listener);
	}

	/** Called by the refresh action before it refreshes the representation. */
	public void notifyRepresentationIsAboutToBeRefreshed(DRepresentation representation) {
		for (IRefreshActionListener listener : listeners) {
			listener.notifyRepresentationIsAboutToBeRefreshed(representation);
		}
	}
}
