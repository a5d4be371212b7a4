package fr.brarivan.traceability.ui.internal.actions.quickfix;

import fr.brarivan.traceability.ui.TraceabilityUIMessages;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolution2;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerUtilities;

/**
 * Action delegate for the actions added to the ruler context menu. Populates the submenu with
 * quick fix resolutions.
 */
public class RulerTraceabilityActionDelegate extends AbstractRulerActionDelegate {

	/** Submenu name. */
	private static final String TRACEABILITY_FIX_SUBMENU_NAME = TraceabilityUIMessages
			.getString("TraceabilityRulerAction");

	/** Submenu id. */
	private static final String TRACEABILITY_FIX_SUBMENU_ID = "traceability.submenu.id"; //$NON-NLS-1$

	/** The vertical ruler information for this action delegate. */
	private IVerticalRulerInfo rulerInfo;

	/** The current editor. */
	private IEditorPart targetEditor;

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.texteditor.AbstractRulerActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction,
	 *      org.eclipse.ui.IEditorPart)
	 */
	@Override
	public void setActiveEditor(IAction callerAction, IEditorPart editor) {
		// Kept so findMarkerForRuler can reach the edited file. It is read there without a null
		// check, so the menu must only open after an editor has been set.
		super.setActiveEditor(callerAction, editor);
		targetEditor = editor;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Returns null as we are not otherwise contributing to a specific ruler action.
	 * </p>
	 * 
	 * @see org.eclipse.ui.texteditor.AbstractRulerActionDelegate#createAction(org.eclipse.ui.texteditor.ITextEditor,
	 *      org.eclipse.jface.text.source.IVerticalRulerInfo)
	 */
	@Override
	protected IAction createAction(ITextEditor editor, IVerticalRulerInfo info) {
		// Save the ruler info for later
		rulerInfo = info;
		// No ruler action is contributed. This override only captures the ruler info that
		// findMarkerForRuler reads when the menu opens.
		return null;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.texteditor.AbstractRulerActionDelegate#menuAboutToShow(org.eclipse.jface.action.IMenuManager)
	 */
	@Override
	public void menuAboutToShow(IMenuManager manager) {
		// The superclass entries come first, and the traceability submenu is appended after them.
		super.menuAboutToShow(manager);
		// Do not contribute the submenu twice.
		if (manager.find(TRACEABILITY_FIX_SUBMENU_ID) != null) {
			return;
		}

		// Add the Traceability submenu
		manager.add(new Separator());
		// The submenu is added even when no marker matches, so it can appear with no entries.
		MenuManager submenu = new MenuManager(TRACEABILITY_FIX_SUBMENU_NAME, TRACEABILITY_FIX_SUBMENU_ID);
		manager.add(submenu);

		// Retrieve the quick fixes of the marker pointed by the ruler.
		final IMarker marker = findMarkerForRuler();
		if (marker != null) {
			// Add the resolution actions to the submenu.
			IMarkerResolution[] resolutions = IDE.getMarkerHelpRegistry().getResolutions(marker);
			// Each resolution becomes one entry, labelled with the resolution's own label and
			// bound to this marker.
			for (IMarkerResolution resolution : resolutions) {
				submenu.add(new ResolutionAction(resolution.getLabel(), resolution, marker));
			}
		}
	}

	/**
	 * Retrieves the marker for the given ruler in the given editor.
	 * 
	 * @return The gotten marker.
	 */
	private IMarker findMarkerForRuler() {
		IMarker tempMarker = null;
		// Gets the file edited by the editor.
		IFile file = (IFile) targetEditor.getEditorInput().getAdapter(IFile.class);
		if (file != null && file.isAccessible()) {
			try {
				// Search the markers that are on this line.
				final int rulerLine = rulerInfo.getLineOfLastMouseButtonActivity();
				// PROBLEM markers and their subtypes are searched, and the traceability types are
				// filtered below.
				for (IMarker element : file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ONE)) {
					int markerLine = MarkerUtilities.getLineNumber(element);
					if (markerLine == rulerLine + 1 && checkMarkerType(element)) {
						tempMarker = element;
						// Only the first matching marker on the line is used, so other markers on
						// that line get no fixes listed.
						break;
					}
				}
			} catch (CoreException e) {
				// A failing marker lookup is logged and yields null, so the submenu stays empty.
				TraceabilityUIPlugin.log(e, true);
			}
		}
		return tempMarker;
	}

	/**
	 * Check that the marker is of Traceability type or not.
	 * 
	 * @param marker
	 *            The marker to check.
	 * @return true if the marker is a Traceability marker, false otherwise.
	 * @throws CoreException
	 *             thrown by getType()
	 */
	private boolean checkMarkerType(IMarker marker) throws CoreException {
		// Both the active and the ignored traceability problem types accept fixes from this menu.
		return ("fr.brarivan.traceability.ui.problem".equals(marker.getType()) //$NON-NLS-1$
				|| "fr.brarivan.traceability.ui.ignoredproblem".equals(marker.getType())); //$NON-NLS-1$
	}

	/**
	 * An action for a marker resolution.
	 */
	private class ResolutionAction extends Action {

		/** The marker resolution. */
		private final IMarkerResolution resolution;

		/** The marker. */
		private final IMarker marker;

		/**
		 * Constructor.
		 * 
		 * @param label
		 *            Label.
		 * @param resolution
		 *            A marker resolution to use in the creation of the Action.
		 * @param marker
		 *            A marker to use in the creation of the Action.
		 */
		public ResolutionAction(String label, IMarkerResolution resolution, IMarker marker) {
			super(label);
			this.resolution = resolution;
			this.marker = marker;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			resolution.run(marker);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see org.eclipse.jface.action.Action#getImageDescriptor()
		 */
		@Override
		public ImageDescriptor getImageDescriptor() {
			// Only IMarkerResolution2 carries an image. Other resolutions, or one without an
			// image, fall back to the Action's own descriptor.
			if (resolution instanceof IMarkerResolution2 && ((IMarkerResolution2) resolution).getImage() != null) {
				return ImageDescriptor.createFromImage(((IMarkerResolution2) resolution).getImage());
			}
			return super.getImageDescriptor();
		}
	}
}
