// Stand-in for Acceleo's AcceleoProject (org.eclipse.acceleo.ide.ui, not served on Maven Central): the
// source and output folders of a module project, where a module source (.mtl) in a source folder is
// compiled to a module (.emtl) at the same relative path in the output folder. The folders are read
// from the project's .classpath (kind="src" and kind="output" entries), "src" and "bin" when it has
// none.
package org.eclipse.acceleo.ide.ui.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * A module project: its source folders and output folder.
 */
public class AcceleoProject {

	/** A classpath entry: its kind and its path. */
	private static final Pattern ENTRY = Pattern
			.compile("<classpathentry[^>]*?kind=\"(src|output)\"[^>]*?path=\"([^\"]+)\""); //$NON-NLS-1$

	private static final String SOURCE_EXTENSION = "mtl"; //$NON-NLS-1$

	private static final String OUTPUT_EXTENSION = "emtl"; //$NON-NLS-1$

	private final IProject project;

	private final List<IPath> sourceFolders = new ArrayList<IPath>();

	private IPath outputFolder;

	/**
	 * @param project
	 *            the module project
	 */
	public AcceleoProject(IProject project) {
		this.project = project;
		IFile classpath = project.getFile(".classpath"); //$NON-NLS-1$
		if (classpath.exists() && classpath.getLocation() != null) {
			try {
				String content = new String(java.nio.file.Files.readAllBytes(classpath.getLocation()
						.toFile().toPath()), java.nio.charset.StandardCharsets.UTF_8);
				Matcher matcher = ENTRY.matcher(content);
				while (matcher.find()) {
					IPath path = project.getFullPath().append(matcher.group(2));
					if ("src".equals(matcher.group(1))) { //$NON-NLS-1$
						sourceFolders.add(path);
					} else {
						outputFolder = path;
					}
				}
			} catch (java.io.IOException e) {
				// no readable classpath: the default folders below
			}
		}
		if (sourceFolders.isEmpty()) {
			sourceFolders.add(project.getFullPath().append("src")); //$NON-NLS-1$
		}
		if (outputFolder == null) {
			outputFolder = project.getFullPath().append("bin"); //$NON-NLS-1$
		}
	}

	/**
	 * @param outputFilePath
	 *            the full path of a compiled module (.emtl) in the output folder
	 * @return the full path of its source (.mtl): the existing one among the source folders, else in
	 *         the first source folder; the given path when it is not in the output folder
	 */
	public IPath getInputFilePath(IPath outputFilePath) {
		if (!outputFolder.isPrefixOf(outputFilePath)) {
			return outputFilePath;
		}
		IPath relative = outputFilePath.removeFirstSegments(outputFolder.segmentCount())
				.removeFileExtension().addFileExtension(SOURCE_EXTENSION);
		for (IPath sourceFolder : sourceFolders) {
			IPath candidate = sourceFolder.append(relative);
			if (project.getWorkspace().getRoot().getFile(candidate).exists()) {
				return candidate;
			}
		}
		return sourceFolders.get(0).append(relative);
	}

	/**
	 * @param inputFile
	 *            a module source (.mtl) in a source folder
	 * @return the full path of its compiled module (.emtl) in the output folder; the file's own path
	 *         when it is in no source folder
	 */
	public IPath getOutputFilePath(IFile inputFile) {
		IPath inputPath = inputFile.getFullPath();
		for (IPath sourceFolder : sourceFolders) {
			if (sourceFolder.isPrefixOf(inputPath)) {
				return outputFolder.append(inputPath.removeFirstSegments(sourceFolder.segmentCount())
						.removeFileExtension().addFileExtension(OUTPUT_EXTENSION));
			}
		}
		return inputPath;
	}
}
