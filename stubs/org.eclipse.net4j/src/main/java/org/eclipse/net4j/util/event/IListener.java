// Stand-in for net4j's IListener (not served on Maven Central): receives the events of a notifier.
package org.eclipse.net4j.util.event;

public interface IListener {
	void notifyEvent(IEvent event);
}
