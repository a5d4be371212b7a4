package fr.brarivan.traceability.phantom.provider.global;

import fr.brarivan.traceability.phantom.internal.data.CacheMap;
import fr.brarivan.traceability.phantom.internal.global.NotGeneratedPhantom;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Keeps one phantom per folder, stored as PHANTOM_NOTGENERATED_FILE beside the files it lists.
 * Changes stay in this instance's cache until commit, and each instance has its own cache.
 */
public class NotGeneratedPhantomProvider {

	public static final String PHANTOM_NOTGENERATED_FILE = ".notgenerated";

	private CacheMap container2phantom = new CacheMap(false);

	/**
	 * Adds a file into the phantom that is located in the same directory.
	 * 
	 * @param file
	 */
	public void add(IFile file) {
		NotGeneratedPhantom phantom = getPhantom(file);
		phantom.add(file);
	}

	/**
	 * Removes a file from the phantom that is located in the same directory.
	 * 
	 * @param file
	 */
	public void remove(IFile file) {
		NotGeneratedPhantom phantom = getPhantom(file);
		phantom.remove(file);
	}

	/**
	 * Returns <code>true</code> if the phantom that is located in the same
	 * directory contains the given file, <code>false</code> otherwise.
	 * 
	 * @param file
	 * @return <code>true</code> if the phantom that is located in the same
	 *         directory contains the given file, <code>false</code> otherwise.
	 */
	public boolean contains(IFile file) {
		NotGeneratedPhantom phantom = getPhantom(file);
		return phantom.contains(file);
	}

	/**
	 * Returns the phantom that is located in the same directory as the given
	 * file.
	 * 
	 * @param file
	 * @return the phantom that is located in the same directory as the given
	 *         file.
	 */
	private NotGeneratedPhantom getPhantom(IFile file) {
		// All files with the same parent share one phantom, keyed by the handle of the
		// .notgenerated file in that parent.
		IFile phantomFile = file.getParent().getFile(new Path(PHANTOM_NOTGENERATED_FILE));
		Object object = container2phantom.get(phantomFile);
		NotGeneratedPhantom phantom = null;
		if (object instanceof NotGeneratedPhantom) {
			phantom = (NotGeneratedPhantom) object;
		}
		if (phantom == null) {
			// The phantom is built from the container rather than read through
			// PhantomProviderUtil, and it is cached at once.
			phantom = new NotGeneratedPhantom(file.getParent());
			container2phantom.put(phantomFile, phantom);
		}
		return phantom;
	}

	/**
	 * Saves all cached containers' phantoms.
	 * 
	 * @throws CoreException
	 */
	public void commit() throws CoreException {
		Collection<Object> collection = container2phantom.values();
		for (Object object : collection) {
			if (object instanceof NotGeneratedPhantom) {
				NotGeneratedPhantom phantom = (NotGeneratedPhantom) object;
				phantom.save();
			}
		}
		// If a save throws, the loop stops before this line, so the map is not cleared and the
		// remaining phantoms stay cached.
		container2phantom.clear();
	}
}
