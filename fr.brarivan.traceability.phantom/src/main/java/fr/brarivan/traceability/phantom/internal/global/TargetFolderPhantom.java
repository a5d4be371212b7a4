package fr.brarivan.traceability.phantom.internal.global;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public class TargetFolderPhantom implements Serializable {

	private static final long serialVersionUID = 1110045329839541925L;
	private Multimap<String, String> launchingID2folders = ArrayListMultimap
			.create();

	/**
	 * The key is the file's workspace full path, and every folder stored under that key is
	 * dropped.
	 */
	public void clear(IFile file) {
		String key = file.getFullPath().toString();
		launchingID2folders.removeAll(key);
	}

	public void add(String launchingID, IContainer folder) {
		String value = TraceabilityURIUtil.encodeAbsolutePath(folder
				.getLocation().toString());
		launchingID2folders.put(launchingID, value);
	}

	/**
	 * True when the resource's encoded absolute location starts with any recorded folder under any
	 * key. This is a string prefix test on whole path segments, so both sides must be encoded by
	 * encodeAbsolutePath.
	 */
	public boolean isInGeneratedTarget(IResource resource) {
		String value = TraceabilityURIUtil.encodeAbsolutePath(resource
				.getLocation().toString());
		Set<String> keySet = launchingID2folders.keySet();
		for (String key : keySet) {
			Collection<String> folders = launchingID2folders.get(key);
			for (String folder : folders) {
				if ((value + "/").startsWith(folder + "/")) {
					return true;
				}
			}
		}
		return false;
	}

}
