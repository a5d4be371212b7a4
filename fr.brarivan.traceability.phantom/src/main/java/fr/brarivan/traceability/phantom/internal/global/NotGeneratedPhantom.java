/*
 * Keeps the set of file names listed in a ".notgenerated" file inside a container, one name per
 * line. The constructor loads that file; add, remove and contains work on the set in memory, and
 * save writes it back, so nothing reaches disk until save. Names of files no longer in the
 * container are dropped when loading and when saving.
 */
package fr.brarivan.traceability.phantom.internal.global;

import fr.brarivan.traceability.core.resources.ResourcesUtil;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

public class NotGeneratedPhantom {

	private static final String EOL = "\n"; //$NON-NLS-1$

	private static final String PHANTOM_PATH = ".notgenerated"; //$NON-NLS-1$

	/**
	 * Insertion-ordered, so the saved file lists names in the order they were added.
	 */
	protected Set<String> files;

	protected IContainer container;

	public NotGeneratedPhantom(IContainer container) {
		files = new LinkedHashSet<String>();
		this.container = container;

		// Read the phantom to load files
		IFile phantom = container.getFile(new Path(PHANTOM_PATH));
		if (phantom.exists()) {
			files = fromString(ResourcesUtil.getFileContent(phantom));
		}
	}

	/**
	 * StringTokenizer skips empty lines and trim drops surrounding blanks such as a trailing
	 * carriage return; a name is kept only if the container still has it.
	 */
	private Set<String> fromString(String content) {
		StringTokenizer st = new StringTokenizer(content, EOL);
		Set<String> set = new LinkedHashSet<String>();
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			if (token.length() > 0) {
				if (container.exists(new Path(token))) {
					set.add(token);
				}
			}
		}

		return set;
	}

	public void add(IFile file) {
		// Only the bare name is stored, so files are matched by name whatever folder they sit in.
		String name = file.getName();
		if (!files.contains(name)) {
			files.add(name);
		}
	}

	public void remove(IFile file) {
		files.remove(file.getName());
	}

	public boolean contains(IFile file) {
		return files.contains(file.getName());
	}

	public void save() throws CoreException {
		String content = toSaveString();
		IPath path = new Path(PHANTOM_PATH);
		IProgressMonitor progressMonitor = new NullProgressMonitor();

		// An empty set never creates the file, but an existing one is overwritten with empty
		// content so stale names go away.
		if (content.length() > 0) {
			ResourcesUtil.createFile(container, path, content, progressMonitor);
		} else {
			// there are no more files to represent the files
			// if the phantom exists we need to update it
			IFile file = ResourcesUtil.getFile(container, path);
			if (file.exists()) {
				ResourcesUtil.createFile(container, path, content, progressMonitor);
			}
		}
	}

	private String toSaveString() {
		StringBuffer result = new StringBuffer();

		Iterator<String> it = files.iterator();
		while (it.hasNext()) {
			String path = it.next();
			if (container.getFile(new Path(path)).exists()) {
				result.append(path);
				result.append(EOL);
			}
		}

		// removed last EOL
		return result.toString().trim();
	}

	@Override
	public String toString() {
		// Unlike toSaveString, lists every name even when the file is gone.
		StringBuffer result = new StringBuffer();

		Iterator<String> it = files.iterator();
		while (it.hasNext()) {
			result.append(it.next());
			result.append(EOL);
		}

		// removed last EOL
		return result.toString().trim();
	}

}
