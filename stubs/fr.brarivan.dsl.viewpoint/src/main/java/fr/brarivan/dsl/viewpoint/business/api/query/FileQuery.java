// Stand-in for the modelling platform's FileQuery (host program, not published): what kind of
// modelling file a workspace file is, told by its extension.
package fr.brarivan.dsl.viewpoint.business.api.query;

import org.eclipse.core.resources.IFile;

public class FileQuery {

	/** Extension of the session (representations) files. */
	public static final String SESSION_RESOURCE_EXTENSION = "aird"; //$NON-NLS-1$

	/** Extension of the viewpoint specification files. */
	public static final String VSM_EXTENSION = "odesign"; //$NON-NLS-1$

	private final IFile file;

	public FileQuery(IFile file) {
		this.file = file;
	}

	public boolean isSessionResourceFile() {
		return SESSION_RESOURCE_EXTENSION.equals(file.getFileExtension());
	}

	public boolean isVSMFile() {
		return VSM_EXTENSION.equals(file.getFileExtension());
	}
}
