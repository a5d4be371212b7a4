// Stand-in for net4j's IManagedContainer (not served on Maven Central): a container whose elements are made by registered factories.
package org.eclipse.net4j.util.container;

import java.util.Set;

import org.eclipse.net4j.util.lifecycle.ILifecycle;

public interface IManagedContainer extends IContainer<Object>, ILifecycle {
	/** Registers a factory, named "productGroup:type". */
	void registerFactory(String productGroup, String type);

	Set<String> getFactoryKeys();

	boolean isFactoryRegistered(String productGroup, String type);

	/** Returns the element of that group, type and description, made and activated on first request. */
	Object getElement(String productGroup, String factoryType, String description);
}
