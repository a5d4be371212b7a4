package fr.brarivan.traceability.phantom.provider.global;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.phantom.internal.PhantomPlugin;
import fr.brarivan.traceability.phantom.internal.data.CacheMap;
import fr.brarivan.traceability.phantom.internal.global.PathRegistryPhantom;
import fr.brarivan.traceability.phantom.provider.PhantomProviderUtil;
import fr.brarivan.traceability.phantom.resources.PhantomResources;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Project's {@link PathRegistryPhantom} provider
 */
public final class PathRegistryPhantomProvider {
	/**
	 * {@link PathRegistryPhantomProvider}'s singleton.
	 */
	private static final PathRegistryPhantomProvider INSTANCE = new PathRegistryPhantomProvider();

	/**
	 * Phantom's file name.
	 */
	private static final String PHANTOM_PATHREGISTRY_FILE = PhantomResources
			.getRootName() + "/.pathRegistry";

	/**
	 * Holds the opened {@link PathRegistryPhantom}, their respective
	 * {@link IFile} and their respective data {@link File} timestamp.
	 */
	private Map<IFile, PhantomBuffer> phantomBuffers;

	/**
	 * Holds the instanciated {@link PathRegistryPhantom}, their respective
	 * {@link IFile}.
	 */
	private CacheMap project2Phantom;

	/**
	 * Phantom representation structure.
	 */
	private final class PhantomBuffer {
		/**
		 * Phantom data buffered.
		 */
		private final PathRegistryPhantom phantom;
		/**
		 * {@link IProject} from the {@link PathRegistryPhantom}.
		 */
		private final IProject project;
		/**
		 * Timestamp at open/save.
		 */
		private long timestamp;

		/**
		 * Phantom representation.
		 * 
		 * @param project
		 *            {@link IProject}.
		 * @param phantom
		 *            {@link PathRegistryPhantom} data.
		 * @param timestamp
		 *            timestamp.
		 */
		public PhantomBuffer(IProject project, PathRegistryPhantom phantom,
				long timestamp) {
			this.project = project;
			this.phantom = phantom;
			this.timestamp = timestamp;
		}

		/**
		 * Decode {@link String} into its {@link IResource} {@link IPath}
		 * representation according to the {@link PathRegistryPhantom}.
		 * 
		 * @param stringToDecode
		 *            stringToDecode {@link String}.
		 * @return An {@link IPath} string representation into the
		 *         {@link IResource}.
		 */
		public String decode(String stringToDecode) {
			return phantom.decode(stringToDecode);
		}

		/**
		 * Encode {@link String} into a {@link Model} or {@link Text} shorter
		 * representation according to the {@link PathRegistryPhantom}.
		 * 
		 * @param stringToEncode
		 *            {@link String} encode representation of the {@link IPath}
		 *            into the {@link IResource}.
		 * @param prefix
		 *            prefix
		 * @return A {@link Model} or {@link Text} shorter representation of the
		 *         {@link IPath}.
		 */
		public String encode(String stringToEncode, String prefix) {
			return phantom.encode(stringToEncode, prefix);
		}

		public long getTimestamp() {
			return timestamp;
		}

		public boolean isModel(String encoded) {
			return this.phantom.isModel(encoded);
		}

		public boolean isText(String encoded) {
			return this.phantom.isText(encoded);
		}

		public void savePhantom(IProgressMonitor monitor) {
			IPath savePath = new Path(PHANTOM_PATHREGISTRY_FILE);
			try {
				// If the project was closed or lost its nature since the buffer was opened,
				// nothing is written, and writePhantomBuffers still drops the buffer.
				if (this.project.isAccessible()
						&& this.project
								.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
					IFile file = ResourcesUtil.createFile(this.project,
							savePath, phantom, monitor);
					// The stamp is read back from disk after the write, so the next encode sees
					// the file as unchanged and keeps this buffer.
					this.timestamp = file.getLocation().toFile()
							.lastModified();
				}
			} catch (CoreException e) {
				PhantomPlugin.log(e, true);
			}
		}
	}

	/**
	 * Singleton constructor.
	 */
	private PathRegistryPhantomProvider() {
		this.phantomBuffers = new HashMap<IFile, PhantomBuffer>();
		this.project2Phantom = new CacheMap(false);
	}

	/**
	 * Retrieve the {@link PathRegistryPhantomProvider}'s singleton.
	 * 
	 * @return {@link PathRegistryPhantomProvider}'s singleton.
	 */
	public static PathRegistryPhantomProvider getDefault() {
		return INSTANCE;
	}

	/**
	 * Decode {@link String} into its {@link IResource} {@link IPath}
	 * representation according to the {@link PathRegistryPhantom}.
	 * 
	 * @param project
	 *            {@link IProject}.
	 * @param stringToDecode
	 *            stringToDecode {@link String}.
	 * @return An {@link IPath} string representation into the
	 *         {@link IResource}.
	 */
	public synchronized String decode(IProject project, String stringToDecode) {
		// This stays empty when the project is inaccessible, lacks the nature, has no saved
		// phantom, or a CoreException was logged.
		String decoded = "";
		try {
			if (project.isAccessible()
					&& project
							.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				IFile phantomFile = getPhantomFile(project);
				PhantomBuffer phantomBuffer = this.phantomBuffers
						.get(phantomFile);
				// Reads use an open buffer without checking its timestamp, so values encoded but
				// not yet saved can already be decoded.
				if (phantomBuffer == null) {
					// no opened phantom for this file => return value from
					// the saved phantom
					PathRegistryPhantom phantom = getPhantom(project);
					if (phantom != null) {
						decoded = phantom.decode(stringToDecode);
					}
				} else {
					// opened phantom for this file => return value from the
					// buffer
					decoded = phantomBuffer.decode(stringToDecode);
				}
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
		return decoded;
	}

	/**
	 * Encode {@link String} to a {@link Model} or {@link Text} shorter or new
	 * representation according to the {@link PathRegistryPhantom}.
	 * 
	 * @param project
	 *            {@link IProject}.
	 * @param stringToEncode
	 *            {@link String} to encode.
	 * @return A {@link Model} or {@link Text} shorter or new representation
	 *         according to the {@link PathRegistryPhantom}.
	 */
	public synchronized String encode(IProject project, String stringToEncode) {
		// A null prefix is passed through unchanged, unlike the "M::" and "T::" variants below.
		return encode(project, stringToEncode, null);
	}

	/**
	 * Encode {@link String} as a mode path to a {@link Model} or {@link Text}
	 * shorter or new representation according to the
	 * {@link PathRegistryPhantom}.
	 * 
	 * @param project
	 *            {@link IProject}.
	 * @param stringToEncode
	 *            {@link String} to encode.
	 * @return A {@link Model} or {@link Text} shorter or new representation
	 *         according to the {@link PathRegistryPhantom}.
	 */
	public synchronized String encodeAndRegisterAsModel(IProject project,
			String stringToEncode) {
		return encode(project, stringToEncode, "M::");
	}

	/**
	 * Encode {@link String} as a text path to a {@link Model} or {@link Text}
	 * shorter or new representation according to the {@link PathRegistryPhantom}
	 * .
	 * 
	 * @param project
	 *            {@link IProject}.
	 * @param stringToEncode
	 *            {@link String} to encode.
	 * @return A {@link Model} or {@link Text} shorter or new representation
	 *         according to the {@link PathRegistryPhantom}.
	 */
	public synchronized String encodeAndRegisterAsText(IProject project,
			String stringToEncode) {
		return encode(project, stringToEncode, "T::");
	}

	/**
	 * Check if the encoded string belongs to the model part of the phantom
	 * (i.e. starts with M::) or not (i.e. starts with T::)
	 * 
	 * @param project
	 *            {@link IProject}.
	 * @param encoded
	 *            The encoded string to test.
	 * @return <code>true</code> if the encoded path is a path to a model
	 *         somewhere in the project, else <code>false</code>.
	 */
	public synchronized boolean isModel(IProject project, String encoded) {
		// False is also the answer for inaccessible projects, projects without the nature,
		// projects with no phantom, and logged failures.
		boolean isModel = false;
		try {
			if (project.isAccessible()
					&& project
							.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				IFile phantomFile = getPhantomFile(project);
				PhantomBuffer phantomBuffer = this.phantomBuffers
						.get(phantomFile);
				if (phantomBuffer == null) {
					// no opened phantom for this file => return value from
					// the saved phantom
					PathRegistryPhantom phantom = getPhantom(project);
					if (phantom != null) {
						isModel = phantom.isModel(encoded);
					}
				} else {
					// opened phantom for this file => return value from the
					// buffer
					isModel = phantomBuffer.isModel(encoded);
				}
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
		return isModel;
	}

	/**
	 * Check if the encoded string belongs to the text part of the phantom (i.e.
	 * starts with T::) or not (i.e. starts with M::)
	 * 
	 * @param project
	 *            {@link IProject}.
	 * @param encoded
	 *            The encoded string to test.
	 * @return <code>true</code> if the encoded path is a path to a text
	 *         somewhere in the project, else <code>false</code>.
	 */
	public synchronized boolean isText(IProject project, String encoded) {
		// As with isModel, false is also the answer for inaccessible projects, projects without
		// the nature, projects with no phantom, and logged failures.
		boolean isText = false;
		try {
			if (project.isAccessible()
					&& project
							.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				IFile phantomFile = getPhantomFile(project);
				PhantomBuffer phantomBuffer = this.phantomBuffers
						.get(phantomFile);
				if (phantomBuffer == null) {
					// no opened phantom for this file => return value from
					// the saved phantom
					PathRegistryPhantom phantom = getPhantom(project);
					if (phantom != null) {
						isText = phantom.isText(encoded);
					}
				} else {
					// opened phantom for this file => return value from the
					// buffer
					isText = phantomBuffer.isText(encoded);
				}
			}
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
		return isText;
	}

	/**
	 * Write opened phantom buffers data into their phantom data file.
	 */
	public synchronized void writePhantomBuffers() {
		for (PhantomBuffer phantomBuffer : phantomBuffers.values()) {
			phantomBuffer.savePhantom(new NullProgressMonitor());
		}
		// Buffers are dropped even when their save failed and was only logged. The next encode
		// opens a new buffer from the cache or the file.
		this.phantomBuffers.clear();
	}

	/**
	 * Retrieve the {@link PathRegistryPhantom} from the {@link IFile} data. If
	 * the phantomFile does not exists and create is <code>true</code>, an empty
	 * {@link PathRegistryPhantom} will instanciated, else <code>null</code> is
	 * returned.
	 * 
	 * @param file
	 *            {@link IFile} {@link PathRegistryPhantom} data file.
	 * @param create
	 *            create is an empty {@link PathRegistryPhantom} instance if
	 *            neither {@link IFile} <code>phantomFile</code> exists.
	 * @return {@link PathRegistryPhantom} from the {@link IFile} phantomFile
	 *         data.
	 */
	private synchronized PathRegistryPhantom asPhantom(IFile file,
			boolean create) {
		PathRegistryPhantom phantom = null;
		// A null or missing data file is never read and never cached. Without create, null is
		// returned.
		if (file == null || !file.exists()) {
			if (create) {
				// create a new PathRegistryPhantom
				phantom = new PathRegistryPhantom();
			}
		} else {
			// get the phantom from cache
			Object object = this.project2Phantom.get(file);
			if (object instanceof PathRegistryPhantom) {
				phantom = (PathRegistryPhantom) object;
			}
			// Only a miss in the cache triggers a disk read, and the result is cached under the
			// data file's IFile.
			if (phantom == null) {
				// read phantom if no cache data exists
				phantom = (PathRegistryPhantom) PhantomProviderUtil
						.readPhantom(file);
				// keep it into cache
				this.project2Phantom.put(file, phantom);
			}
		}
		return phantom;
	}

	/**
	 * Encode {@link String} to a {@link Model} or {@link Text} shorter or new
	 * representation according to the {@link PathRegistryPhantom}.
	 * 
	 * @param project
	 *            {@link IProject}.
	 * @param stringToEncode
	 *            {@link String} to encode.
	 * @param prefix
	 *            prefix
	 * @return A {@link Model} or {@link Text} shorter or new representation of
	 *         the {@link IPath}.
	 */
	private synchronized String encode(IProject project, String stringToEncode,
			String prefix) {
		try {
			if (!project.isAccessible()
					|| !project
							.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				// Closed projects and projects without the traceability nature get an empty string
				// and no buffer.
				return "";
			}
			IFile phantomFile = getPhantomFile(project);
			File ioFile = phantomFile.getLocation().toFile();
			PhantomBuffer phantomBuffer = this.phantomBuffers.get(phantomFile);
			// The buffer is reused only while the data file's lastModified still equals the stamp
			// taken at open or save; otherwise a new buffer is built. A missing file reports 0, so
			// a buffer created before the first save keeps matching until the file is written.
			if (phantomBuffer == null
					|| phantomBuffer.getTimestamp() != ioFile.lastModified()) {
				// no cache for this phantom => instanciate it and put it to the
				// cache
				PathRegistryPhantom phantom = asPhantom(phantomFile, true);
				// no cache for this phantom => instanciate a new phantom buffer
				// and put it to the cache
				phantomBuffer = new PhantomBuffer(project, phantom,
						ioFile.lastModified());
				// From here on, encodings go into this in-memory phantom and reach disk only
				// through writePhantomBuffers.
				this.phantomBuffers.put(phantomFile, phantomBuffer);
			}
			// delegate to the phantom representation
			String result = phantomBuffer.encode(stringToEncode, prefix);
			return result;
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
			return "";
		}
	}

	/**
	 * Retrieve phantom from the selected {@link IProject} <code>project</code>.
	 * 
	 * @param project
	 *            the selected {@link IProject} to get the phantom from.
	 * @return A {@link PathRegistryPhantom} of <code>null</code> if no phantom
	 *         exists.
	 */
	private PathRegistryPhantom getPhantom(IProject project) {
		// Never creates a phantom, so callers must handle null when no data file exists.
		return asPhantom(getPhantomFile(project), false);
	}

	/**
	 * Retrieve the phantom data from the selected {@link IProject}
	 * <code>project</code>.
	 * 
	 * @param project
	 *            the selected {@link IProject} to get the phantom data from.
	 * @return the phantom data from the selected {@link IProject}
	 *         <code>project</code>.
	 */
	private IFile getPhantomFile(IProject project) {
		IPath path = new Path(PHANTOM_PATHREGISTRY_FILE);
		// The data file sits at the same project-relative path in every project, so IFile keys
		// differ only by project.
		return project.getFile(path);
	}
}
