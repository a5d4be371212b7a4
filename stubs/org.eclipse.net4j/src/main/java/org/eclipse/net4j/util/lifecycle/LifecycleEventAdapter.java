// Stand-in for net4j's LifecycleEventAdapter (not served on Maven Central): a listener with one hook per lifecycle event kind.
package org.eclipse.net4j.util.lifecycle;

import org.eclipse.net4j.util.event.IEvent;
import org.eclipse.net4j.util.event.IListener;

public class LifecycleEventAdapter implements IListener {
	public void notifyEvent(IEvent event) {
		if (event instanceof ILifecycleEvent) {
			ILifecycleEvent e = (ILifecycleEvent) event;
			switch (e.getKind()) {
			case ABOUT_TO_ACTIVATE:
				onAboutToActivate(e.getSource());
				break;
			case ACTIVATED:
				onActivated(e.getSource());
				break;
			case ABOUT_TO_DEACTIVATE:
				onAboutToDeactivate(e.getSource());
				break;
			case DEACTIVATED:
				onDeactivated(e.getSource());
				break;
			default:
				break;
			}
		}
	}

	protected void onAboutToActivate(ILifecycle lifecycle) {
	}

	protected void onActivated(ILifecycle lifecycle) {
	}

	protected void onAboutToDeactivate(ILifecycle lifecycle) {
	}

	protected void onDeactivated(ILifecycle lifecycle) {
	}
}
