// Stand-in for CDO's view set (not served on Maven Central): the views of one resource set (one per repository),
// kept as an adapter of the resource set; it also resolves "cdo://<uuid>/<path>" URIs in that resource set.
package org.eclipse.emf.internal.cdo.view;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.emf.cdo.common.util.CDOException;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.cdo.view.CDOViewSet;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * Holds views keyed by repository UUID; remove drops an entry only while it still maps to that
 * view. getOrCreate attaches adapter and factory only when get finds none; the factory throws when
 * no view matches the authority.
 */
public final class CDOViewSetImpl extends AdapterImpl implements CDOViewSet {
	private final ResourceSet resourceSet;

	private final Map<String, CDOViewImpl> views = new LinkedHashMap<String, CDOViewImpl>();

	private CDOViewSetImpl(ResourceSet resourceSet) {
		this.resourceSet = resourceSet;
	}

	public static CDOViewSetImpl get(ResourceSet resourceSet) {
		if (resourceSet == null) {
			return null;
		}
		for (Adapter adapter : resourceSet.eAdapters()) {
			if (adapter instanceof CDOViewSetImpl) {
				return (CDOViewSetImpl) adapter;
			}
		}
		return null;
	}

	static synchronized CDOViewSetImpl getOrCreate(final ResourceSet resourceSet) {
		CDOViewSetImpl viewSet = get(resourceSet);
		if (viewSet == null) {
			viewSet = new CDOViewSetImpl(resourceSet);
			resourceSet.eAdapters().add(viewSet);
			final CDOViewSetImpl set = viewSet;
			resourceSet.getResourceFactoryRegistry().getProtocolToFactoryMap().put(CDOURIUtil.PROTOCOL_NAME,
					new Resource.Factory() {
						public Resource createResource(URI uri) {
							CDOView view = set.getView(uri.authority());
							if (view == null) {
								throw new CDOException("No view on repository " + uri.authority()); //$NON-NLS-1$
							}
							return view.getResource(CDOURIUtil.extractResourcePath(uri), false);
						}
					});
		}
		return viewSet;
	}

	synchronized void add(CDOViewImpl view) {
		String uuid = view.getSession().getRepositoryUUID();
		CDOViewImpl existing = views.get(uuid);
		// A view left open by a session that is closed or lost its connection gives way.
		if (existing != null && !existing.isClosed() && !existing.getSession().isClosed()
				&& ((org.eclipse.emf.internal.cdo.session.CDOSessionImpl) existing.getSession()).getRepository().isActive()) {
			throw new IllegalStateException("A view on repository " + uuid + " is already open on this resource set"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		views.put(uuid, view);
	}

	synchronized void remove(CDOViewImpl view) {
		String uuid = view.getSession().getRepositoryUUID();
		if (views.get(uuid) == view) {
			views.remove(uuid);
		}
	}

	public ResourceSet getResourceSet() {
		return resourceSet;
	}

	public synchronized CDOView[] getViews() {
		return views.values().toArray(new CDOView[views.size()]);
	}

	public synchronized CDOView getView(String repositoryUUID) {
		return views.get(repositoryUUID);
	}

	@Override
	public boolean isAdapterForType(Object type) {
		return type == CDOViewSet.class;
	}
}
