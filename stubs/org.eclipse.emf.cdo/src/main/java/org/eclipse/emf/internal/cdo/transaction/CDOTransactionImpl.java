// Stand-in for CDO's CDOTransactionImpl (not served on Maven Central): tracks the NEW, changed and detached objects of
// its resources, commits them to the repository as new revisions, rolls them back, keeps savepoints.
package org.eclipse.emf.internal.cdo.transaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.CDOState;
import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.id.CDOIDUtil;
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
import org.eclipse.emf.cdo.transaction.CDOCommitContext;
import org.eclipse.emf.cdo.transaction.CDOConflictResolver;
import org.eclipse.emf.cdo.transaction.CDOInvalidCrossReferenceResolver;
import org.eclipse.emf.cdo.transaction.CDOSavepoint;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.transaction.CDOTransactionFinishedEvent;
import org.eclipse.emf.cdo.transaction.CDOTransactionHandler;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.internal.cdo.object.CDOLegacyWrapper;
import org.eclipse.emf.internal.cdo.session.CDOSessionImpl;
import org.eclipse.emf.internal.cdo.view.CDOViewImpl;
import org.eclipse.emf.spi.cdo.InternalCDOTransaction;
import org.eclipse.net4j.util.event.Event;

public class CDOTransactionImpl extends CDOViewImpl implements InternalCDOTransaction {
	private final Map<CDOID, CDOLegacyWrapper> newObjects = new LinkedHashMap<CDOID, CDOLegacyWrapper>();

	private final Map<CDOID, CDOLegacyWrapper> dirtyObjects = new LinkedHashMap<CDOID, CDOLegacyWrapper>();

	private final Map<CDOID, CDOLegacyWrapper> detachedObjects = new LinkedHashMap<CDOID, CDOLegacyWrapper>();

	private final List<InternalCDOResourceNode> newNodes = new ArrayList<InternalCDOResourceNode>();

	private final List<SavepointImpl> savepoints = new ArrayList<SavepointImpl>();

	private final List<CDOTransactionHandler> handlers = new CopyOnWriteArrayList<CDOTransactionHandler>();

	private int lastTempID;

	public CDOTransactionImpl(CDOSessionImpl session, int viewID, CDOBranch branch, ResourceSet resourceSet,
			LockOwner lockArea) {
		super(session, viewID, branch, resourceSet, lockArea);
	}

	@Override
	protected ViewOptions createOptions() {
		return new TxOptions();
	}

	@Override
	public TxOptions options() {
		return (TxOptions) super.options();
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	private CDOID newTempID() {
		return CDOIDUtil.createTempObject(++lastTempID);
	}

	/* Resources */

	public CDOResource createResource(String path) {
		return (CDOResource) createNode(path, true);
	}

	public CDOResource getOrCreateResource(String path) {
		if (hasResource(path)) {
			return getResource(path);
		}
		return createResource(path);
	}

	public CDOResourceFolder createResourceFolder(String path) {
		return (CDOResourceFolder) createNode(path, false);
	}

	public CDOResourceFolder getOrCreateResourceFolder(String path) {
		try {
			CDOResourceNode node = getResourceNode(path);
			if (node instanceof CDOResourceFolder) {
				return (CDOResourceFolder) node;
			}
		} catch (CDOException ex) {
			// made below
		}
		return createResourceFolder(path);
	}

	private CDOResourceNode createNode(String path, boolean resource) {
		Repository repository = server();
		String[] names = CDOURIUtil.splitPath(path);
		if (names.length == 0) {
			throw new CDOException("Invalid path: " + path); //$NON-NLS-1$
		}
		CDOID parentID = repository.getRootID();
		StringBuilder current = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			current.append('/').append(names[i]);
			CDOResourceNode existing = findChild(parentID, names[i]);
			boolean last = i == names.length - 1;
			if (existing != null) {
				if (last) {
					throw new CDOException("Duplicate resource node: " + path); //$NON-NLS-1$
				}
				if (existing instanceof CDOResource) {
					throw new CDOException("Not a folder: " + current); //$NON-NLS-1$
				}
				parentID = existing.cdoID();
				continue;
			}
			InternalCDOResourceNode node;
			if (last && resource) {
				CDOResourceImpl newResource = new CDOResourceImpl(this, newTempID(), names[i], parentID, CDOState.NEW,
						false, CDOURIUtil.createResourceURI(repository.getUUID(), current.toString()));
				newResource.setLoadedFlag(true);
				resourceSet.getResources().add(newResource);
				node = newResource;
			} else {
				node = new CDOResourceFolderImpl(this, newTempID(), names[i], parentID, CDOState.NEW);
			}
			nodes.put(node.cdoID(), node);
			newNodes.add(node);
			parentID = node.cdoID();
			if (last) {
				return node;
			}
		}
		throw new IllegalStateException();
	}

	/* Change tracking */

	@Override
	public void objectModified(CDOLegacyWrapper wrapper, Notification notification) {
		if (suspended > 0 || closed) {
			return;
		}
		Object feature = notification.getFeature();
		if (feature instanceof EStructuralFeature
				&& (((EStructuralFeature) feature).isTransient() || !((EStructuralFeature) feature).isChangeable())) {
			// Not stored: no change to commit.
			return;
		}
		CDOState state = wrapper.cdoState();
		if (state == CDOState.CLEAN) {
			wrapper.setState(CDOState.DIRTY);
			dirtyObjects.put(wrapper.getInternalID(), wrapper);
		} else if (state != CDOState.DIRTY && state != CDOState.CONFLICT) {
			return;
		}
		for (CDOTransactionHandler handler : handlers) {
			handler.modifyingObject(this, wrapper, notification);
		}
	}

	@Override
	public void attached(CDOResourceImpl resource, EObject object) {
		if (suspended > 0 || closed) {
			return;
		}
		CDOLegacyWrapper wrapper = CDOLegacyWrapper.adapt(object);
		CDOID id = wrapper.getInternalID();
		if (wrapper.getViewImpl() == this && id != null) {
			if (detachedObjects.remove(id) != null || wrapper.cdoState() == CDOState.CLEAN) {
				wrapper.setState(CDOState.DIRTY);
				dirtyObjects.put(id, wrapper);
			}
			return;
		}
		id = newTempID();
		wrapper.setViewState(this, id, CDOState.NEW);
		wrapper.setRev(null);
		objects.put(id, wrapper);
		newObjects.put(id, wrapper);
		for (CDOTransactionHandler handler : handlers) {
			handler.attachingObject(this, wrapper);
		}
	}

	@Override
	public void detached(CDOResourceImpl resource, EObject object) {
		if (suspended > 0 || closed) {
			return;
		}
		CDOLegacyWrapper wrapper = CDOLegacyWrapper.get(object);
		if (wrapper == null || wrapper.getViewImpl() != this || wrapper.getInternalID() == null) {
			return;
		}
		CDOID id = wrapper.getInternalID();
		if (wrapper.cdoState() == CDOState.NEW) {
			objects.remove(id);
			newObjects.remove(id);
			wrapper.setViewState(null, null, CDOState.TRANSIENT);
		} else if (wrapper.cdoState() != CDOState.TRANSIENT) {
			for (CDOTransactionHandler handler : handlers) {
				handler.detachingObject(this, wrapper);
			}
			dirtyObjects.remove(id);
			detachedObjects.put(id, wrapper);
			wrapper.setState(CDOState.TRANSIENT);
		}
	}

	@Override
	protected void forget(CDOLegacyWrapper wrapper) {
		newObjects.remove(wrapper.getInternalID());
		dirtyObjects.remove(wrapper.getInternalID());
		detachedObjects.remove(wrapper.getInternalID());
		super.forget(wrapper);
	}

	@Override
	protected boolean isDetachedHere(CDOID id) {
		return detachedObjects.containsKey(id);
	}

	public boolean isDirty() {
		return !newObjects.isEmpty() || !dirtyObjects.isEmpty() || !detachedObjects.isEmpty() || !newNodes.isEmpty();
	}

	public boolean hasConflict() {
		return !getConflicts().isEmpty();
	}

	public Set<CDOObject> getConflicts() {
		Set<CDOObject> result = new LinkedHashSet<CDOObject>();
		for (CDOLegacyWrapper wrapper : dirtyObjects.values()) {
			if (wrapper.cdoConflict()) {
				result.add(wrapper);
			}
		}
		return result;
	}

	public Map<CDOID, CDOObject> getNewObjects() {
		Map<CDOID, CDOObject> result = new LinkedHashMap<CDOID, CDOObject>();
		for (InternalCDOResourceNode node : newNodes) {
			result.put(node.cdoID(), node);
		}
		result.putAll(newObjects);
		return result;
	}

	public Map<CDOID, CDOObject> getDirtyObjects() {
		return new LinkedHashMap<CDOID, CDOObject>(dirtyObjects);
	}

	public Map<CDOID, CDOObject> getDetachedObjects() {
		return new LinkedHashMap<CDOID, CDOObject>(detachedObjects);
	}

	public void addTransactionHandler(CDOTransactionHandler handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void removeTransactionHandler(CDOTransactionHandler handler) {
		handlers.remove(handler);
	}

	/* Commit */

	public void commit() throws CommitException {
		commit(null);
	}

	/**
	 * The progress monitor is never read here, so it receives no progress reports, unlike CDO,
	 * which reports the commit's progress to it.
	 */
	public void commit(IProgressMonitor progressMonitor) throws CommitException {
		Repository repository;
		try {
			repository = server();
		} catch (RuntimeException ex) {
			throw new CommitException(ex.getMessage(), ex);
		}
		if (hasConflict()) {
			throw new CommitException("Attempt to commit a transaction with conflicts: " + getConflicts()); //$NON-NLS-1$
		}
		Map<EObject, Collection<EStructuralFeature.Setting>> invalid = findInvalidCrossReferences();
		CDOInvalidCrossReferenceResolver resolver = options().getInvalidCrossReferenceResolver();
		if (!invalid.isEmpty() && resolver != null) {
			resolver.resolveInvalidCrossReferences(this, invalid);
			invalid = findInvalidCrossReferences();
		}
		if (!invalid.isEmpty()) {
			Map.Entry<EObject, Collection<EStructuralFeature.Setting>> first = invalid.entrySet().iterator().next();
			throw new CommitException("Dangling reference to " + first.getKey() + " from " //$NON-NLS-1$ //$NON-NLS-2$
					+ first.getValue().iterator().next().getEObject());
		}
		CommitContextImpl context = new CommitContextImpl(this, getNewObjects(), getDirtyObjects(),
				getDetachedObjects());
		for (CDOTransactionHandler handler : handlers) {
			handler.committingTransaction(this, context);
		}

		Map<CDOID, CDOID> idMappings = new LinkedHashMap<CDOID, CDOID>();
		for (InternalCDOResourceNode node : newNodes) {
			idMappings.put(node.cdoID(), repository.newID());
		}
		for (CDOID id : newObjects.keySet()) {
			idMappings.put(id, repository.newID());
		}
		List<Rev> revs = new ArrayList<Rev>();
		List<CDOResourceImpl> changedResources = new ArrayList<CDOResourceImpl>();
		for (InternalCDOResourceNode node : newNodes) {
			boolean resource = node instanceof CDOResourceImpl;
			revs.add(new Rev(idMappings.get(node.cdoID()), resource ? Rev.Kind.RESOURCE : Rev.Kind.FOLDER, null, 0,
					node.getName(), map(node.getParentID(), idMappings),
					resource ? map(getRootIDs((CDOResourceImpl) node), idMappings) : null, null, getBranch()));
		}
		for (InternalCDOResourceNode node : nodes.values()) {
			if (node instanceof CDOResourceImpl && node.cdoState() == CDOState.CLEAN && !node.isRoot()
					&& ((CDOResourceImpl) node).isLoaded() && node.getRev() != null) {
				List<CDOID> roots = map(getRootIDs((CDOResourceImpl) node), idMappings);
				if (!roots.equals(node.getRev().getContents())) {
					changedResources.add((CDOResourceImpl) node);
					revs.add(new Rev(node.cdoID(), Rev.Kind.RESOURCE, null, node.getRev().getVersion(),
							node.getName(), node.getParentID(), roots, null, getBranch()));
				}
			}
		}
		for (Map.Entry<CDOID, CDOLegacyWrapper> entry : newObjects.entrySet()) {
			InternalEObject instance = entry.getValue().cdoInternalInstance();
			revs.add(new Rev(idMappings.get(entry.getKey()), Rev.Kind.OBJECT, instance.eClass(), 0, null, null, null,
					capture(instance, idMappings), getBranch()));
		}
		for (Map.Entry<CDOID, CDOLegacyWrapper> entry : dirtyObjects.entrySet()) {
			InternalEObject instance = entry.getValue().cdoInternalInstance();
			revs.add(new Rev(entry.getKey(), Rev.Kind.OBJECT, instance.eClass(), entry.getValue().getRev().getVersion(),
					null, null, null, capture(instance, idMappings), getBranch()));
		}
		Map<CDOID, Integer> detached = new LinkedHashMap<CDOID, Integer>();
		for (Map.Entry<CDOID, CDOLegacyWrapper> entry : detachedObjects.entrySet()) {
			detached.put(entry.getKey(), Integer.valueOf(entry.getValue().getRev().getVersion()));
		}

		if (revs.isEmpty() && detached.isEmpty()) {
			// Nothing to store: no commit reaches the repository.
			invalidateSavepoints(0);
			return;
		}
		CommitInfo info = repository.commit(revs, detached);

		suspended++;
		try {
			for (InternalCDOResourceNode node : newNodes) {
				CDOID id = idMappings.get(node.cdoID());
				nodes.remove(node.cdoID());
				node.setNodeID(id);
				node.setParentID(map(node.getParentID(), idMappings));
				node.setNodeState(CDOState.CLEAN);
				nodes.put(id, node);
			}
			for (Map.Entry<CDOID, CDOLegacyWrapper> entry : newObjects.entrySet()) {
				CDOID id = idMappings.get(entry.getKey());
				objects.remove(entry.getKey());
				entry.getValue().setViewState(this, id, CDOState.CLEAN);
				entry.getValue().setRev(info.getRevisions().get(id));
				objects.put(id, entry.getValue());
			}
			for (Map.Entry<CDOID, CDOLegacyWrapper> entry : dirtyObjects.entrySet()) {
				entry.getValue().setState(CDOState.CLEAN);
				entry.getValue().setRev(info.getRevisions().get(entry.getKey()));
			}
			for (Map.Entry<CDOID, CDOLegacyWrapper> entry : detachedObjects.entrySet()) {
				objects.remove(entry.getKey());
				entry.getValue().setViewState(null, null, CDOState.TRANSIENT);
				entry.getValue().setRev(null);
			}
			for (InternalCDOResourceNode node : nodes.values()) {
				Rev rev = info.getRevisions().get(node.cdoID());
				if (rev != null) {
					node.setRev(rev);
				}
			}
		} finally {
			suspended--;
		}
		newNodes.clear();
		newObjects.clear();
		dirtyObjects.clear();
		detachedObjects.clear();
		invalidateSavepoints(0);
		if (options().isAutoReleaseLocksEnabled()) {
			repository.unlockAll(lockOwner);
		}
		for (CDOTransactionHandler handler : handlers) {
			handler.committedTransaction(this, context);
		}
		// Other sessions' views take the commit on this thread, before commit returns; in CDO
		// other sessions learn of a commit asynchronously, through the server's invalidation
		// messages.
		repository.distribute(info, session, this);
		fireEvent(new FinishedEvent(this, CDOTransactionFinishedEvent.Type.COMMITTED, idMappings));
	}

	private static CDOID map(CDOID id, Map<CDOID, CDOID> idMappings) {
		CDOID mapped = id == null ? null : idMappings.get(id);
		return mapped != null ? mapped : id;
	}

	private static List<CDOID> map(List<CDOID> ids, Map<CDOID, CDOID> idMappings) {
		List<CDOID> result = new ArrayList<CDOID>();
		for (CDOID id : ids) {
			result.add(map(id, idMappings));
		}
		return result;
	}

	/** The values of an object as a revision holds them (ids and external references). */
	private Map<EStructuralFeature, Object> capture(InternalEObject object, Map<CDOID, CDOID> idMappings) {
		Map<EStructuralFeature, Object> values = new LinkedHashMap<EStructuralFeature, Object>();
		for (EStructuralFeature feature : getPersistentFeatures(object.eClass())) {
			if (!object.eIsSet(feature)) {
				continue;
			}
			if (feature instanceof EAttribute) {
				values.put(feature, feature.isMany() ? basicValues(object, feature) : object.eGet(feature, false));
			} else if (feature.isMany()) {
				List<Object> refs = new ArrayList<Object>();
				for (Object target : basicValues(object, feature)) {
					Object ref = toRef((EObject) target, idMappings);
					if (ref != null) {
						refs.add(ref);
					}
				}
				values.put(feature, refs);
			} else {
				Object target = object.eGet(feature, false);
				values.put(feature, target == null ? null : toRef((EObject) target, idMappings));
			}
		}
		return values;
	}

	/** A reference as stored: the id of an object of this view, else the URI of the object. */
	private Object toRef(EObject target, Map<CDOID, CDOID> idMappings) {
		if (target.eIsProxy()) {
			URI uri = ((InternalEObject) target).eProxyURI();
			if (CDOURIUtil.PROTOCOL_NAME.equals(uri.scheme())
					&& session.getRepositoryUUID().equals(uri.authority())) {
				CDOID id = CDOIDUtil.readOrNull(uri.fragment());
				if (id != null) {
					return map(id, idMappings);
				}
			}
			return new Rev.ExternalRef(uri, target.eClass());
		}
		if (target instanceof InternalCDOResourceNode && ((InternalCDOResourceNode) target).cdoView() == this) {
			return map(((InternalCDOResourceNode) target).cdoID(), idMappings);
		}
		CDOLegacyWrapper wrapper = CDOLegacyWrapper.get(target);
		if (wrapper != null && wrapper.getViewImpl() == this && wrapper.getInternalID() != null
				&& wrapper.cdoState() != CDOState.TRANSIENT) {
			return map(wrapper.getInternalID(), idMappings);
		}
		if (target.eResource() != null) {
			return new Rev.ExternalRef(EcoreUtil.getURI(target), target.eClass());
		}
		return null;
	}

	/** The objects referred to from this transaction's resources that are detached or in no resource. */
	private Map<EObject, Collection<EStructuralFeature.Setting>> findInvalidCrossReferences() {
		Map<EObject, Collection<EStructuralFeature.Setting>> result = new LinkedHashMap<EObject, Collection<EStructuralFeature.Setting>>();
		for (InternalCDOResourceNode node : new ArrayList<InternalCDOResourceNode>(nodes.values())) {
			if (!(node instanceof CDOResourceImpl) || node.isRoot() || !((CDOResourceImpl) node).isLoaded()) {
				continue;
			}
			TreeIterator<EObject> it = EcoreUtil.getAllProperContents(((CDOResourceImpl) node).basicGetContents(),
					false);
			while (it.hasNext()) {
				InternalEObject source = (InternalEObject) it.next();
				for (EStructuralFeature feature : getPersistentFeatures(source.eClass())) {
					if (feature instanceof EReference && !((EReference) feature).isContainment()
							&& source.eIsSet(feature)) {
						List<Object> targets = feature.isMany() ? basicValues(source, feature)
								: Collections.singletonList(source.eGet(feature, false));
						for (Object target : targets) {
							EObject eTarget = (EObject) target;
							if (eTarget != null && !eTarget.eIsProxy() && isInvalidTarget(eTarget)) {
								Collection<EStructuralFeature.Setting> settings = result.get(eTarget);
								if (settings == null) {
									settings = new ArrayList<EStructuralFeature.Setting>();
									result.put(eTarget, settings);
								}
								settings.add(source.eSetting(feature));
							}
						}
					}
				}
			}
		}
		return result;
	}

	private boolean isInvalidTarget(EObject target) {
		if (target instanceof InternalCDOResourceNode) {
			return false;
		}
		if (target.eResource() == null) {
			return true;
		}
		CDOLegacyWrapper wrapper = CDOLegacyWrapper.get(target);
		return wrapper != null && wrapper.getViewImpl() == this && wrapper.cdoState() == CDOState.TRANSIENT;
	}

	/* Rollback and savepoints */

	public void rollback() {
		server();
		suspended++;
		try {
			for (InternalCDOResourceNode node : newNodes) {
				nodes.remove(node.cdoID());
				node.setNodeState(CDOState.TRANSIENT);
				if (node instanceof CDOResourceImpl) {
					resourceSet.getResources().remove(node);
				}
			}
			for (Map.Entry<CDOID, CDOLegacyWrapper> entry : newObjects.entrySet()) {
				objects.remove(entry.getKey());
				entry.getValue().setViewState(null, null, CDOState.TRANSIENT);
			}
			List<Object[]> references = new ArrayList<Object[]>();
			for (InternalCDOResourceNode node : new ArrayList<InternalCDOResourceNode>(nodes.values())) {
				if (node instanceof CDOResourceImpl && !node.isRoot() && ((CDOResourceImpl) node).isLoaded()
						&& node.getRev() != null) {
					List<Object> roots = new ArrayList<Object>();
					for (CDOID rootID : node.getRev().getContents()) {
						EObject root = materialize(rootID, references);
						if (root != null) {
							roots.add(root);
						}
					}
					setList(((CDOResourceImpl) node).basicGetContents(), roots);
				}
			}
			Set<CDOLegacyWrapper> restore = new LinkedHashSet<CDOLegacyWrapper>(dirtyObjects.values());
			restore.addAll(detachedObjects.values());
			for (CDOLegacyWrapper wrapper : restore) {
				if (wrapper.getRev() != null) {
					applyRevision(wrapper.cdoInternalInstance(), wrapper.getRev(), null, references);
				}
				wrapper.setState(CDOState.CLEAN);
				wrapper.setRemoteRev(null);
			}
			resolveReferences(references);
		} finally {
			suspended--;
		}
		newNodes.clear();
		newObjects.clear();
		dirtyObjects.clear();
		detachedObjects.clear();
		invalidateSavepoints(0);
		for (CDOTransactionHandler handler : handlers) {
			handler.rolledBackTransaction(this);
		}
		fireEvent(new FinishedEvent(this, CDOTransactionFinishedEvent.Type.ROLLED_BACK,
				Collections.<CDOID, CDOID> emptyMap()));
	}

	public CDOSavepoint setSavepoint() {
		server();
		SavepointImpl savepoint = new SavepointImpl(this, takeSnapshot(),
				savepoints.isEmpty() ? null : savepoints.get(savepoints.size() - 1));
		savepoints.add(savepoint);
		return savepoint;
	}

	public CDOSavepoint getLastSavepoint() {
		return savepoints.isEmpty() ? null : savepoints.get(savepoints.size() - 1);
	}

	public void collapseSavepoints(CDOCommitContext commitContext) {
		invalidateSavepoints(0);
	}

	private void invalidateSavepoints(int from) {
		while (savepoints.size() > from) {
			savepoints.remove(savepoints.size() - 1).invalidate();
		}
	}

	/** Goes back to the savepoint: called by {@link SavepointImpl#rollback()}. */
	void rollback(SavepointImpl savepoint) {
		server();
		int index = savepoints.indexOf(savepoint);
		if (index == -1 || !savepoint.isValid()) {
			throw new IllegalStateException("Savepoint no longer valid"); //$NON-NLS-1$
		}
		invalidateSavepoints(index + 1);
		restoreSnapshot(savepoint.getSnapshot());
		fireEvent(new FinishedEvent(this, CDOTransactionFinishedEvent.Type.ROLLED_BACK,
				Collections.<CDOID, CDOID> emptyMap()));
	}

	/** What a savepoint keeps: the objects' values as they are, and the transaction's books. */
	static final class Snapshot {
		final Map<CDOResourceImpl, List<Object>> contents = new LinkedHashMap<CDOResourceImpl, List<Object>>();

		final Map<InternalEObject, Map<EStructuralFeature, Object>> values = new LinkedHashMap<InternalEObject, Map<EStructuralFeature, Object>>();

		final Map<CDOLegacyWrapper, Object[]> wrappers = new LinkedHashMap<CDOLegacyWrapper, Object[]>();

		final Map<CDOID, CDOLegacyWrapper> objects = new HashMap<CDOID, CDOLegacyWrapper>();

		final Map<CDOID, CDOLegacyWrapper> newObjects = new LinkedHashMap<CDOID, CDOLegacyWrapper>();

		final Map<CDOID, CDOLegacyWrapper> dirtyObjects = new LinkedHashMap<CDOID, CDOLegacyWrapper>();

		final Map<CDOID, CDOLegacyWrapper> detachedObjects = new LinkedHashMap<CDOID, CDOLegacyWrapper>();

		final List<InternalCDOResourceNode> newNodes = new ArrayList<InternalCDOResourceNode>();
	}

	private Snapshot takeSnapshot() {
		Snapshot snapshot = new Snapshot();
		for (InternalCDOResourceNode node : nodes.values()) {
			if (node instanceof CDOResourceImpl && !node.isRoot() && ((CDOResourceImpl) node).isLoaded()) {
				CDOResourceImpl resource = (CDOResourceImpl) node;
				snapshot.contents.put(resource, new ArrayList<Object>(resource.basicGetContents()));
				TreeIterator<EObject> it = EcoreUtil.getAllProperContents(resource.basicGetContents(), false);
				while (it.hasNext()) {
					InternalEObject object = (InternalEObject) it.next();
					snapshot.values.put(object, captureRaw(object));
				}
			}
		}
		for (CDOLegacyWrapper wrapper : detachedObjects.values()) {
			snapshot.values.put(wrapper.cdoInternalInstance(), captureRaw(wrapper.cdoInternalInstance()));
		}
		for (CDOLegacyWrapper wrapper : objects.values()) {
			snapshot.wrappers.put(wrapper, new Object[] { wrapper.getInternalID(), wrapper.cdoState(), wrapper.getRev(),
					wrapper.getRemoteRev() });
		}
		snapshot.objects.putAll(objects);
		snapshot.newObjects.putAll(newObjects);
		snapshot.dirtyObjects.putAll(dirtyObjects);
		snapshot.detachedObjects.putAll(detachedObjects);
		snapshot.newNodes.addAll(newNodes);
		return snapshot;
	}

	private static Map<EStructuralFeature, Object> captureRaw(InternalEObject object) {
		Map<EStructuralFeature, Object> values = new LinkedHashMap<EStructuralFeature, Object>();
		for (EStructuralFeature feature : getPersistentFeatures(object.eClass())) {
			if (object.eIsSet(feature)) {
				values.put(feature, feature.isMany() ? basicValues(object, feature) : object.eGet(feature, false));
			}
		}
		return values;
	}

	private void restoreSnapshot(Snapshot snapshot) {
		suspended++;
		try {
			for (InternalCDOResourceNode node : newNodes) {
				if (!snapshot.newNodes.contains(node)) {
					nodes.remove(node.cdoID());
					node.setNodeState(CDOState.TRANSIENT);
					if (node instanceof CDOResourceImpl) {
						resourceSet.getResources().remove(node);
					}
				}
			}
			// Objects loaded since the savepoint stay, back at their stored values; NEW ones go.
			Map<CDOID, CDOLegacyWrapper> loadedSince = new LinkedHashMap<CDOID, CDOLegacyWrapper>();
			for (CDOLegacyWrapper wrapper : objects.values()) {
				if (!snapshot.wrappers.containsKey(wrapper)) {
					if (wrapper.cdoState() == CDOState.NEW) {
						wrapper.setViewState(null, null, CDOState.TRANSIENT);
					} else {
						loadedSince.put(wrapper.getInternalID(), wrapper);
					}
				}
			}
			List<Object[]> references = new ArrayList<Object[]>();
			for (InternalCDOResourceNode node : nodes.values()) {
				if (node instanceof CDOResourceImpl && !node.isRoot() && ((CDOResourceImpl) node).isLoaded()
						&& node.cdoState() == CDOState.CLEAN && !snapshot.contents.containsKey(node)) {
					List<Object> roots = new ArrayList<Object>();
					for (CDOID rootID : node.getRev().getContents()) {
						EObject root = materialize(rootID, references);
						if (root != null) {
							roots.add(root);
						}
					}
					setList(((CDOResourceImpl) node).basicGetContents(), roots);
				}
			}
			for (CDOLegacyWrapper wrapper : loadedSince.values()) {
				if (wrapper.cdoState() != CDOState.CLEAN && wrapper.getRev() != null) {
					applyRevision(wrapper.cdoInternalInstance(), wrapper.getRev(), null, references);
					wrapper.setState(CDOState.CLEAN);
				}
			}
			for (Map.Entry<CDOResourceImpl, List<Object>> entry : snapshot.contents.entrySet()) {
				setList(entry.getKey().basicGetContents(), entry.getValue());
			}
			for (Map.Entry<InternalEObject, Map<EStructuralFeature, Object>> entry : snapshot.values.entrySet()) {
				InternalEObject object = entry.getKey();
				for (EStructuralFeature feature : getPersistentFeatures(object.eClass())) {
					applyValue(object, feature, entry.getValue().containsKey(feature), entry.getValue().get(feature));
				}
			}
			for (Map.Entry<CDOLegacyWrapper, Object[]> entry : snapshot.wrappers.entrySet()) {
				Object[] state = entry.getValue();
				entry.getKey().setViewState(this, (CDOID) state[0], (CDOState) state[1]);
				entry.getKey().setRev((Rev) state[2]);
				entry.getKey().setRemoteRev((Rev) state[3]);
			}
			resolveReferences(references);
			objects.clear();
			objects.putAll(snapshot.objects);
			objects.putAll(loadedSince);
		} finally {
			suspended--;
		}
		newObjects.clear();
		newObjects.putAll(snapshot.newObjects);
		dirtyObjects.clear();
		dirtyObjects.putAll(snapshot.dirtyObjects);
		detachedObjects.clear();
		detachedObjects.putAll(snapshot.detachedObjects);
		newNodes.clear();
		newNodes.addAll(snapshot.newNodes);
	}

	/* Conflicts */

	@Override
	protected void resolveConflicts(Set<CDOObject> conflicts) {
		Set<CDOObject> remaining = new LinkedHashSet<CDOObject>(conflicts);
		for (CDOConflictResolver resolver : options().getConflictResolvers()) {
			remaining.retainAll(getConflicts());
			if (remaining.isEmpty()) {
				break;
			}
			resolver.resolveConflicts(Collections.unmodifiableSet(remaining));
		}
	}

	/**
	 * Takes another commit's revision of a conflicting object for every feature not changed here,
	 * keeping the local values of the others; the object is then DIRTY on top of that revision.
	 */
	public void mergeRemoteThenLocal(CDOObject conflict) {
		CDOLegacyWrapper wrapper = CDOLegacyWrapper.get(conflict);
		if (wrapper == null || wrapper.getViewImpl() != this || !wrapper.cdoConflict()) {
			return;
		}
		Rev remote = wrapper.getRemoteRev();
		Rev base = wrapper.getRev();
		if (remote != null && base != null) {
			InternalEObject instance = wrapper.cdoInternalInstance();
			Map<EStructuralFeature, Object> local = capture(instance, Collections.<CDOID, CDOID> emptyMap());
			Set<EStructuralFeature> changedHere = new LinkedHashSet<EStructuralFeature>();
			for (EStructuralFeature feature : getPersistentFeatures(instance.eClass())) {
				boolean inLocal = local.containsKey(feature);
				boolean inBase = base.getValues().containsKey(feature);
				if (inLocal != inBase || inLocal && !equal(local.get(feature), base.getValues().get(feature))) {
					changedHere.add(feature);
				}
			}
			suspended++;
			try {
				List<Object[]> references = new ArrayList<Object[]>();
				applyRevision(instance, remote, changedHere, references);
				resolveReferences(references);
			} finally {
				suspended--;
			}
			wrapper.setRev(remote);
		}
		wrapper.setRemoteRev(null);
		wrapper.setState(CDOState.DIRTY);
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public void close() {
		if (!closed) {
			for (InternalCDOResourceNode node : newNodes) {
				nodes.remove(node.cdoID());
				if (node instanceof CDOResourceImpl) {
					resourceSet.getResources().remove(node);
				}
			}
			for (CDOLegacyWrapper wrapper : newObjects.values()) {
				wrapper.setViewState(null, null, CDOState.TRANSIENT);
			}
			newNodes.clear();
			newObjects.clear();
			dirtyObjects.clear();
			detachedObjects.clear();
			invalidateSavepoints(0);
		}
		super.close();
	}

	/** The options of a transaction. */
	public class TxOptions extends ViewOptions implements CDOTransaction.Options {
		private volatile boolean autoReleaseLocksEnabled = true;

		private final List<CDOConflictResolver> conflictResolvers = new CopyOnWriteArrayList<CDOConflictResolver>();

		private volatile CDOInvalidCrossReferenceResolver invalidCrossReferenceResolver;

		@Override
		public CDOTransaction getContainer() {
			return CDOTransactionImpl.this;
		}

		public boolean isAutoReleaseLocksEnabled() {
			return autoReleaseLocksEnabled;
		}

		/**
		 * Only the field changes here; CDO's transaction options also notify their listeners of
		 * this change.
		 */
		public void setAutoReleaseLocksEnabled(boolean on) {
			autoReleaseLocksEnabled = on;
		}

		public CDOConflictResolver[] getConflictResolvers() {
			return conflictResolvers.toArray(new CDOConflictResolver[conflictResolvers.size()]);
		}

		/**
		 * No options event is fired when a resolver is added or removed here, unlike CDO's
		 * transaction options, which notify their listeners of the change.
		 */
		public void addConflictResolver(CDOConflictResolver resolver) {
			if (resolver.getTransaction() != null && resolver.getTransaction() != CDOTransactionImpl.this) {
				throw new IllegalArgumentException("Resolver belongs to another transaction"); //$NON-NLS-1$
			}
			resolver.setTransaction(CDOTransactionImpl.this);
			conflictResolvers.add(resolver);
		}

		public void removeConflictResolver(CDOConflictResolver resolver) {
			if (conflictResolvers.remove(resolver)) {
				resolver.setTransaction(null);
			}
		}

		public CDOInvalidCrossReferenceResolver getInvalidCrossReferenceResolver() {
			return invalidCrossReferenceResolver;
		}

		public void setInvalidCrossReferenceResolver(CDOInvalidCrossReferenceResolver resolver) {
			invalidCrossReferenceResolver = resolver;
		}
	}

	private static final class FinishedEvent extends Event implements CDOTransactionFinishedEvent {
		private final Type type;

		private final Map<CDOID, CDOID> idMappings;

		FinishedEvent(CDOTransactionImpl transaction, Type type, Map<CDOID, CDOID> idMappings) {
			super(transaction);
			this.type = type;
			this.idMappings = Collections.unmodifiableMap(new LinkedHashMap<CDOID, CDOID>(idMappings));
		}

		@Override
		public CDOTransaction getSource() {
			return (CDOTransaction) super.getSource();
		}

		public Type getType() {
			return type;
		}

		public Map<CDOID, CDOID> getIDMappings() {
			return idMappings;
		}
	}

	private static final class CommitContextImpl implements CDOCommitContext {
		private final CDOTransaction transaction;

		private final Map<CDOID, CDOObject> newObjects;

		private final Map<CDOID, CDOObject> dirtyObjects;

		private final Map<CDOID, CDOObject> detachedObjects;

		CommitContextImpl(CDOTransaction transaction, Map<CDOID, CDOObject> newObjects,
				Map<CDOID, CDOObject> dirtyObjects, Map<CDOID, CDOObject> detachedObjects) {
			this.transaction = transaction;
			this.newObjects = Collections.unmodifiableMap(newObjects);
			this.dirtyObjects = Collections.unmodifiableMap(dirtyObjects);
			this.detachedObjects = Collections.unmodifiableMap(detachedObjects);
		}

		public CDOTransaction getTransaction() {
			return transaction;
		}

		public Map<CDOID, CDOObject> getNewObjects() {
			return newObjects;
		}

		public Map<CDOID, CDOObject> getDirtyObjects() {
			return dirtyObjects;
		}

		public Map<CDOID, CDOObject> getDetachedObjects() {
			return detachedObjects;
		}
	}
}
