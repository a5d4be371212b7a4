package fr.brarivan.traceability.ui.internal.marker.resolution;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.marker.TraceabilityMarkerUtilities;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Puts the generated text back in place of the user's text marked by a synchronization problem.
 */
public class ResetLineResolution extends AbstractTraceabilityResolution {

	/**
	 * Constructor.
	 */
	public ResetLineResolution() {
		super("ResetLineResolution"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	public void run(IMarker marker) {
		if (!(marker.getResource() instanceof IFile)) {
			return;
		}
		IFile file = (IFile)marker.getResource();
		// The marker spans the user's text in the file (trimmed); its "initialText" attribute is
		// the generated text (see DifferenceMarker and reportSyncProblem).
		int start = marker.getAttribute(IMarker.CHAR_START, -1);
		int end = marker.getAttribute(IMarker.CHAR_END, -1);
		String generatedText = marker.getAttribute(TraceabilityMarkerUtilities.MARKER_ATTRIBUTE_INITIAL_TEXT, ""); //$NON-NLS-1$
		String content = ResourcesUtil.getFileContent(file);
		if (content == null || start < 0 || end < start || end > content.length()) {
			return;
		}
		String newContent = content.substring(0, start) + generatedText.trim() + content.substring(end);
		try {
			file.setContents(new ByteArrayInputStream(newContent.getBytes(file.getCharset())), IResource.KEEP_HISTORY,
					new NullProgressMonitor());
			marker.delete();
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
		} catch (java.io.UnsupportedEncodingException e) {
			TraceabilityUIPlugin.log(e, true);
		}
	}
}
