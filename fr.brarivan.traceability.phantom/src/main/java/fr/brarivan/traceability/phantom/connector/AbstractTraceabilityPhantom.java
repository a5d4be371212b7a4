/*
 * Serializable base for a phantom record that describes one generated file: its project, its
 * encoded path, the inputs and generators that produced it, the launch ID and time, and the target
 * folder. Subclasses fill this record through setPhantomContent or addPhantomContent. The
 * protected helpers then resolve the output file from the stored encoded path and hand the inputs,
 * the generators and the target folder to the global phantom providers. Each register helper
 * catches a CoreException and logs it through PhantomPlugin instead of rethrowing it.
 */
package fr.brarivan.traceability.phantom.connector;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.connector.data.LocationCacheMap;
import fr.brarivan.traceability.phantom.internal.PhantomPlugin;
import fr.brarivan.traceability.phantom.provider.global.GeneratorsOutputsPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.InputsOutputsPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.TargetFolderPhantomProvider;

import java.io.Serializable;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

public abstract class AbstractTraceabilityPhantom implements Serializable {
	/**
	 * Default serial UID.
	 */
	private static final long serialVersionUID = -3318039781271459957L;

	protected String projectRelativePath;

	protected String containingProjectName;

	/**
	 * Encoded form of the generated file's path, which getOutputFile decodes through the
	 * containing project's path registry.
	 */
	protected String encodedGeneratedFilePath;

	/**
	 * Passed as a whole to the inputs/outputs provider; there is no setter here, so subclasses
	 * assign it.
	 */
	protected Set<String> inputs;

	/**
	 * Passed as a whole to the generators/outputs provider; like inputs, only subclasses assign
	 * it.
	 */
	protected Set<String> generators;

	protected String launchingID;

	protected long launchingTime;

	/**
	 * TraceabilityPhantomService stores the encoded absolute location of the generated file's
	 * parent folder here; registerTargetFolderMapping turns it back into a workspace path with
	 * decodeRelativePathFromAbsolutePath.
	 */
	protected String targetFolderRelativePath;

	/**
	 * TraceabilityPhantomService calls setPhantomContent once, on a newly created phantom, and
	 * calls addPhantomContent when a phantom already exists for the file.
	 */
	public abstract void setPhantomContent(ITraceabilityElement displayElement);

	public abstract void addPhantomContent(ITraceabilityElement traceabilityElement);

	public String getLaunchingID() {
		return launchingID;
	}

	public void setLaunchingID(final String newLaunchingID) {
		this.launchingID = newLaunchingID;
	}

	public Set<String> getInputs() {
		return inputs;
	}

	public Set<String> getGenerators() {
		return generators;
	}

	public String getProjectRelativePath() {
		return projectRelativePath;
	}

	public void setProjectRelativePath(final String newProjectRelativePath) {
		this.projectRelativePath = newProjectRelativePath;
	}

	public String getTargetFolderRelativePath() {
		return targetFolderRelativePath;
	}

	public void setTargetFolderRelativePath(final String newTargetFolderRelativePath) {
		this.targetFolderRelativePath = newTargetFolderRelativePath;
	}

	public long getGenerationTime() {
		return launchingTime;
	}

	public void setGenerationTime(final long newGenerationTime) {
		this.launchingTime = newGenerationTime;
	}

	public String getContainingProjectName() {
		return containingProjectName;
	}

	public void setContainingProjectName(String containingProjectName) {
		this.containingProjectName = containingProjectName;
	}

	/**
	 * Decodes in two steps: the project's path registry maps encodedGeneratedFilePath back to an
	 * encoded absolute path, and decodeAbsolutePath turns that into a plain path for the
	 * LocationCacheMap lookup; containingProjectName must be set first.
	 */
	protected IFile getOutputFile() {
		final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(containingProjectName);
		String path = PathRegistryPhantomProvider.getDefault().decode(project, encodedGeneratedFilePath);
		path = TraceabilityURIUtil.decodeAbsolutePath(path);
		IFile file = LocationCacheMap.getDefault().get(new Path(path));
		return file;
	}

	protected void registerInputOutputMapping(final IFile outputFile) {
		try {
			InputsOutputsPhantomProvider.getDefault().add(inputs, outputFile, new NullProgressMonitor());
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
	}

	protected void registerGeneratorOutputMapping(final IFile outputFile) {
		try {
			GeneratorsOutputsPhantomProvider.getDefault().add(generators, outputFile, new NullProgressMonitor());
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
	}

	protected void registerTargetFolderMapping() {
		// The mapping is skipped without any message when either the launch ID or the target
		// folder is unset.
		if (launchingID != null && targetFolderRelativePath != null) {
			try {
				IContainer container = ResourcesUtil.getContainer(
						ResourcesPlugin.getWorkspace().getRoot(),
						new Path(TraceabilityURIUtil
								.decodeRelativePathFromAbsolutePath(targetFolderRelativePath)));
				TargetFolderPhantomProvider.getDefault().add(launchingID, container,
						new NullProgressMonitor());
			} catch (CoreException e) {
				PhantomPlugin.log(e, true);
			}
		}
	}

	/**
	 * Abstract check of user code against the given atomic phantom file; checkAll and the monitor
	 * are passed straight to the subclass.
	 */
	public abstract void checkUserCode(IFile phantomAtomicFile, boolean checkAll, IProgressMonitor monitor)
			throws CoreException;

}
