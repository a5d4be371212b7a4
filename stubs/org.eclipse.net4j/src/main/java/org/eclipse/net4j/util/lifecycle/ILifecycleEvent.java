// Stand-in for net4j's ILifecycleEvent (not served on Maven Central): fired around activation and deactivation.
package org.eclipse.net4j.util.lifecycle;

import org.eclipse.net4j.util.event.IEvent;

public interface ILifecycleEvent extends IEvent {
	enum Kind {
		ABOUT_TO_ACTIVATE, ACTIVATED, ABOUT_TO_DEACTIVATE, DEACTIVATED
	}

	ILifecycle getSource();

	Kind getKind();
}
