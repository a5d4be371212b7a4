// Stand-in for net4j's INotifier (not served on Maven Central): something listeners can be added to.
package org.eclipse.net4j.util.event;

public interface INotifier {
	void addListener(IListener listener);

	void removeListener(IListener listener);

	IListener[] getListeners();

	boolean hasListeners();
}
