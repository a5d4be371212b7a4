package fr.brarivan.traceability.phantom.provider;

import fr.brarivan.traceability.phantom.internal.PhantomPlugin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

/**
 * Reads the Java-serialized phantoms that the providers write with ResourcesUtil.createFile. The
 * file is read through java.io, since phantoms may be written outside the workspace API and not
 * yet refreshed.
 */
public final class PhantomProviderUtil {

	private PhantomProviderUtil() {
	}

	/**
	 * Reads the phantom stored in the file, resolving its classes through this plugin.
	 * 
	 * @param file
	 *            the phantom file
	 * @return the phantom, or null when the file is missing or cannot be read (a read failure is
	 *         logged)
	 */
	public static Object readPhantom(IFile file) {
		return readPhantom(file, PhantomProviderUtil.class.getClassLoader());
	}

	/**
	 * Reads the phantom stored in the file, resolving its classes through the given class loader
	 * first, so that a phantom class of another plugin can be read.
	 * 
	 * @param file
	 *            the phantom file
	 * @param classLoader
	 *            the class loader that knows the phantom classes
	 * @return the phantom, or null when the file is missing or cannot be read (a read failure is
	 *         logged)
	 */
	public static Object readPhantom(IFile file, ClassLoader classLoader) {
		Object phantom = null;
		IPath location = null;
		if (file != null) {
			location = file.getLocation();
		}
		if (location != null && location.toFile().isFile()) {
			File ioFile = location.toFile();
			try (InputStream fileIn = new FileInputStream(ioFile);
					ObjectInputStream in = new PhantomInputStream(new BufferedInputStream(fileIn), classLoader)) {
				phantom = in.readObject();
			} catch (IOException e) {
				PhantomPlugin.log(e, true);
			} catch (ClassNotFoundException e) {
				PhantomPlugin.log(e, true);
			}
		}
		return phantom;
	}

	/**
	 * Object stream resolving classes through a given class loader, then the default way.
	 */
	private static final class PhantomInputStream extends ObjectInputStream {

		private final ClassLoader classLoader;

		PhantomInputStream(InputStream in, ClassLoader classLoader) throws IOException {
			super(in);
			this.classLoader = classLoader;
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			try {
				return Class.forName(desc.getName(), false, classLoader);
			} catch (ClassNotFoundException e) {
				return super.resolveClass(desc);
			}
		}
	}
}
