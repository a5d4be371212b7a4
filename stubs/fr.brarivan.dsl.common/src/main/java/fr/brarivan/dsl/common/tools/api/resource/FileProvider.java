// Stand-in for the modelling platform's FileProvider (host program, not published): finds the file
// behind a path given in a model, looked for in the workspace, then in the installed plug-ins,
// then in the file system.
package fr.brarivan.dsl.common.tools.api.resource;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class FileProvider {

	private static final FileProvider DEFAULT = new FileProvider();

	private FileProvider() {
	}

	public static FileProvider getDefault() {
		return DEFAULT;
	}

	/**
	 * The existing file for "/project/path" in the workspace, "/plugin.id/path" in an installed
	 * plug-in, or an absolute file system path; null when there is none.
	 */
	public File getFile(IPath path) {
		if (path == null || path.isEmpty()) {
			return null;
		}
		File file = getWorkspaceFile(path);
		if (file == null) {
			file = getPluginFile(path);
		}
		if (file == null && path.isAbsolute() && path.toFile().isFile()) {
			file = path.toFile();
		}
		return file;
	}

	private File getWorkspaceFile(IPath path) {
		if (path.segmentCount() < 2) {
			return null;
		}
		IFile workspaceFile = ResourcesPlugin.getWorkspace().getRoot().getFile(path.makeAbsolute());
		if (workspaceFile.exists() && workspaceFile.getLocation() != null) {
			return workspaceFile.getLocation().toFile();
		}
		return null;
	}

	private File getPluginFile(IPath path) {
		if (path.segmentCount() < 2) {
			return null;
		}
		Bundle bundle = Platform.getBundle(path.segment(0));
		if (bundle == null) {
			return null;
		}
		URL entry = bundle.getEntry(path.removeFirstSegments(1).makeAbsolute().toString());
		if (entry == null) {
			return null;
		}
		try {
			File file = new File(FileLocator.toFileURL(entry).getPath());
			return file.isFile() ? file : null;
		} catch (IOException e) {
			return null;
		}
	}
}
