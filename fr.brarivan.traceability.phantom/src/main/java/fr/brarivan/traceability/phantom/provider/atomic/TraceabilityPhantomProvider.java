/*
 * Maps workspace files to phantom files kept under a fixed output folder in the same project, and
 * back again, and loads phantoms for reading. getPhantomFile derives the phantom path from a
 * file's project-relative path, getFileForPhantom reverses that mapping, and getPhantom reads
 * through a per-instance cache. The shared instance is held only weakly, so once no caller keeps
 * it, getDefault starts over with an empty cache.
 */
package fr.brarivan.traceability.phantom.provider.atomic;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.phantom.connector.AbstractTraceabilityPhantom;
import fr.brarivan.traceability.phantom.connector.TraceabilityPhantomService;
import fr.brarivan.traceability.phantom.internal.PhantomPlugin;
import fr.brarivan.traceability.phantom.internal.data.CacheMap;
import fr.brarivan.traceability.phantom.internal.registry.TraceabilityPhantomRegistry;

import java.lang.ref.WeakReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class TraceabilityPhantomProvider {

	private static WeakReference<TraceabilityPhantomProvider> ref;

	private CacheMap file2phantom;

	private TraceabilityPhantomProvider() {
		this.file2phantom = new CacheMap();
	}

	/**
	 * Reuses the instance while the weak reference still holds it; otherwise creates one and
	 * repoints the reference at it.
	 */
	public static TraceabilityPhantomProvider getDefault() {
		TraceabilityPhantomProvider instance;
		if (ref == null) {
			instance = new TraceabilityPhantomProvider();
			ref = new WeakReference<TraceabilityPhantomProvider>(instance);
		} else {
			instance = ref.get();
			if (instance == null) {
				instance = new TraceabilityPhantomProvider();
				ref = new WeakReference<TraceabilityPhantomProvider>(instance);
			}
		}
		return instance;
	}

	/**
	 * Returns null for an inaccessible project, a project without the traceability nature, or a
	 * failed nature check (logged); the returned folder may not exist on disk.
	 */
	public IFolder getPhantomFolder(final IProject project) {
		try {
			if (!project.isAccessible()
					|| !project
							.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				return null;
			}

			return project.getFolder(new Path(
					TraceabilityPhantomService.PHANTOM_OUTPUT_FOLDER));
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
		return null;
	}

	/**
	 * A text prefix test on the project-relative path, so the output folder itself matches as well
	 * as everything below it.
	 */
	public boolean isPhantomResource(final IResource resource) {
		final String projectRelativePath = resource.getProjectRelativePath()
				.toString();
		return projectRelativePath
				.startsWith(TraceabilityPhantomService.PHANTOM_OUTPUT_FOLDER);
	}

	public IFile getFileForPhantom(final IFile phantom) {
		// Gather phantom's file location
		final IPath phantomRoot = new Path(
				TraceabilityPhantomService.PHANTOM_OUTPUT_FOLDER);
		// The full path begins with the project segment, hence the extra segment removed: with a
		// one-segment output folder F, /P/F/src/A.java.traceability becomes src/A.java, resolved
		// as /P/src/A.java.
		final IPath filePath = phantom.getFullPath()
				.removeFirstSegments(phantomRoot.segmentCount() + 1)
				.removeFileExtension();
		final IFile file = ResourcesUtil.findFile(phantom.getProject()
				.getFullPath().append(filePath));
		if (file != null && file.exists()) {
			return file;
		}
		return null;
	}

	/*
	 * Entry point for the reader to get a phantom from the database
	 */
	public AbstractTraceabilityPhantom getPhantom(final IFile file) {
		return asPhantom(getPhantomFile(file));
	}

	public IFile getPhantomFile(final IFile file) {
		final IPath path = new Path(
				TraceabilityPhantomService.PHANTOM_OUTPUT_FOLDER)
				.append(file.getProjectRelativePath()).addFileExtension(
						"traceability");

		return file.getProject().getFile(path);
	}

	/*
	 * We create the structure in memory in order to make change and persist
	 * them.
	 */
	private AbstractTraceabilityPhantom asPhantom(final IFile file) {
		AbstractTraceabilityPhantom result = null;
		// A missing phantom file gives null; an existing one is read once, then served from
		// file2phantom.
		if (file != null && file.exists()) {
			result = (AbstractTraceabilityPhantom) file2phantom.get(file);
			if (result == null) {
				result = TraceabilityPhantomRegistry.readPhantomFromFile(file);
				file2phantom.put(file, result);
			}
		}

		return result;
	}
}
