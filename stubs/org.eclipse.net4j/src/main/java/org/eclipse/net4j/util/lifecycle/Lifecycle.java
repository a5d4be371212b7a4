// Stand-in for net4j's Lifecycle (not served on Maven Central): base of activatable objects, firing lifecycle events.
package org.eclipse.net4j.util.lifecycle;

import org.eclipse.net4j.util.event.Notifier;

/**
 * This stub calls only doActivate and doDeactivate; net4j's Lifecycle also offers
 * doBeforeActivate, doAfterActivate and doBeforeDeactivate hooks, which subclasses here cannot
 * override.
 */
public class Lifecycle extends Notifier implements ILifecycle {
	private volatile boolean active;

	public synchronized void activate() {
		if (!active) {
			fireEvent(new LifecycleEvent(this, ILifecycleEvent.Kind.ABOUT_TO_ACTIVATE));
			doActivate();
			active = true;
			fireEvent(new LifecycleEvent(this, ILifecycleEvent.Kind.ACTIVATED));
		}
	}

	public Exception deactivate() {
		synchronized (this) {
			if (!active) {
				return null;
			}
			active = false;
		}
		fireEvent(new LifecycleEvent(this, ILifecycleEvent.Kind.ABOUT_TO_DEACTIVATE));
		try {
			doDeactivate();
		} catch (Exception ex) {
			return ex;
		} finally {
			fireEvent(new LifecycleEvent(this, ILifecycleEvent.Kind.DEACTIVATED));
		}
		return null;
	}

	public boolean isActive() {
		return active;
	}

	protected void doActivate() {
	}

	protected void doDeactivate() throws Exception {
	}

	/** The event fired by a {@link Lifecycle}. */
	public static class LifecycleEvent extends org.eclipse.net4j.util.event.Event implements ILifecycleEvent {
		private final Kind kind;

		public LifecycleEvent(ILifecycle source, Kind kind) {
			super(source);
			this.kind = kind;
		}

		@Override
		public ILifecycle getSource() {
			return (ILifecycle) super.getSource();
		}

		public Kind getKind() {
			return kind;
		}
	}
}
