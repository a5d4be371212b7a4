package fr.brarivan.traceability.ui.internal.util;

import org.eclipse.core.resources.IStorage;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.PlatformUI;

/**
 * Editor input of a file outside the workspace (a generator living in a plug-in or on disk).
 */
public class LocalFileStorageEditorInput implements IStorageEditorInput {

	/** The storage of the local file. */
	private final LocalFileStorage storage;

	/**
	 * Creates the editor input of the given local file storage.
	 * 
	 * @param storage
	 *            the storage of the local file.
	 */
	public LocalFileStorageEditorInput(LocalFileStorage storage) {
		this.storage = storage;
	}

	/**
	 * {@inheritDoc}
	 */
	public IStorage getStorage() {
		return storage;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean exists() {
		return storage.getFile().exists();
	}

	/**
	 * {@inheritDoc}
	 */
	public ImageDescriptor getImageDescriptor() {
		IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();
		return registry.getImageDescriptor(storage.getName());
	}

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return storage.getName();
	}

	/**
	 * {@inheritDoc}
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getToolTipText() {
		return storage.getFile().getAbsolutePath();
	}

	/**
	 * {@inheritDoc}
	 */
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	/**
	 * Two inputs of the same file are equal, so an open editor of that file is reused.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof LocalFileStorageEditorInput
				&& storage.getFile().equals(((LocalFileStorageEditorInput)obj).storage.getFile());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		return storage.getFile().hashCode();
	}
}
