// Stand-in for net4j's ContainerUtil (not served on Maven Central): creates managed containers.
package org.eclipse.net4j.util.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.net4j.util.factory.ProductCreationException;
import org.eclipse.net4j.util.lifecycle.ILifecycle;
import org.eclipse.net4j.util.lifecycle.Lifecycle;
import org.eclipse.net4j.util.lifecycle.LifecycleUtil;

/**
 * Elements are built by ElementMakers registered statically by key, where net4j's containers use
 * IFactory objects registered on each container; getElement here fires no element-added event to
 * listeners, unlike net4j's ManagedContainer.
 */
public final class ContainerUtil {
	private ContainerUtil() {
	}

	public static IManagedContainer createContainer() {
		return new ManagedContainer();
	}

	/**
	 * Makers of elements, keyed "productGroup:type"; bundles of this stand-in register theirs
	 * once (TCP connectors, ...).
	 */
	public interface ElementMaker {
		Object create(IManagedContainer container, String description);
	}

	private static final Map<String, ElementMaker> MAKERS = new LinkedHashMap<String, ElementMaker>();

	public static synchronized void registerElementMaker(String productGroup, String type, ElementMaker maker) {
		MAKERS.put(productGroup + ":" + type, maker); //$NON-NLS-1$
	}

	private static synchronized ElementMaker getMaker(String key) {
		return MAKERS.get(key);
	}

	private static final class ManagedContainer extends Lifecycle implements IManagedContainer {
		private final Set<String> factories = new LinkedHashSet<String>();

		private final Map<String, Object> elements = new LinkedHashMap<String, Object>();

		public synchronized void registerFactory(String productGroup, String type) {
			factories.add(productGroup + ":" + type); //$NON-NLS-1$
		}

		public synchronized Set<String> getFactoryKeys() {
			return new LinkedHashSet<String>(factories);
		}

		public synchronized boolean isFactoryRegistered(String productGroup, String type) {
			return factories.contains(productGroup + ":" + type); //$NON-NLS-1$
		}

		public Object getElement(String productGroup, String factoryType, String description) {
			LifecycleUtil.checkActive(this);
			String key = productGroup + ":" + factoryType; //$NON-NLS-1$
			String elementKey = key + ":" + description; //$NON-NLS-1$
			synchronized (this) {
				Object element = elements.get(elementKey);
				if (element != null && LifecycleUtil.isActive(element)) {
					return element;
				}
				ElementMaker maker = factories.contains(key) ? getMaker(key) : null;
				if (maker == null) {
					throw new ProductCreationException("Factory not found: " + productGroup + "[" + factoryType + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				element = maker.create(this, description);
				LifecycleUtil.activate(element);
				elements.put(elementKey, element);
				return element;
			}
		}

		public synchronized Object[] getElements() {
			return elements.values().toArray();
		}

		public synchronized boolean isEmpty() {
			return elements.isEmpty();
		}

		@Override
		protected void doDeactivate() throws Exception {
			List<Object> toDeactivate;
			synchronized (this) {
				toDeactivate = new ArrayList<Object>(elements.values());
				elements.clear();
			}
			for (Object element : toDeactivate) {
				if (element instanceof ILifecycle) {
					((ILifecycle) element).deactivate();
				}
			}
		}
	}
}
