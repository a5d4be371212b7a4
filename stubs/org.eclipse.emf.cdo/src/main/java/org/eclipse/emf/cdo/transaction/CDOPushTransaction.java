// Stand-in for CDO's CDOPushTransaction (not served on Maven Central): a transaction whose commits go to a local
// file first (the loaded resources' contents, as XMI), and reach the repository only on push().
package org.eclipse.emf.cdo.transaction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * Wraps a transaction so that commit() writes the loaded, non-root resources of the delegate's own
 * view into the file, as a zip with one XMI entry per resource path, and push() commits the
 * delegate to the repository and then truncates the file. When the file already has content, the
 * constructor either leaves it or, if asked, reapplies it by replacing the contents of each named
 * resource, which it gets or creates in the delegate. Otherwise it creates the file and any
 * missing parent folders. The dirty flag marks changes that are stored but not yet pushed, and
 * isDirty reports it together with the delegate's own state. Every other method forwards to the
 * delegate.
 */
public class CDOPushTransaction implements CDOTransaction {
	private final CDOTransaction delegate;

	private final File file;

	private boolean dirty;

	/**
	 * @param reapplyChangesFromFile
	 *            if the file holds changes stored earlier, they are put back into the delegate
	 * @throws IOException
	 *             if the file cannot be read or created
	 */
	public CDOPushTransaction(CDOTransaction delegate, File file, boolean reapplyChangesFromFile) throws IOException {
		this.delegate = delegate;
		this.file = file;
		if (file.isFile() && file.length() > 0) {
			if (reapplyChangesFromFile) {
				reapply();
			}
		} else {
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
				throw new IOException("Cannot create " + parent); //$NON-NLS-1$
			}
			if (!file.exists() && !file.createNewFile()) {
				throw new IOException("Cannot create " + file); //$NON-NLS-1$
			}
		}
	}

	public CDOTransaction getDelegate() {
		return delegate;
	}

	public File getFile() {
		return file;
	}

	public boolean isDirty() {
		return dirty || delegate.isDirty();
	}

	/** Stores the delegate's changes in the file; nothing goes to the repository. */
	public void commit() throws CommitException {
		commit(null);
	}

	public void commit(IProgressMonitor progressMonitor) throws CommitException {
		if (!delegate.isDirty()) {
			return;
		}
		try {
			store();
			dirty = true;
		} catch (IOException ex) {
			throw new CommitException("Cannot store changes in " + file, ex); //$NON-NLS-1$
		}
	}

	/** Commits the delegate to the repository and empties the file. */
	public void push() throws CommitException {
		delegate.commit();
		dirty = false;
		try {
			new FileOutputStream(file).close();
		} catch (IOException ex) {
			throw new CommitException("Cannot empty " + file, ex); //$NON-NLS-1$
		}
	}

	public void close() {
		delegate.close();
	}

	private List<CDOResource> getLoadedResources() {
		List<CDOResource> result = new ArrayList<CDOResource>();
		for (Resource resource : delegate.getResourceSet().getResources()) {
			if (resource instanceof CDOResource && ((CDOResource) resource).cdoView() == delegate
					&& !((CDOResource) resource).isRoot() && resource.isLoaded()) {
				result.add((CDOResource) resource);
			}
		}
		return result;
	}

	private void store() throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		try {
			for (CDOResource resource : getLoadedResources()) {
				XMIResourceImpl xmi = new XMIResourceImpl(URI.createURI("push:" + resource.getPath())); //$NON-NLS-1$
				xmi.getContents().addAll(EcoreUtil.copyAll(resource.getContents()));
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				xmi.save(bytes, null);
				out.putNextEntry(new ZipEntry(resource.getPath()));
				out.write(bytes.toByteArray());
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}

	private void reapply() throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(file));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, read);
				}
				XMIResourceImpl xmi = new XMIResourceImpl(URI.createURI("push:" + entry.getName())); //$NON-NLS-1$
				new ResourceSetImpl().getResources().add(xmi);
				xmi.load(new ByteArrayInputStream(bytes.toByteArray()), null);
				Collection<EObject> contents = EcoreUtil.copyAll(xmi.getContents());
				CDOResource resource = delegate.getOrCreateResource(entry.getName());
				resource.getContents().clear();
				resource.getContents().addAll(contents);
			}
			dirty = true;
		} catch (RuntimeException ex) {
			throw new IllegalStateException("Cannot reapply changes from " + file + ": " + ex.getMessage(), ex); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			in.close();
		}
	}

	/* The rest goes to the delegate */

	public int getViewID() {
		return delegate.getViewID();
	}

	public org.eclipse.emf.cdo.session.CDOSession getSession() {
		return delegate.getSession();
	}

	public org.eclipse.emf.cdo.common.branch.CDOBranch getBranch() {
		return delegate.getBranch();
	}

	public org.eclipse.emf.ecore.resource.ResourceSet getResourceSet() {
		return delegate.getResourceSet();
	}

	public org.eclipse.emf.cdo.view.CDOViewSet getViewSet() {
		return delegate.getViewSet();
	}

	public boolean isReadOnly() {
		return delegate.isReadOnly();
	}

	public org.eclipse.emf.cdo.eresource.CDOResource getRootResource() {
		return delegate.getRootResource();
	}

	public boolean hasResource(String path) {
		return delegate.hasResource(path);
	}

	public org.eclipse.emf.cdo.eresource.CDOResource getResource(String path) {
		return delegate.getResource(path);
	}

	public org.eclipse.emf.cdo.eresource.CDOResource getResource(String path, boolean loadOnDemand) {
		return delegate.getResource(path, loadOnDemand);
	}

	public org.eclipse.emf.cdo.eresource.CDOResourceNode getResourceNode(String path) {
		return delegate.getResourceNode(path);
	}

	public org.eclipse.emf.cdo.CDOObject getObject(org.eclipse.emf.cdo.common.id.CDOID id) {
		return delegate.getObject(id);
	}

	public org.eclipse.emf.cdo.CDOObject getObject(org.eclipse.emf.cdo.common.id.CDOID id, boolean loadOnDemand) {
		return delegate.getObject(id, loadOnDemand);
	}

	public boolean isObjectRegistered(org.eclipse.emf.cdo.common.id.CDOID id) {
		return delegate.isObjectRegistered(id);
	}

	public void lockObjects(java.util.Collection<? extends org.eclipse.emf.cdo.CDOObject> objects, org.eclipse.net4j.util.concurrent.IRWLockManager.LockType lockType, long timeout) throws InterruptedException {
		delegate.lockObjects(objects, lockType, timeout);
	}

	public void unlockObjects(java.util.Collection<? extends org.eclipse.emf.cdo.CDOObject> objects, org.eclipse.net4j.util.concurrent.IRWLockManager.LockType lockType) {
		delegate.unlockObjects(objects, lockType);
	}

	public void unlockObjects() {
		delegate.unlockObjects();
	}

	public String enableDurableLocking(boolean enable) {
		return delegate.enableDurableLocking(enable);
	}

	public String getDurableLockingID() {
		return delegate.getDurableLockingID();
	}

	public boolean isClosed() {
		return delegate.isClosed();
	}

	public void rollback() {
		delegate.rollback();
	}

	public org.eclipse.emf.cdo.transaction.CDOSavepoint setSavepoint() {
		return delegate.setSavepoint();
	}

	public org.eclipse.emf.cdo.transaction.CDOSavepoint getLastSavepoint() {
		return delegate.getLastSavepoint();
	}


	public boolean hasConflict() {
		return delegate.hasConflict();
	}

	public java.util.Set<org.eclipse.emf.cdo.CDOObject> getConflicts() {
		return delegate.getConflicts();
	}

	public java.util.Map<org.eclipse.emf.cdo.common.id.CDOID, org.eclipse.emf.cdo.CDOObject> getNewObjects() {
		return delegate.getNewObjects();
	}

	public java.util.Map<org.eclipse.emf.cdo.common.id.CDOID, org.eclipse.emf.cdo.CDOObject> getDirtyObjects() {
		return delegate.getDirtyObjects();
	}

	public java.util.Map<org.eclipse.emf.cdo.common.id.CDOID, org.eclipse.emf.cdo.CDOObject> getDetachedObjects() {
		return delegate.getDetachedObjects();
	}

	public org.eclipse.emf.cdo.eresource.CDOResource createResource(String path) {
		return delegate.createResource(path);
	}

	public org.eclipse.emf.cdo.eresource.CDOResource getOrCreateResource(String path) {
		return delegate.getOrCreateResource(path);
	}

	public org.eclipse.emf.cdo.eresource.CDOResourceFolder createResourceFolder(String path) {
		return delegate.createResourceFolder(path);
	}

	public org.eclipse.emf.cdo.eresource.CDOResourceFolder getOrCreateResourceFolder(String path) {
		return delegate.getOrCreateResourceFolder(path);
	}

	public void addTransactionHandler(org.eclipse.emf.cdo.transaction.CDOTransactionHandler handler) {
		delegate.addTransactionHandler(handler);
	}

	public void removeTransactionHandler(org.eclipse.emf.cdo.transaction.CDOTransactionHandler handler) {
		delegate.removeTransactionHandler(handler);
	}

	public org.eclipse.emf.cdo.transaction.CDOTransaction.Options options() {
		return delegate.options();
	}

	public void addListener(org.eclipse.net4j.util.event.IListener listener) {
		delegate.addListener(listener);
	}

	public void removeListener(org.eclipse.net4j.util.event.IListener listener) {
		delegate.removeListener(listener);
	}

	public org.eclipse.net4j.util.event.IListener[] getListeners() {
		return delegate.getListeners();
	}

	public boolean hasListeners() {
		return delegate.hasListeners();
	}
}
