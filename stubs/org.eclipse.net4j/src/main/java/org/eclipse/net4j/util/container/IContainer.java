// Stand-in for net4j's IContainer (not served on Maven Central): a notifier holding elements.
package org.eclipse.net4j.util.container;

import org.eclipse.net4j.util.event.INotifier;

public interface IContainer<E> extends INotifier {
	E[] getElements();

	boolean isEmpty();
}
