// Stand-in for net4j's Event (not served on Maven Central): an event that knows its source.
package org.eclipse.net4j.util.event;

public class Event implements IEvent {
	private final INotifier source;

	public Event(INotifier source) {
		this.source = source;
	}

	public INotifier getSource() {
		return source;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[source=" + source + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
