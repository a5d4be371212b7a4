// Stand-in for net4j's ILifecycle (not served on Maven Central): an object that is activated and deactivated.
package org.eclipse.net4j.util.lifecycle;

import org.eclipse.net4j.util.event.INotifier;

public interface ILifecycle extends INotifier {
	void activate();

	Exception deactivate();

	boolean isActive();
}
