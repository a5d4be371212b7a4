package fr.brarivan.traceability.core.resources;

import fr.brarivan.traceability.core.internal.TraceabilityCorePlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Workspace helpers: files of EMF resources and paths, members of containers and deltas, reading and
 * writing files.
 */
public final class ResourcesUtil {

	private ResourcesUtil() {
		// prevents instantiation.
	}

	/**
	 * Returns the workspace file holding an EMF resource.
	 * 
	 * @param resource
	 *            the EMF resource.
	 * @return its file, or null when the resource is not held by an existing workspace file.
	 */
	public static IFile findIFile(Resource resource) {
		if (resource == null || resource.getURI() == null) {
			return null;
		}
		URI uri = resource.getURI();
		if (resource.getResourceSet() != null) {
			uri = resource.getResourceSet().getURIConverter().normalize(uri);
		}
		IFile file = null;
		if (uri.isPlatformResource()) {
			file = getWorkspaceRoot().getFile(new Path(uri.toPlatformString(true)));
		} else if (uri.isFile()) {
			file = findFile(new Path(uri.toFileString()));
		}
		if (file != null && file.exists()) {
			return file;
		}
		return null;
	}

	/**
	 * Returns the existing workspace file at the given full path or, failing that, at the given
	 * file-system location.
	 * 
	 * @param path
	 *            a full path in the workspace or a location.
	 * @return the file, or null when none exists there.
	 */
	public static IFile findFile(IPath path) {
		if (path == null) {
			return null;
		}
		IWorkspaceRoot root = getWorkspaceRoot();
		IResource member = root.findMember(path);
		if (member instanceof IFile) {
			return (IFile)member;
		}
		if (path.isAbsolute()) {
			IFile file = root.getFileForLocation(path);
			if (file != null && file.exists()) {
				return file;
			}
		}
		return null;
	}

	/**
	 * Adapts an object to a workspace resource: resources themselves, adaptable objects, objects the
	 * adapter manager knows and EMF resources held by a workspace file.
	 * 
	 * @param object
	 *            the object, for instance a selected element.
	 * @return the resource, or null.
	 */
	public static IResource adaptToIResource(Object object) {
		IResource resource = null;
		if (object instanceof IResource) {
			resource = (IResource)object;
		} else if (object instanceof Resource) {
			resource = findIFile((Resource)object);
		} else if (object != null) {
			if (object instanceof IAdaptable) {
				resource = ((IAdaptable)object).getAdapter(IResource.class);
			}
			if (resource == null) {
				resource = Platform.getAdapterManager().getAdapter(object, IResource.class);
			}
		}
		return resource;
	}

	/**
	 * Lists the files of an element: the element adapted to a resource is the file itself, or a
	 * container whose files are all listed, at any depth.
	 * 
	 * @param element
	 *            the element, adapted with {@link #adaptToIResource(Object)}.
	 * @param extensions
	 *            the file extensions to keep (without dot); an empty array keeps every file.
	 * @return the files, empty when the element is no resource.
	 * @throws CoreException
	 *             when the members of a container cannot be read.
	 */
	public static List<IFile> members(Object element, String[] extensions) throws CoreException {
		final List<IFile> files = new ArrayList<IFile>();
		IResource resource = adaptToIResource(element);
		if (resource instanceof IFile) {
			addIfMatches(files, (IFile)resource, extensions);
		} else if (resource instanceof IContainer && resource.isAccessible()) {
			resource.accept(member -> {
				if (member instanceof IFile) {
					addIfMatches(files, (IFile)member, extensions);
				}
				return true;
			});
		}
		return files;
	}

	/**
	 * Lists the files touched by a resource delta, at any depth.
	 * 
	 * @param delta
	 *            the delta, may be null.
	 * @param extensions
	 *            the file extensions to keep (without dot); an empty array keeps every file.
	 * @return the files of the delta.
	 */
	public static List<IFile> deltaMembers(IResourceDelta delta, String[] extensions) {
		final List<IFile> files = new ArrayList<IFile>();
		if (delta != null) {
			try {
				delta.accept(child -> {
					if (child.getResource() instanceof IFile) {
						addIfMatches(files, (IFile)child.getResource(), extensions);
					}
					return true;
				});
			} catch (CoreException e) {
				TraceabilityCorePlugin.log(e, false);
			}
		}
		return files;
	}

	private static void addIfMatches(List<IFile> files, IFile file, String[] extensions) {
		boolean matches = extensions == null || extensions.length == 0;
		for (int i = 0; !matches && i < extensions.length; i++) {
			matches = extensions[i].equals(file.getFileExtension());
		}
		if (matches) {
			files.add(file);
		}
	}

	/**
	 * Reads the text of a workspace file, in its charset.
	 * 
	 * @param file
	 *            the file.
	 * @return its text, empty when it cannot be read (the failure is logged).
	 */
	public static String getFileContent(IFile file) {
		try (InputStream in = file.getContents(true)) {
			return new String(in.readAllBytes(), file.getCharset());
		} catch (CoreException e) {
			TraceabilityCorePlugin.log(e, false);
		} catch (IOException e) {
			TraceabilityCorePlugin.log(e, false);
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Reads the text of a file of the file system, in UTF-8.
	 * 
	 * @param file
	 *            the file.
	 * @return its text, empty when it cannot be read (the failure is logged).
	 */
	public static String getFileContent(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			TraceabilityCorePlugin.log(e, false);
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Returns the 1-based line number of an offset in a text.
	 * 
	 * @param text
	 *            the text.
	 * @param offset
	 *            the offset; offsets past the end count as the end.
	 * @return the line holding the offset.
	 */
	public static int lineNumber(StringBuffer text, int offset) {
		int line = 1;
		int end = Math.min(offset, text.length());
		for (int i = 0; i < end; i++) {
			if (text.charAt(i) == '\n') {
				line++;
			}
		}
		return line;
	}

	/**
	 * Returns the handle of a file of a container.
	 */
	public static IFile getFile(IContainer container, IPath path) {
		return container.getFile(path);
	}

	/**
	 * Returns the handle of the container at a path below a root container: the root itself for an
	 * empty path, a project for one segment below the workspace root, a folder otherwise.
	 */
	public static IContainer getContainer(IContainer root, IPath path) {
		if (path.segmentCount() == 0) {
			return root;
		}
		if (root instanceof IWorkspaceRoot && path.segmentCount() == 1) {
			return ((IWorkspaceRoot)root).getProject(path.segment(0));
		}
		return root.getFolder(path);
	}

	/**
	 * Creates or overwrites a text file, with its missing parent folders. The text is written in the
	 * charset the file will be read in.
	 * 
	 * @param container
	 *            the container.
	 * @param path
	 *            the path of the file, relative to the container.
	 * @param content
	 *            the text.
	 * @param monitor
	 *            the progress monitor, may be null.
	 * @return the file.
	 * @throws CoreException
	 *             when the file or a folder cannot be written.
	 */
	public static IFile createFile(IContainer container, IPath path, String content, IProgressMonitor monitor)
			throws CoreException {
		IFile file = container.getFile(path);
		String charset = container.getDefaultCharset();
		if (file.exists()) {
			charset = file.getCharset();
		}
		byte[] bytes;
		try {
			bytes = content.getBytes(charset);
		} catch (IOException e) {
			throw failure(e);
		}
		return write(file, bytes, monitor);
	}

	/**
	 * Creates or overwrites a file holding a Java-serialized object, with its missing parent folders.
	 * 
	 * @param container
	 *            the container.
	 * @param path
	 *            the path of the file, relative to the container.
	 * @param content
	 *            the object, serializable.
	 * @param monitor
	 *            the progress monitor, may be null.
	 * @return the file.
	 * @throws CoreException
	 *             when the object cannot be serialized or the file cannot be written.
	 */
	public static IFile createFile(IContainer container, IPath path, Object content, IProgressMonitor monitor)
			throws CoreException {
		return write(container.getFile(path), serialize(content), monitor);
	}

	/**
	 * Writes a Java-serialized object into a file of a project through java.io, outside of the
	 * workspace API: the workspace sees the file at its next refresh.
	 * 
	 * @param project
	 *            the project.
	 * @param path
	 *            the path of the file, relative to the project.
	 * @param content
	 *            the object, serializable.
	 * @return the written file.
	 * @throws CoreException
	 *             when the object cannot be serialized or the file cannot be written.
	 */
	public static File createIOFile(IProject project, IPath path, Object content) throws CoreException {
		byte[] bytes = serialize(content);
		File file = project.getLocation().append(path).toFile();
		try {
			Files.createDirectories(file.getParentFile().toPath());
			Files.write(file.toPath(), bytes);
		} catch (IOException e) {
			throw failure(e);
		}
		return file;
	}

	private static byte[] serialize(Object content) throws CoreException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(content);
		} catch (IOException e) {
			throw failure(e);
		}
		return bytes.toByteArray();
	}

	private static IFile write(IFile file, byte[] bytes, IProgressMonitor monitor) throws CoreException {
		createParents(file.getParent(), monitor);
		if (file.exists()) {
			file.setContents(new ByteArrayInputStream(bytes), IResource.FORCE, monitor);
		} else {
			file.create(new ByteArrayInputStream(bytes), IResource.FORCE, monitor);
		}
		return file;
	}

	private static void createParents(IContainer container, IProgressMonitor monitor) throws CoreException {
		if (container instanceof IFolder && !container.exists()) {
			createParents(container.getParent(), monitor);
			((IFolder)container).create(IResource.FORCE, true, monitor);
		}
	}

	private static CoreException failure(IOException e) {
		return new CoreException(new Status(IStatus.ERROR, TraceabilityCorePlugin.PLUGIN_ID, e.getMessage(), e));
	}

	private static IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}
}
