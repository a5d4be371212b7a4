package fr.brarivan.traceability.phantom.internal.data;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.phantom.connector.data.LocationCacheMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * Memory stamp on class we won't to keep it into the memory. Memory stamp are a weak map.<br>
 * Perhaps it must be a generic class.
 */
public final class CacheMap {

	/** max allow modification by access. */
	protected int max;

	/** map containing memory stamp for a file path. */
	protected Map<String, Object> file2content;

	/** map containing last modification stamp of file path known here. */
	protected Map<String, Long> file2oldModificationStamp;

	/** priority list of access for cache. */
	protected List<String> priority = new ArrayList<String>();

	/**
	 * Construct a new Cachemap with a weak map.
	 */
	public CacheMap() {
		// Defaults to a weak content map, so an entry can disappear once its path key is no longer
		// referenced elsewhere.
		this(true);
	}

	/**
	 * Construct a CacheMap with a simple map or a weak map for its content depending on the input parameter. If content
	 * is a weak map, content could be garbage collected during use of it.
	 * 
	 * @param useWeak
	 *            must the {@link #file2content the content of this CacheMap} be a weak map or not.
	 */
	public CacheMap(boolean useWeak) {
		if (useWeak) {
			this.file2content = new WeakHashMap<String, Object>();
		} else {
			this.file2content = new HashMap<String, Object>();
		}
		// Stamps are always kept in a strong map, so a stamp can outlive its content. get treats
		// that case as a miss.
		this.file2oldModificationStamp = new HashMap<String, Long>();
	}

	/**
	 * Return the stamp for a file.
	 * 
	 * @param file
	 *            file where we seek a stamp.
	 * @return the stamp or null if not found or not valid.
	 */
	public Object get(IFile file) {
		Object result = null;
		if (file != null) {
			// Keyed by the workspace full path, with the lastModified value of the underlying
			// local file as the stamp.
			result = this.get(file.getFullPath().toString(), Long.valueOf(file.getLocation().toFile().lastModified()));
		}
		return result;
	}

	/**
	 * Return the stamp for a file.
	 * 
	 * @param file
	 *            file where we seek a stamp.
	 * @return the stamp or null if not found or not valid.
	 */
	public Object get(File file) {
		Object result = null;
		if (file != null) {
			// Keyed by the absolute file system path.
			String path = file.getAbsolutePath().toString();
			result = this.get(path, Long.valueOf(file.lastModified()));
		}
		return result;
	}

	/**
	 * Return the stamp for a file or the EObject (and its containing resource) loaded from the file depending on the
	 * content type.
	 * 
	 * @param filePath
	 *            path of file where we seek a stamp.
	 * @param lastModified
	 *            current modification stamp of the file
	 * @return the stamp or null if not found or not valid.
	 */
	private Object get(String filePath, Long lastModified) {
		Object result = null;
		Object content = this.file2content.get(filePath);
		Long newModificationStamp = lastModified;
		Long oldModificationStamp = this.file2oldModificationStamp.get(filePath);
		// A hit needs the content to be present and the stored stamp to match the current one.
		// Collected content or a changed stamp counts as a miss.
		if ((content != null) && (oldModificationStamp != null)
				&& (oldModificationStamp.intValue() == newModificationStamp.intValue())) {
			// A cached EObject must also pass a check on the other resources of its resource set.
			if (content instanceof EObject) {
				result = this.getForEObject((EObject)content);
			} else {
				result = content;
			}
		} else {
			// Because the stamp is obsolete.
			this.file2content.remove(filePath);
			// A miss purges the path from all three structures, so the caller must put the content
			// again.
			this.file2oldModificationStamp.remove(filePath);
			this.priority.remove(filePath);
		}
		return result;

	}

	/**
	 * Return the EObject obtained for a cached EObject if it belongs to a valid ResourceSet or null. The returned
	 * EObject could be the cached EObject itself if the resources it is contained in and the others loaded resources is
	 * valid regarding hard drives persistence.
	 * 
	 * @param content
	 *            cached EObject
	 * @return the result
	 */
	private EObject getForEObject(EObject content) {
		EObject result = content;
		// An EObject with no resource or no resource set cannot be checked further and is returned
		// as cached.
		if ((content.eResource() != null) && (content.eResource().getResourceSet() != null)) {
			ResourceSet resourceSet = content.eResource().getResourceSet();
			Iterator<Resource> resources = resourceSet.getResources().iterator();
			while (resources.hasNext()) {
				Resource resource = resources.next();
				// The EObject's own resource is skipped because the caller already checked its
				// stamp. Resources with no URI or no existing workspace file are not checked.
				if ((resource != content.eResource()) && (resource.getURI() != null)) {
					IFile loadedFile = ResourcesUtil.findIFile(resource);
					if ((loadedFile != null) && (loadedFile.exists())) {
						File ioFile = loadedFile.getLocation().toFile();
						Long newModificationStamp = ioFile.lastModified();
						Long oldModificationStamp = this.file2oldModificationStamp.get(loadedFile.getFullPath()
								.toString());
						// A sibling resource with no recorded stamp, or a changed one, invalidates
						// the whole hit, so editing any loaded resource forces a reload.
						if ((oldModificationStamp == null)
								|| (oldModificationStamp.intValue() != newModificationStamp.intValue())) {
							result = null;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Add an IFile and its stamp into this map.
	 * 
	 * @param file
	 *            file which is used
	 * @param content
	 *            content of the file (used for equality)
	 */
	public void put(IFile file, Object content) {
		if (file != null) {
			this.put(file.getFullPath().toString(), content, Long.valueOf(file.getLocation().toFile().lastModified()));
		}
	}

	/**
	 * Add a file and its stamp into this map.
	 * 
	 * @param file
	 *            file which is used
	 * @param content
	 *            content of the file (used for equality)
	 */
	public void put(File file, Object content) {
		if (file != null) {
			String path = file.getAbsolutePath().toString();
			IPath iPath = new Path(path);
			// A file that maps to an accessible workspace file is stored under its workspace path
			// through put(IFile). Any other file is stored under its absolute path.
			IFile workspaceFile = LocationCacheMap.getDefault().get(iPath);
			if ((null != workspaceFile) && workspaceFile.isAccessible()) {
				this.put(workspaceFile, content);
			} else {
				this.put(path, content, Long.valueOf(file.lastModified()));
			}
		}
	}

	/**
	 * Add a resource path and its stamp into this map.
	 * 
	 * @param path
	 *            path of the resource
	 * @param content
	 *            content of the file (used for equality)
	 * @param stamp
	 *            stamp to associate against path
	 */
	private void put(String path, Object content, Long stamp) {
		this.file2content.put(path, content);
		this.file2oldModificationStamp.put(path, stamp);
		// For an EObject, the stamps of the other resources in its set are recorded now, so
		// getForEObject can detect later changes to them.
		if (content instanceof EObject) {
			this.putForEObject((EObject)content);
		}
		// The path is moved to the end on every put, so it is listed only once.
		this.priority.remove(path);
		this.priority.add(path);
	}

	/**
	 * Add all resources associated with the resource set of this EObject, if any.
	 * 
	 * @param content
	 *            an EObject, same as put in the nother put method but used to add all the put resources in its resource
	 *            set too.
	 */
	private void putForEObject(EObject content) {
		if ((content.eResource() != null) && (content.eResource().getResourceSet() != null)) {
			ResourceSet resourceSet = content.eResource().getResourceSet();
			Iterator<Resource> resources = resourceSet.getResources().iterator();
			while (resources.hasNext()) {
				Resource resource = resources.next();
				if ((resource != content.eResource()) && (resource.getURI() != null)) {
					IFile loadedFile = ResourcesUtil.findIFile(resource);
					if ((loadedFile != null) && (loadedFile.exists())) {
						File ioFile = loadedFile.getLocation().toFile();
						// Only a stamp is stored for these resources, with no content entry.
						this.file2oldModificationStamp.put(loadedFile.getFullPath().toString(), ioFile.lastModified());
					}
				}
			}
		}
	}

	/**
	 * Returns the number of key-value mappings in this cache.
	 * 
	 * @return the number of key-value mappings in this cache.
	 */
	public int size() {
		// Counts content entries only. With a weak map this count can drop without any remove
		// call.
		return this.file2content.size();
	}

	/**
	 * Removes all mappings from this cache.
	 */
	public void clear() {
		this.file2content.clear();
		this.file2oldModificationStamp.clear();
		this.priority.clear();
	}

	/**
	 * Remove the stamp for a file.
	 * 
	 * @param file
	 *            file whose stamp is removed.
	 */
	public void remove(IFile file) {
		// Unlike get and put, there is no null check here, so a null file throws
		// NullPointerException.
		String path = file.getFullPath().toString();
		this.file2content.remove(path);
		this.file2oldModificationStamp.remove(path);
		this.priority.remove(path);
	}

	/**
	 * Remove the stamp for a file.
	 * 
	 * @param file
	 *            file whose stamp is removed.
	 */
	public void remove(File file) {
		String path = file.getAbsolutePath().toString();
		IPath iPath = new Path(path);
		IFile workspaceFile = LocationCacheMap.getDefault().get(iPath);
		// Uses the same key choice as put(File), so a file stored through it is removed under the
		// same key.
		if ((null != workspaceFile) && workspaceFile.isAccessible()) {
			this.remove(workspaceFile);
		} else {
			this.file2content.remove(path);
			this.file2oldModificationStamp.remove(path);
			this.priority.remove(path);
		}
	}

	/**
	 * Returns the values contained in this cache if its content is not a weak map, an empty collection otherwise.
	 * 
	 * @return the values contained in this map.
	 */
	public Collection<Object> values() {
		Collection<Object> values = null;
		// A weak map always yields a new empty list. Otherwise the map's live values view is
		// returned.
		if (!(this.file2content instanceof WeakHashMap)) {
			values = this.file2content.values();
		} else {
			values = new ArrayList<Object>();
		}
		return values;
	}

	/**
	 * Returns a set view of the mappings contained in this cache. Each element in the returned set is a
	 * Map.Entry(String,Object). The set is backed by the map.
	 * 
	 * @return a set view of the mappings contained in this map.
	 */
	public Set<Map.Entry<String, Object>> entrySet() {
		// A live view backed by the content map. With a weak map, entries can vanish between two
		// accesses.
		return this.file2content.entrySet();
	}
}
