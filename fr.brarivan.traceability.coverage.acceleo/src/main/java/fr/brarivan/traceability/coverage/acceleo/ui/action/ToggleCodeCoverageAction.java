/*
 * Toggles coverage markers on the Acceleo generator that is open in the active editor. If any
 * generated, used or unused coverage marker already exists on the file, the decorator is switched
 * off and every marker of those three kinds is deleted. Otherwise the decorator is switched on,
 * the provider cache is cleared, and the regions recorded for the compiled output file are turned
 * into markers. setActiveEditor must be called before run, because run reads the stored editor
 * without a null check.
 */
package fr.brarivan.traceability.coverage.acceleo.ui.action;

import fr.brarivan.traceability.coverage.acceleo.AcceleoCoverage;
import fr.brarivan.traceability.coverage.acceleo.listener.Region;
import fr.brarivan.traceability.coverage.acceleo.listener.data.AcceleoCoveragePhantomProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.acceleo.ide.ui.resources.AcceleoProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Toggle showing the regions that have been used, generated or unsused by the
 * current Acceleo Generator.
 */
public class ToggleCodeCoverageAction implements IEditorActionDelegate {

	/**
	 * Id of the label decorator that this action switches on and off together with the markers.
	 */
	private static final String DECORATOR_ID = "fr.brarivan.traceability.coverage.acceleo.decorator";

	/**
	 * Currently active Acceleo editor.
	 */
	private IEditorPart acceleoEditor;

	/**
	 * The given generator.
	 */
	private IFile generator;

	/**
	 * The list of the currently active markers list.
	 */
	private List<IMarker> activeMarkers;

	/**
	 * Is the action currently active ?.
	 */
	private boolean isActive;

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public void run(IAction action) {
		try {
			// The generator is taken from the editor input; an input that is not a file, or a file
			// that is not accessible, skips all marker work, but the active flag is still flipped
			// below.
			generator = (IFile)acceleoEditor.getEditorInput().getAdapter(IFile.class);
			if (generator != null && generator.isAccessible()) {
				activeMarkers = new ArrayList<IMarker>();
				// check if related makers exist
				IMarker[] generatedMarkers = generator.findMarkers(AcceleoCoverageMarkerUtils.GENERATED_ELEMENT_MARKED_ID,
						true, IResource.DEPTH_INFINITE);
				IMarker[] unusedMarkers = generator.findMarkers(AcceleoCoverageMarkerUtils.UNUSED_ELEMENT_MARKED_ID,
						true, IResource.DEPTH_INFINITE);
				IMarker[] usedMarkers = generator.findMarkers(AcceleoCoverageMarkerUtils.USED_ELEMENT_MARKED_ID,
						true, IResource.DEPTH_INFINITE);
				// Any existing coverage marker means coverage is currently shown, so this run
				// hides it; with zero markers, this run shows it.
				if (generatedMarkers.length + unusedMarkers.length + usedMarkers.length > 0) {
					PlatformUI.getWorkbench().getDecoratorManager()
							.setEnabled(DECORATOR_ID, false);

					// delete them
					for (IMarker marker : usedMarkers) {
						marker.delete();
					}
					for (IMarker marker : unusedMarkers) {
						marker.delete();
					}
					for (IMarker marker : generatedMarkers) {
						marker.delete();
					}
				} else {
					PlatformUI.getWorkbench().getDecoratorManager()
							.setEnabled(DECORATOR_ID, true);

					// The cache is cleared first so that the regions read below come from the
					// provider and not from an earlier toggle.
					AcceleoCoveragePhantomProvider.getDefault().clearCache();
					IProject project = generator.getProject();
					AcceleoProject acceleoProject = new AcceleoProject(project);
					// Regions are recorded against the generator's compiled output file, not the
					// source file, so the output path is resolved through the Acceleo project.
					IPath outputFilePath = acceleoProject.getOutputFilePath(generator);
					IFile emtlFile = ResourcesPlugin.getWorkspace().getRoot().getFile(outputFilePath);

					// fetch required data from the datastore
					Collection<Region> generatedRegions = AcceleoCoveragePhantomProvider
							.getDefault().getGeneratedRegions(emtlFile);
					for (Region region : generatedRegions) {
						// markFile returns the marker list, and that list replaces activeMarkers
						// so markers from every call build up.
						activeMarkers = AcceleoCoverageMarkerUtils.markFile(generator,
								AcceleoCoverageMarkerUtils.GENERATED_ELEMENT_MARKED_ID,
								activeMarkers, region.getStart(), region.getEnd());
					}
					Collection<Region> usedRegions = AcceleoCoveragePhantomProvider
							.getDefault().getUsedRegions(emtlFile);
					for (Region region : usedRegions) {
						// Generated takes precedence over used, and used over unused: a region
						// that is both generated and used gets only the generated marker, and an
						// unused region already in either set gets none.
						if (!generatedRegions.contains(region)) {
							activeMarkers = AcceleoCoverageMarkerUtils.markFile(generator,
									AcceleoCoverageMarkerUtils.USED_ELEMENT_MARKED_ID, activeMarkers,
									region.getStart(), region.getEnd());
						}
					}
					Collection<Region> unusedRegions = AcceleoCoveragePhantomProvider
							.getDefault().getUnusedRegions(emtlFile);
					for (Region region : unusedRegions) {
						if (!generatedRegions.contains(region)
								&& !usedRegions.contains(region)) {
							activeMarkers = AcceleoCoverageMarkerUtils.markFile(generator,
									AcceleoCoverageMarkerUtils.UNUSED_ELEMENT_MARKED_ID,
									activeMarkers, region.getStart(), region.getEnd());
						}
					}
				}
			}
		} catch (CoreException e) {
			// A failure to find, delete or create markers is logged, and markers already deleted
			// or created before the failure stay that way.
			AcceleoCoverage.log(e, true);
		}

		// The flag flips on every call, including calls that did nothing or failed.
		isActive = !isActive;
	}

	/**
	 * {@inheritDoc}
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// The workbench calls this when the editor changes, and run uses the editor stored here.
		acceleoEditor = targetEditor;
	}

}
