// Stand-in for net4j's IEvent (not served on Maven Central): an event fired by a notifier.
package org.eclipse.net4j.util.event;

public interface IEvent {
	INotifier getSource();
}
