package fr.brarivan.dsl.viewpoint.collab.api;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * Watches a resource set and, when a repository resource is loaded in it, loads its whole content
 * at once, so that later navigation does not fetch elements one by one.
 */
public final class CDOResourceLoadAnPrefetchAdapter extends AdapterImpl {

	private CDOResourceLoadAnPrefetchAdapter() {
		// created by addCDOResourceLoadAndPrefetchAdapter
	}

	/**
	 * Adds the adapter to the resource set, once.
	 * 
	 * @param resourceSet
	 *            the resource set
	 */
	public static void addCDOResourceLoadAndPrefetchAdapter(final ResourceSet resourceSet) {
		if (resourceSet != null && getAdapter(resourceSet) == null) {
			resourceSet.eAdapters().add(new CDOResourceLoadAnPrefetchAdapter());
			for (final Resource resource : resourceSet.getResources()) {
				if (resource.isLoaded()) {
					prefetch(resource);
				}
			}
		}
	}

	/**
	 * Removes the adapter from the resource set.
	 * 
	 * @param resourceSet
	 *            the resource set
	 */
	public static void removeCDOResourceLoadAndPrefetchAdapter(final ResourceSet resourceSet) {
		if (resourceSet != null) {
			final CDOResourceLoadAnPrefetchAdapter adapter = getAdapter(resourceSet);
			if (adapter != null) {
				resourceSet.eAdapters().remove(adapter);
				for (final Resource resource : resourceSet.getResources()) {
					resource.eAdapters().remove(adapter);
				}
			}
		}
	}

	private static CDOResourceLoadAnPrefetchAdapter getAdapter(final ResourceSet resourceSet) {
		for (final Object adapter : resourceSet.eAdapters()) {
			if (adapter instanceof CDOResourceLoadAnPrefetchAdapter) {
				return (CDOResourceLoadAnPrefetchAdapter) adapter;
			}
		}
		return null;
	}

	@Override
	public void notifyChanged(final Notification msg) {
		if (msg.getNotifier() instanceof ResourceSet && msg.getFeatureID(ResourceSet.class) == ResourceSet.RESOURCE_SET__RESOURCES) {
			if (msg.getEventType() == Notification.ADD && msg.getNewValue() instanceof CDOResource) {
				final Resource resource = (Resource) msg.getNewValue();
				if (resource.isLoaded()) {
					prefetch(resource);
				} else if (!resource.eAdapters().contains(this)) {
					resource.eAdapters().add(this);
				}
			}
		} else if (msg.getNotifier() instanceof CDOResource
				&& msg.getFeatureID(Resource.class) == Resource.RESOURCE__IS_LOADED && msg.getNewBooleanValue()) {
			final Resource resource = (Resource) msg.getNotifier();
			resource.eAdapters().remove(this);
			prefetch(resource);
		}
	}

	private static void prefetch(final Resource resource) {
		if (resource instanceof CDOResource) {
			final TreeIterator<EObject> contents = resource.getAllContents();
			while (contents.hasNext()) {
				contents.next();
			}
		}
	}
}
