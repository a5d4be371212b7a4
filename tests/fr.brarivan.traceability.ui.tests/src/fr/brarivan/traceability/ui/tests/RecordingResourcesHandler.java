package fr.brarivan.traceability.ui.tests;

import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.ui.resources.AbstractTraceabilityEclipseResourcesHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IEditorInput;

/**
 * Resources handler of the tests: reveals regions of files outside the workspace by recording
 * them, as a handler of a connector would open them in its own editor.
 */
public class RecordingResourcesHandler extends AbstractTraceabilityEclipseResourcesHandler {

	public static final List<String> REVEALED = new ArrayList<String>();

	@Override
	public boolean openAndReveal(IEditorInput editorInput, Region region) {
		REVEALED.add(editorInput.getName() + region);
		return true;
	}
}
