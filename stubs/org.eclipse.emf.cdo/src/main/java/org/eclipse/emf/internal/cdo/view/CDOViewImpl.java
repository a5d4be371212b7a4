// Stand-in for CDO's CDOViewImpl (not served on Maven Central): a window of a session on the repository, over a
// resource set: loads resources and their objects from the stored revisions, asks the repository for locks, and
// takes in the changes other commits make (passive update).
package org.eclipse.emf.internal.cdo.view;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.CDOState;
import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.util.CDOException;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.eresource.impl.CDOResourceFolderImpl;
import org.eclipse.emf.cdo.eresource.impl.CDOResourceImpl;
import org.eclipse.emf.cdo.eresource.impl.InternalCDOResourceNode;
import org.eclipse.emf.cdo.internal.server.CommitInfo;
import org.eclipse.emf.cdo.internal.server.LockOwner;
import org.eclipse.emf.cdo.internal.server.Repository;
import org.eclipse.emf.cdo.internal.server.Rev;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.cdo.util.ObjectNotFoundException;
import org.eclipse.emf.cdo.view.CDOInvalidationPolicy;
import org.eclipse.emf.cdo.view.CDOStaleReferencePolicy;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.cdo.view.CDOViewSet;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.FeatureMapUtil;
import org.eclipse.emf.ecore.util.InternalEList;
import org.eclipse.emf.internal.cdo.object.CDOLegacyWrapper;
import org.eclipse.emf.internal.cdo.session.CDOSessionImpl;
import org.eclipse.net4j.util.concurrent.IRWLockManager.LockType;
import org.eclipse.net4j.util.event.Notifier;

public class CDOViewImpl extends Notifier implements CDOView {
	protected final CDOSessionImpl session;

	private final int viewID;

	private final CDOBranch branch;

	protected final ResourceSet resourceSet;

	private final CDOViewSetImpl viewSet;

	protected final LockOwner lockOwner;

	protected volatile boolean closed;

	/** The objects of this view by id (temporary ids for NEW objects; detached ones stay until commit). */
	protected final Map<CDOID, CDOLegacyWrapper> objects = new HashMap<CDOID, CDOLegacyWrapper>();

	/** The resources and folders met so far, by id. */
	protected final Map<CDOID, InternalCDOResourceNode> nodes = new LinkedHashMap<CDOID, InternalCDOResourceNode>();

	private CDOResourceImpl rootResource;

	/** Above 0 while this view changes objects itself: no change tracking then. */
	protected int suspended;

	private final ViewOptions options;

	public CDOViewImpl(CDOSessionImpl session, int viewID, CDOBranch branch, ResourceSet resourceSet, LockOwner lockArea) {
		this.session = session;
		this.viewID = viewID;
		this.branch = branch;
		this.resourceSet = resourceSet;
		if (lockArea != null) {
			lockOwner = lockArea;
			lockArea.setView(this);
		} else {
			lockOwner = new LockOwner(session.getUserID(), this);
		}
		options = createOptions();
		viewSet = CDOViewSetImpl.getOrCreate(resourceSet);
		viewSet.add(this);
	}

	protected ViewOptions createOptions() {
		return new ViewOptions();
	}

	/* Plain accessors */

	public int getViewID() {
		return viewID;
	}

	public CDOSession getSession() {
		return session;
	}

	public CDOBranch getBranch() {
		return branch;
	}

	public ResourceSet getResourceSet() {
		return resourceSet;
	}

	public CDOViewSet getViewSet() {
		return viewSet;
	}

	public boolean isReadOnly() {
		return true;
	}

	public boolean isClosed() {
		return closed;
	}

	public ViewOptions options() {
		return options;
	}

	/**
	 * @throws IllegalStateException
	 *             if the view is closed
	 */
	protected Repository server() {
		if (closed) {
			throw new IllegalStateException("View closed: " + this); //$NON-NLS-1$
		}
		return session.server();
	}

	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		viewSet.remove(this);
		Repository repository = session.getRepository();
		if (lockOwner.getDurableLockingID() == null) {
			if (repository.isActive()) {
				repository.unlockAll(lockOwner);
			}
		} else {
			lockOwner.setView(null);
		}
		session.viewClosed(this);
	}

	/* Resource nodes */

	public CDOResource getRootResource() {
		Repository repository = server();
		synchronized (this) {
			if (rootResource == null) {
				rootResource = new CDOResourceImpl(this, repository.getRootID(), "", null, CDOState.CLEAN, true, //$NON-NLS-1$
						URI.createURI(CDOURIUtil.PROTOCOL_NAME + "://" + repository.getUUID())); //$NON-NLS-1$
				rootResource.setLoadedFlag(true);
				rootResource.setRev(repository.get(repository.getRootID()));
				nodes.put(repository.getRootID(), rootResource);
				// Left out of the resource set: its contents are resource nodes, which tools walking
				// the resource set's objects (cross referencers) cannot take.
			}
			return rootResource;
		}
	}

	/** The top-level folders and resources. */
	public List<EObject> getRootContents() {
		return new ArrayList<EObject>(getChildNodes(server().getRootID()));
	}

	/** The folders and resources in the folder of that id (the root's id for the top level). */
	public List<CDOResourceNode> getChildNodes(CDOID parentID) {
		Repository repository = server();
		List<CDOResourceNode> result = new ArrayList<CDOResourceNode>();
		Rev parent = repository.get(parentID);
		if (parent != null && parent.getKind() != Rev.Kind.RESOURCE) {
			for (CDOID childID : parent.getContents()) {
				CDOResourceNode child = getNode(childID);
				if (child != null) {
					result.add(child);
				}
			}
		}
		for (InternalCDOResourceNode node : new ArrayList<InternalCDOResourceNode>(nodes.values())) {
			if (node.cdoState() == CDOState.NEW && parentID.equals(node.getParentID())) {
				result.add(node);
			}
		}
		return result;
	}

	/** The folder of that id, or null for the root (or null) id. */
	public CDOResourceFolder getFolder(CDOID folderID) {
		if (folderID == null || folderID.equals(session.getRepository().getRootID())) {
			return null;
		}
		CDOResourceNode node = getNode(folderID);
		return node instanceof CDOResourceFolder ? (CDOResourceFolder) node : null;
	}

	/** The node of that id in this view, made from its revision on first request; null if there is none. */
	public synchronized InternalCDOResourceNode getNode(CDOID id) {
		InternalCDOResourceNode node = nodes.get(id);
		if (node != null) {
			return node;
		}
		Repository repository = server();
		Rev rev = repository.get(id);
		if (rev == null || !rev.isNode()) {
			return null;
		}
		if (rev.getKind() == Rev.Kind.ROOT) {
			return (InternalCDOResourceNode) getRootResource();
		}
		if (rev.getKind() == Rev.Kind.FOLDER) {
			node = new CDOResourceFolderImpl(this, id, rev.getName(), rev.getContainerID(), CDOState.CLEAN);
		} else {
			CDOResourceImpl resource = new CDOResourceImpl(this, id, rev.getName(), rev.getContainerID(),
					CDOState.CLEAN, false, CDOURIUtil.createResourceURI(repository.getUUID(), repository.getPath(id)));
			node = resource;
			resourceSet.getResources().add(resource);
		}
		node.setRev(rev);
		nodes.put(id, node);
		return node;
	}

	/** The child of that name in the node, or null. */
	protected CDOResourceNode findChild(CDOID parentID, String name) {
		for (CDOResourceNode child : getChildNodes(parentID)) {
			if (name.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	public CDOResourceNode getResourceNode(String path) {
		CDOResourceNode node = getRootResource();
		for (String name : CDOURIUtil.splitPath(path)) {
			if (node instanceof CDOResource && !node.isRoot()) {
				node = null;
			} else {
				node = findChild(node.cdoID(), name);
			}
			if (node == null) {
				throw new CDOException("Resource node not found: " + path); //$NON-NLS-1$
			}
		}
		return node;
	}

	public boolean hasResource(String path) {
		try {
			return getResourceNode(path) instanceof CDOResource;
		} catch (CDOException ex) {
			return false;
		}
	}

	public CDOResource getResource(String path) {
		return getResource(path, true);
	}

	public CDOResource getResource(String path, boolean loadOnDemand) {
		CDOResourceNode node = getResourceNode(path);
		if (!(node instanceof CDOResourceImpl)) {
			throw new CDOException("Not a resource: " + path); //$NON-NLS-1$
		}
		CDOResourceImpl resource = (CDOResourceImpl) node;
		if (loadOnDemand && !resource.isLoaded()) {
			loadResource(resource);
		}
		return resource;
	}

	/** Reads the resource's objects from the repository. */
	public void loadResource(CDOResourceImpl resource) {
		Repository repository = server();
		if (resource.cdoState() == CDOState.NEW || resource.isRoot()) {
			resource.setLoadedFlag(true);
			return;
		}
		Rev rev = repository.get(resource.cdoID());
		if (rev == null) {
			throw new CDOException("Resource no longer in the repository: " + resource.getPath()); //$NON-NLS-1$
		}
		resource.setRev(rev);
		suspended++;
		try {
			List<Object[]> references = new ArrayList<Object[]>();
			List<Object> roots = new ArrayList<Object>();
			for (CDOID rootID : rev.getContents()) {
				EObject root = materialize(rootID, references);
				if (root != null) {
					roots.add(root);
				}
			}
			setList(resource.basicGetContents(), roots);
			resource.setLoadedFlag(true);
			resolveReferences(references);
		} finally {
			suspended--;
		}
	}

	/** Unloads the resource without tracking it as changes; its objects leave the view. */
	public void unloadResource(CDOResourceImpl resource, Runnable unload) {
		List<EObject> contents = new ArrayList<EObject>();
		for (java.util.Iterator<EObject> it = EcoreUtil.getAllProperContents(resource.basicGetContents(), false); it
				.hasNext();) {
			contents.add(it.next());
		}
		suspended++;
		try {
			unload.run();
			for (EObject object : contents) {
				CDOLegacyWrapper wrapper = CDOLegacyWrapper.get(object);
				if (wrapper != null && wrapper.getViewImpl() == this && wrapper.getInternalID() != null) {
					forget(wrapper);
				}
			}
		} finally {
			suspended--;
		}
	}

	/** Drops the object from this view's books. */
	protected void forget(CDOLegacyWrapper wrapper) {
		objects.remove(wrapper.getInternalID());
		wrapper.setViewState(null, null, CDOState.TRANSIENT);
		wrapper.setRev(null);
	}

	/* Objects */

	/** The stored features of a class: changeable and not transient, no container or feature map. */
	protected static List<EStructuralFeature> getPersistentFeatures(EClass eClass) {
		List<EStructuralFeature> result = new ArrayList<EStructuralFeature>();
		for (EStructuralFeature feature : eClass.getEAllStructuralFeatures()) {
			if (feature.isChangeable() && !feature.isTransient()
					&& !(feature instanceof EReference && ((EReference) feature).isContainer())
					&& !FeatureMapUtil.isFeatureMap(feature)) {
				result.add(feature);
			}
		}
		return result;
	}

	/** The object of that id in this view: the registered one, else one made from its revision. */
	protected EObject materialize(CDOID id, List<Object[]> references) {
		CDOLegacyWrapper wrapper = objects.get(id);
		if (wrapper != null) {
			return wrapper.cdoInternalInstance();
		}
		Rev rev = session.getRepository().get(id);
		if (rev == null || rev.isNode()) {
			return null;
		}
		InternalEObject object = (InternalEObject) EcoreUtil.create(rev.getEClass());
		wrapper = CDOLegacyWrapper.adapt(object);
		wrapper.setViewState(this, id, CDOState.CLEAN);
		wrapper.setRev(rev);
		objects.put(id, wrapper);
		applyRevision(object, rev, null, references);
		return object;
	}

	/**
	 * Gives the object the values of a revision: attributes and containment now, other references
	 * once all objects exist (collected into references).
	 */
	protected void applyRevision(InternalEObject object, Rev rev, Set<EStructuralFeature> skip,
			List<Object[]> references) {
		Map<EStructuralFeature, Object> values = rev.getValues();
		for (EStructuralFeature feature : getPersistentFeatures(object.eClass())) {
			if (skip != null && skip.contains(feature)) {
				continue;
			}
			boolean set = values.containsKey(feature);
			Object value = values.get(feature);
			if (feature instanceof EAttribute) {
				applyValue(object, feature, set, value);
			} else if (((EReference) feature).isContainment()) {
				if (!set) {
					applyValue(object, feature, false, null);
				} else if (feature.isMany()) {
					List<Object> children = new ArrayList<Object>();
					for (Object childID : (List<?>) value) {
						EObject child = materialize((CDOID) childID, references);
						if (child != null) {
							children.add(child);
						}
					}
					applyValue(object, feature, true, children);
				} else {
					applyValue(object, feature, true, value == null ? null : materialize((CDOID) value, references));
				}
			} else {
				references.add(new Object[] { object, feature, Boolean.valueOf(set), value });
			}
		}
	}

	protected void resolveReferences(List<Object[]> references) {
		for (Object[] reference : references) {
			InternalEObject object = (InternalEObject) reference[0];
			EStructuralFeature feature = (EStructuralFeature) reference[1];
			boolean set = ((Boolean) reference[2]).booleanValue();
			Object value = reference[3];
			if (!set) {
				applyValue(object, feature, false, null);
			} else if (feature.isMany()) {
				List<Object> targets = new ArrayList<Object>();
				int index = 0;
				for (Object element : (List<?>) value) {
					Object target = resolveReference(object, feature, index++, element);
					if (target != null) {
						targets.add(target);
					}
				}
				applyValue(object, feature, true, targets);
			} else {
				applyValue(object, feature, true, resolveReference(object, feature, 0, value));
			}
		}
	}

	/** The object a stored reference stands for: a loaded object, or a proxy to load it on use. */
	protected Object resolveReference(EObject source, EStructuralFeature feature, int index, Object value) {
		if (value instanceof CDOID) {
			CDOID id = (CDOID) value;
			CDOLegacyWrapper wrapper = objects.get(id);
			if (wrapper != null) {
				return wrapper.cdoInternalInstance();
			}
			Repository repository = session.getRepository();
			Rev rev = repository.get(id);
			if (rev == null) {
				CDOStaleReferencePolicy policy = options.getStaleReferenceBehaviour();
				Object replacement = policy == null ? null : policy.processStaleReference(source, feature, index, id);
				return CDOLegacyWrapper.get(replacement) != null
						? CDOLegacyWrapper.get(replacement).cdoInternalInstance() : replacement;
			}
			if (rev.isNode()) {
				return getNode(id);
			}
			String path = repository.getPath(repository.getResourceID(id));
			URI uri = CDOURIUtil.createResourceURI(repository.getUUID(), path == null ? "/" : path) //$NON-NLS-1$
					.appendFragment(id.toURIFragment());
			return createProxy(rev.getEClass(), uri);
		} else if (value instanceof Rev.ExternalRef) {
			Rev.ExternalRef ref = (Rev.ExternalRef) value;
			return createProxy(ref.eClass, ref.uri);
		}
		return value;
	}

	private static EObject createProxy(EClass eClass, URI uri) {
		InternalEObject proxy;
		try {
			proxy = (InternalEObject) EcoreUtil.create(eClass);
		} catch (RuntimeException ex) {
			proxy = (InternalEObject) EcoreFactory.eINSTANCE.createEObject();
		}
		proxy.eSetProxyURI(uri);
		return proxy;
	}

	/** Sets or unsets one feature of an object, lists without resolving proxies. */
	@SuppressWarnings("unchecked")
	protected static void applyValue(InternalEObject object, EStructuralFeature feature, boolean set, Object value) {
		if (!set) {
			if (object.eIsSet(feature)) {
				object.eUnset(feature);
			}
		} else if (feature.isMany()) {
			setList((EList<Object>) object.eGet(feature, false), (List<?>) value);
		} else if (object.eGet(feature, false) != value) {
			object.eSet(feature, value);
		}
	}

	/** Gives the list these elements, in order; does nothing if it has them already. */
	@SuppressWarnings("unchecked")
	protected static void setList(EList<?> list, List<?> values) {
		if (list instanceof InternalEList<?>) {
			InternalEList<Object> internal = (InternalEList<Object>) list;
			if (internal.basicList().equals(values)) {
				return;
			}
			internal.clear();
			internal.addAllUnique((Collection<Object>) values);
		} else {
			if (list.equals(values)) {
				return;
			}
			list.clear();
			((EList<Object>) list).addAll(values);
		}
	}

	/** The elements of a feature's value as stored in the object, without resolving proxies. */
	@SuppressWarnings("unchecked")
	protected static List<Object> basicValues(InternalEObject object, EStructuralFeature feature) {
		Object value = object.eGet(feature, false);
		if (value instanceof InternalEList<?>) {
			return new ArrayList<Object>(((InternalEList<Object>) value).basicList());
		}
		return new ArrayList<Object>((List<Object>) value);
	}

	public CDOObject getObject(CDOID id) {
		return getObject(id, true);
	}

	public CDOObject getObject(CDOID id, boolean loadOnDemand) {
		Repository repository = server();
		if (isDetachedHere(id)) {
			throw new ObjectNotFoundException(id);
		}
		InternalCDOResourceNode node = nodes.get(id);
		if (node != null) {
			return node;
		}
		CDOLegacyWrapper wrapper = objects.get(id);
		if (wrapper != null) {
			return wrapper;
		}
		if (!loadOnDemand) {
			return null;
		}
		Rev rev = id.isTemporary() ? null : repository.get(id);
		if (rev == null) {
			throw new ObjectNotFoundException(id);
		}
		if (rev.isNode()) {
			return getNode(id);
		}
		CDOID resourceID = repository.getResourceID(id);
		InternalCDOResourceNode resource = resourceID == null ? null : getNode(resourceID);
		if (resource instanceof CDOResourceImpl && !((CDOResourceImpl) resource).isLoaded()) {
			loadResource((CDOResourceImpl) resource);
		}
		wrapper = objects.get(id);
		if (wrapper == null) {
			throw new ObjectNotFoundException(id);
		}
		return wrapper;
	}

	/** True for an object this transaction removed from its resource. */
	protected boolean isDetachedHere(CDOID id) {
		return false;
	}

	public boolean isObjectRegistered(CDOID id) {
		return objects.containsKey(id) || nodes.containsKey(id);
	}

	/* Change tracking, used by transactions */

	/** An object of this view changed (outside the view's own updates). */
	public void objectModified(CDOLegacyWrapper wrapper, Notification notification) {
	}

	/** An object entered a resource of this view. */
	public void attached(CDOResourceImpl resource, EObject object) {
	}

	/** An object left a resource of this view. */
	public void detached(CDOResourceImpl resource, EObject object) {
	}

	/* Locks */

	/** The id the repository knows the object by, or null (NEW or foreign objects). */
	protected static CDOID getStoredID(CDOObject object) {
		CDOID id;
		if (object instanceof CDOLegacyWrapper) {
			id = ((CDOLegacyWrapper) object).getInternalID();
		} else if (object instanceof InternalCDOResourceNode) {
			id = object.cdoID();
		} else {
			CDOLegacyWrapper wrapper = CDOLegacyWrapper.get(object);
			id = wrapper == null ? null : wrapper.getInternalID();
		}
		return id == null || id.isTemporary() ? null : id;
	}

	/** Whether this view (others false) or another owner (others true) holds that lock of the object. */
	public boolean isLocked(CDOObject object, LockType type, boolean others) {
		Repository repository = server();
		CDOID id = getStoredID(object);
		if (id == null) {
			return false;
		}
		return others ? repository.isLockedByOthers(lockOwner, id, type) : repository.isLocked(lockOwner, id, type);
	}

	private List<CDOID> getStoredIDs(Collection<? extends CDOObject> objectsToLock) {
		List<CDOID> ids = new ArrayList<CDOID>();
		for (CDOObject object : objectsToLock) {
			CDOID id = getStoredID(object);
			if (id != null && !ids.contains(id)) {
				ids.add(id);
			}
		}
		return ids;
	}

	public void lockObjects(Collection<? extends CDOObject> objectsToLock, LockType lockType, long timeout)
			throws InterruptedException {
		Repository repository = server();
		repository.lock(lockOwner, getStoredIDs(objectsToLock), lockType, timeout);
	}

	public void unlockObjects(Collection<? extends CDOObject> objectsToUnlock, LockType lockType) {
		Repository repository = server();
		repository.unlock(lockOwner, getStoredIDs(objectsToUnlock), lockType);
	}

	public void unlockObjects() {
		server().unlockAll(lockOwner);
	}

	public String enableDurableLocking(boolean enable) {
		Repository repository = server();
		if (enable) {
			return repository.createLockArea(lockOwner);
		}
		String old = lockOwner.getDurableLockingID();
		repository.deleteLockArea(lockOwner);
		return old;
	}

	public String getDurableLockingID() {
		return lockOwner.getDurableLockingID();
	}

	/* Passive update */

	/** Another commit stored changes: loaded objects take them, and listeners hear of it. */
	public void handleCommit(CommitInfo info) {
		if (closed) {
			return;
		}
		Set<CDOObject> changed = new LinkedHashSet<CDOObject>();
		Set<CDOObject> detachedObjects = new LinkedHashSet<CDOObject>();
		Set<CDOObject> conflicts = new LinkedHashSet<CDOObject>();
		suspended++;
		try {
			List<Object[]> references = new ArrayList<Object[]>();
			for (Map.Entry<CDOID, Rev> entry : info.getRevisions().entrySet()) {
				Rev rev = entry.getValue();
				if (rev.isNode()) {
					InternalCDOResourceNode node = nodes.get(entry.getKey());
					if (node != null && node.cdoState() == CDOState.CLEAN) {
						Rev base = node.getRev();
						node.setRev(rev);
						if (node instanceof CDOResourceImpl && ((CDOResourceImpl) node).isLoaded()
								&& !node.isRoot()) {
							CDOResourceImpl resource = (CDOResourceImpl) node;
							if (base == null || getRootIDs(resource).equals(base.getContents())) {
								List<Object> roots = new ArrayList<Object>();
								for (CDOID rootID : rev.getContents()) {
									EObject root = materialize(rootID, references);
									if (root != null) {
										roots.add(root);
									}
								}
								setList(resource.basicGetContents(), roots);
							}
						}
						changed.add(node);
					}
					continue;
				}
				CDOLegacyWrapper wrapper = objects.get(entry.getKey());
				if (wrapper == null || info.getNewIDs().contains(entry.getKey())) {
					continue;
				}
				if (wrapper.cdoState() == CDOState.CLEAN) {
					CDOInvalidationPolicy policy = options.getInvalidationPolicy();
					if (policy != null) {
						policy.handleInvalidation(wrapper, rev);
					}
					applyRevision(wrapper.cdoInternalInstance(), rev, null, references);
					wrapper.setRev(rev);
					changed.add(wrapper);
				} else if (wrapper.cdoState() == CDOState.DIRTY || wrapper.cdoState() == CDOState.CONFLICT) {
					wrapper.setRemoteRev(rev);
					wrapper.setState(CDOState.CONFLICT);
					conflicts.add(wrapper);
				} else {
					wrapper.setRemoteRev(rev);
				}
			}
			for (CDOID id : info.getDetachedIDs()) {
				CDOLegacyWrapper wrapper = objects.remove(id);
				if (wrapper != null) {
					InternalEObject instance = wrapper.cdoInternalInstance();
					if (instance.eContainer() != null || instance.eDirectResource() != null) {
						EcoreUtil.remove(instance);
					}
					wrapper.setState(CDOState.INVALID);
					detachedObjects.add(wrapper);
				}
			}
			resolveReferences(references);
		} finally {
			suspended--;
		}
		if (!conflicts.isEmpty()) {
			resolveConflicts(conflicts);
		}
		if (!changed.isEmpty() || !detachedObjects.isEmpty() || !conflicts.isEmpty()) {
			Set<CDOObject> dirty = new LinkedHashSet<CDOObject>(changed);
			dirty.addAll(conflicts);
			fireEvent(new ViewInvalidationEvent(this, info.getTimeStamp(), dirty, detachedObjects));
		}
	}

	/** Objects changed here and by another commit; transactions ask their conflict resolvers. */
	protected void resolveConflicts(Set<CDOObject> conflicts) {
	}

	/** The ids of the resource's root objects as they are now. */
	protected List<CDOID> getRootIDs(CDOResourceImpl resource) {
		List<CDOID> result = new ArrayList<CDOID>();
		for (Object root : ((InternalEList<?>) resource.basicGetContents()).basicList()) {
			CDOLegacyWrapper wrapper = CDOLegacyWrapper.get(root);
			if (wrapper != null && wrapper.getInternalID() != null) {
				result.add(wrapper.getInternalID());
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + session.getSessionID() + ":" + viewID + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** The options of a view. */
	public class ViewOptions extends Notifier implements CDOView.Options {
		/**
		 * Starts as null, and handleCommit then skips the policy call, unlike CDO, whose views
		 * start with the default invalidation policy.
		 */
		private volatile CDOInvalidationPolicy invalidationPolicy;

		/**
		 * Starts as null, and resolveReference then turns a reference to a revision the repository
		 * lacks into null, so it is dropped from lists. CDO's views instead start with the
		 * exception policy, which throws when such a reference is used.
		 */
		private volatile CDOStaleReferencePolicy staleReferencePolicy;

		/**
		 * This view only stores the flag and never reads it, so objects here get no invalidation
		 * notices. In CDO, turning it on makes objects invalidated by other commits notify their
		 * adapters.
		 */
		private volatile boolean invalidationNotificationEnabled;

		public CDOView getContainer() {
			return CDOViewImpl.this;
		}

		public CDOInvalidationPolicy getInvalidationPolicy() {
			return invalidationPolicy;
		}

		public void setInvalidationPolicy(CDOInvalidationPolicy policy) {
			invalidationPolicy = policy;
		}

		public CDOStaleReferencePolicy getStaleReferenceBehaviour() {
			return staleReferencePolicy;
		}

		public void setStaleReferenceBehaviour(CDOStaleReferencePolicy policy) {
			staleReferencePolicy = policy;
		}

		public boolean isInvalidationNotificationEnabled() {
			return invalidationNotificationEnabled;
		}

		public void setInvalidationNotificationEnabled(boolean enabled) {
			invalidationNotificationEnabled = enabled;
		}
	}
}
