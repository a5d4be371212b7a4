package fr.brarivan.traceability.ui.internal.extension;

import fr.brarivan.traceability.ui.AbstractResourceLocatorExtension;
import fr.brarivan.traceability.ui.IGenerationLauncher;
import fr.brarivan.traceability.ui.adapters.AbstractSemanticAdapter;
import fr.brarivan.traceability.ui.internal.extension.generationlauncher.GenerationLauncherDescriptor;
import fr.brarivan.traceability.ui.internal.extension.resourcehandler.ResourceHandlerDescriptor;
import fr.brarivan.traceability.ui.internal.extension.resourcelocator.ResourceLocatorDescriptor;
import fr.brarivan.traceability.ui.internal.extension.semanticadapter.SemanticAdapterDescriptor;
import fr.brarivan.traceability.ui.resources.AbstractTraceabilityEclipseResourcesHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.emf.ecore.EObject;

/**
 * Static store of descriptors for the four extension points, filled and emptied by the registry
 * listeners. Each list keeps registration order, and that order decides which semantic adapter
 * getAdapterFactoryFor returns.
 */
public final class TraceabilityRegistry {

	/** ID of the extension of generation launcher. */
	public static final String GENERATION_LAUNCHER_EXTENSION_POINT = "fr.brarivan.traceability.ui.generationLauncher";

	/** "launcher" tag in {@link #GENERATION_LAUNCHER_EXTENSION_POINT}. */
	public static final String GENERATION_LAUNCHER_TAG_LAUNCHER = "launcher";

	/** ID of the extension of resource locator. */
	public static final String RESOURCE_LOCATOR_EXTENSION_POINT = "fr.brarivan.traceability.ui.relatedResourcesLocator";

	/** "relatedResourcesLocator" tag in {@link #RESOURCE_LOCATOR_EXTENSION_POINT}. */
	public static final String RESOURCE_LOCATOR_TAG_LOCATOR = "relatedResourcesLocator";

	/** ID of the extension of semantic adapter. */
	public static final String SEMANTIC_ADAPTER_EXTENSION_POINT = "fr.brarivan.traceability.ui.semanticAdapter";

	/** "semanticAdapter" tag in {@link #SEMANTIC_ADAPTER_EXTENSION_POINT}. */
	public static final String SEMANTIC_ADAPTER_TAG_ADAPTER = "semanticAdapter";

	/** ID of the extension of resource handler. */
	public static final String RESOURCE_HANDLER_EXTENSION_POINT = "fr.brarivan.traceability.ui.resources.handler";

	/** "resourcesHandler" tag in {@link #RESOURCE_HANDLER_EXTENSION_POINT}. */
	public static final String RESOURCE_HANDLER_TAG_HANDLER = "resourcesHandler";

	/**
	 * Duplicates are allowed. The same contribution added twice yields two descriptors and two
	 * instances from the getters.
	 */
	private static final List<GenerationLauncherDescriptor> GENERATION_LAUNCHERS = new ArrayList<GenerationLauncherDescriptor>();

	private static final List<ResourceLocatorDescriptor> RESOURCE_LOCATORS = new ArrayList<ResourceLocatorDescriptor>();

	private static final List<SemanticAdapterDescriptor> SEMANTIC_ADAPTERS = new ArrayList<SemanticAdapterDescriptor>();

	private static final List<ResourceHandlerDescriptor> RESOURCE_HANDLERS = new ArrayList<ResourceHandlerDescriptor>();

	/**
	 * Utility class constructor.
	 */
	private TraceabilityRegistry() {
		super();
	}

	/**
	 * Adds the given {@link IConfigurationElement} to the corresponding registry (semantic adapter, related resources locator, ...).
	 * 
	 * @param elem
	 *            the element to add to the registry
	 */
	public static void add(IConfigurationElement elem) {
		// The element name alone selects the list. Unknown names are dropped silently, and
		// remove() must test the same names.
		if (RESOURCE_LOCATOR_TAG_LOCATOR.equals(elem.getName())) {
			addResourceLocator(new ResourceLocatorDescriptor(elem));
		} else if (SEMANTIC_ADAPTER_TAG_ADAPTER.equals(elem.getName())) {
			addSemanticAdapter(new SemanticAdapterDescriptor(elem));
		} else if (GENERATION_LAUNCHER_TAG_LAUNCHER.equals(elem.getName())) {
			addGenerationLauncher(new GenerationLauncherDescriptor(elem));
		} else if (RESOURCE_HANDLER_TAG_HANDLER.equals(elem.getName())) {
			addResourceHandler(new ResourceHandlerDescriptor(elem));
		}
	}

	/**
	 * Clears accumulated adapter factories, resource locators, generation launchers and resource handlers.
	 */
	public static void clearRegistry() {
		// Contributions come back only when the extension point is parsed again.
		RESOURCE_LOCATORS.clear();
		GENERATION_LAUNCHERS.clear();
		SEMANTIC_ADAPTERS.clear();
		RESOURCE_HANDLERS.clear();
	}

	/**
	 * Gets the first available adapter factory for the given object.
	 * 
	 * @param object
	 *            the object
	 * @return the first available adapter factory
	 */
	public static AbstractSemanticAdapter getAdapterFactoryFor(EObject object) {
		// The first factory in registration order that adapts the object wins. The result is null
		// when none does or when nothing is registered. getRegisteredFactories calls
		// createAdapterFactory on every descriptor, including those after the match.
		for (final AbstractSemanticAdapter factory : getRegisteredFactories()) {
			if (factory.isAdapterFor(object)) {
				return factory;
			}
		}
		return null;
	}

	/**
	 * Gets the list of adapter factories registered.
	 * 
	 * @return the list of adapter factories registered
	 */
	public static List<AbstractSemanticAdapter> getRegisteredFactories() {
		// A new list is built on every call. Changing it never alters the registry, and an empty
		// registry gives an empty list.
		final List<AbstractSemanticAdapter> factories = new ArrayList<AbstractSemanticAdapter>(SEMANTIC_ADAPTERS.size());
		for (SemanticAdapterDescriptor semAdapter : SEMANTIC_ADAPTERS) {
			factories.add(semAdapter.createAdapterFactory());
		}
		return factories;
	}

	/**
	 * Gets the list of generation launchers registered.
	 * 
	 * @return the list of generation launchers registered
	 */
	public static List<IGenerationLauncher> getRegisteredGenerationLaunchers() {
		final List<IGenerationLauncher> generationLaunchers = new ArrayList<IGenerationLauncher>(GENERATION_LAUNCHERS.size());
		for (GenerationLauncherDescriptor genLauncher : GENERATION_LAUNCHERS) {
			generationLaunchers.add(genLauncher.createGenerationLauncher());
		}
		return generationLaunchers;
	}

	/**
	 * Gets the list of resource locators registered.
	 * 
	 * @return the list of resource locators registered
	 */
	public static List<AbstractResourceLocatorExtension> getRegisteredLocators() {
		final List<AbstractResourceLocatorExtension> resourceLocators = new ArrayList<AbstractResourceLocatorExtension>(RESOURCE_LOCATORS.size());
		for (ResourceLocatorDescriptor resourceLocator : RESOURCE_LOCATORS) {
			resourceLocators.add(resourceLocator.createResourceLocatorExtension());
		}
		return resourceLocators;
	}

	/**
	 * Gets the list of resource handlers registered.
	 * 
	 * @return the list of resource handlers registered
	 */
	public static List<AbstractTraceabilityEclipseResourcesHandler> getRegisteredHandlers() {
		final List<AbstractTraceabilityEclipseResourcesHandler> resourceHanders = new ArrayList<AbstractTraceabilityEclipseResourcesHandler>(RESOURCE_HANDLERS.size());
		for (ResourceHandlerDescriptor resourceLocator : RESOURCE_HANDLERS) {
			resourceHanders.add(resourceLocator.createResourceLocatorExtension());
		}
		return resourceHanders;
	}

	/**
	 * Remove the given {@link IConfigurationElement} configuration element from
	 * the corresponding registry.
	 * 
	 * @param elem
	 *            the element to remove from the registry
	 */
	public static void remove(IConfigurationElement elem) {
		// Each kind is removed by a different attribute: "locator" for locators, "adaptableType"
		// for semantic adapters and "class" for launchers and handlers. These must match what the
		// descriptors' getters compare against.
		if (RESOURCE_LOCATOR_TAG_LOCATOR.equals(elem.getName())) {
			final String resourceLocatorClassName = elem.getAttribute("locator");
			removeResourceLocator(resourceLocatorClassName);
		} else if (SEMANTIC_ADAPTER_TAG_ADAPTER.equals(elem.getName())) {
			final String semanticAdapterAdaptableType = elem.getAttribute("adaptableType");
			removeSemanticAdapter(semanticAdapterAdaptableType);
		} else if (GENERATION_LAUNCHER_TAG_LAUNCHER.equals(elem.getName())) {
			final String launcherClassName = elem.getAttribute("class");
			removeGenerationLauncher(launcherClassName);
		} else if (RESOURCE_HANDLER_TAG_HANDLER.equals(elem.getName())) {
			final String resourceHandlerClassName = elem.getAttribute("class");
			removeResourceHandler(resourceHandlerClassName);
		}
	}

	/**
	 * Adds the given {@link GenerationLauncherDescriptor} generation launcher to the registry.
	 * 
	 * @param generationLauncher
	 *            the generation launcher to add
	 */
	private static void addGenerationLauncher(GenerationLauncherDescriptor generationLauncher) {
		GENERATION_LAUNCHERS.add(generationLauncher);
	}

	/**
	 * Adds the given {@link ResourceLocatorDescriptor} resource locator to the registry.
	 * 
	 * @param resourceLocator
	 *            the resource locator to add
	 */
	private static void addResourceLocator(ResourceLocatorDescriptor resourceLocator) {
		RESOURCE_LOCATORS.add(resourceLocator);
	}

	/**
	 * Adds the given {@link SemanticAdapterDescriptor} semantic adapter to the registry.
	 * 
	 * @param semanticAdapter
	 *            the semantic adapter to add
	 */
	private static void addSemanticAdapter(SemanticAdapterDescriptor semanticAdapter) {
		SEMANTIC_ADAPTERS.add(semanticAdapter);
	}

	/**
	 * Adds the given {@link ResourceHandlerDescriptor} resource handler to the registry.
	 * 
	 * @param resourceHandler
	 *            the resource handler to add
	 */
	private static void addResourceHandler(ResourceHandlerDescriptor resourceHandler) {
		RESOURCE_HANDLERS.add(resourceHandler);
	}

	/**
	 * Removes one or more {@link GenerationLauncherDescriptor} configuration element from the list of generation launcher registered.
	 * 
	 * @param generationLauncherClassName
	 *            the class name of the generation launcher to remove
	 */
	private static void removeGenerationLauncher(String generationLauncherClassName) {
		// The loop runs over a copy, so removing from the live list cannot throw
		// ConcurrentModificationException. Every launcher with an equal class name goes, not only
		// the one from the removed extension.
		for (GenerationLauncherDescriptor generationLauncher : new ArrayList<GenerationLauncherDescriptor>(GENERATION_LAUNCHERS)) {
			if (generationLauncher.getLauncherClassName().equals(generationLauncherClassName)) {
				GENERATION_LAUNCHERS.remove(generationLauncher);
			}
		}
	}

	/**
	 * Removes one or more {@link ResourceLocatorDescriptor} locator from the list of locators registered.
	 * 
	 * @param resourceLocatorClassName
	 *            the class name of the resource locator to remove
	 */
	private static void removeResourceLocator(String resourceLocatorClassName) {
		// Same copy-then-remove rule: all locators sharing the class name are dropped.
		for (ResourceLocatorDescriptor resourceLocator : new ArrayList<ResourceLocatorDescriptor>(RESOURCE_LOCATORS)) {
			if (resourceLocator.getLocatorClassName().equals(resourceLocatorClassName)) {
				RESOURCE_LOCATORS.remove(resourceLocator);
			}
		}
	}

	/**
	 * Removes one or more {@link SemanticAdapterDescriptor} adapter from the list of adapters registered.
	 * 
	 * @param adaptableTypeClassName
	 *            the class name of the adaptable type of the semantic adapter to remove
	 */
	private static void removeSemanticAdapter(String adaptableTypeClassName) {
		// Matching is on the adaptable type, so every semantic adapter for that type is dropped,
		// whichever extension contributed it.
		for (SemanticAdapterDescriptor semanticAdapter : new ArrayList<SemanticAdapterDescriptor>(SEMANTIC_ADAPTERS)) {
			if (semanticAdapter.getAdaptableTypeClassName().equals(adaptableTypeClassName)) {
				SEMANTIC_ADAPTERS.remove(semanticAdapter);
			}
		}
	}

	/**
	 * Removes one or more {@link ResourceHandlerDescriptor} handler from the list of handler registered.
	 * 
	 * @param resourceHandlerClassName
	 *            the class name of the resource handler to remove
	 */
	private static void removeResourceHandler(String resourceHandlerClassName) {
		// All handlers with an equal class name are removed, iterating over a copy for the same
		// reason as above.
		for (ResourceHandlerDescriptor resourceHandler : new ArrayList<ResourceHandlerDescriptor>(RESOURCE_HANDLERS)) {
			if (resourceHandler.getHandlerClassName().equals(resourceHandlerClassName)) {
				RESOURCE_HANDLERS.remove(resourceHandler);
			}
		}
	}

}
