// Stand-in for EMF Transaction's NotificationFilter (not served on Maven Central): selects the
// notifications a ResourceSetListener receives.
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.notify.Notification;

public abstract class NotificationFilter {

	/** Every notification that changes something (touch notifications are left out). */
	public static final NotificationFilter NOT_TOUCH = new NotificationFilter() {
		@Override
		public boolean matches(Notification notification) {
			return !notification.isTouch();
		}
	};

	public abstract boolean matches(Notification notification);
}
