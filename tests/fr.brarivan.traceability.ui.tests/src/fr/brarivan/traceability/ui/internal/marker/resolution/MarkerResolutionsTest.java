/*
 * Exercises the quick fixes the workbench's marker help registry returns for each traceability
 * marker type, checking the classes offered, in order, and their effects. The synchronizer test
 * reports a marker on the generated file from its phantom and follows the two open resolutions
 * into editors on the model and on the template. The problem test edits the generated file and
 * reports the edit as a sync problem. It then runs mark, unmark and reset in turn, asking the
 * registry again after each change, since what is offered depends on the file's marking.
 */
package fr.brarivan.traceability.ui.internal.marker.resolution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.phantom.connector.generation.AbstractGenerationPhantom;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.NotGeneratedPhantomProvider;
import fr.brarivan.traceability.ui.marker.MarkerDescriptor;
import fr.brarivan.traceability.ui.marker.TraceabilityMarkerUtilities;
import fr.brarivan.traceability.ui.tests.UITestWorkspace;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The quick fixes offered per traceability marker type, as the workbench finds them through
 * plugin.xml, and what each one does.
 */
public class MarkerResolutionsTest {

	@AfterEach
	public void closeEditors() {
		// Closing without saving after each test keeps editors opened by one test from being the
		// active editor in the next.
		page().closeAllEditors(false);
	}

	@Test
	public void synchronizerMarkerOpensItsInputAndItsGenerator() throws Exception {
		UITestWorkspace workspace = UITestWorkspace.create("resolutionSynchronizer"); //$NON-NLS-1$
		// The cast requires the generated file's phantom to be a generation phantom; the
		// synchronizer marker is reported from it.
		AbstractGenerationPhantom phantom = (AbstractGenerationPhantom) TraceabilityPhantomProvider.getDefault()
				.getPhantom(workspace.generated);
		TraceabilityMarkerUtilities.reportSynchronizer(new MarkerDescriptor(workspace.generated, "sync", 1, 0, 5), //$NON-NLS-1$
				phantom, false);
		IMarker marker = workspace.generated.findMarkers(TraceabilityMarkerUtilities.TRACEABILITY_SYNCHRONIZER_MARKER_ID,
				false, IResource.DEPTH_ZERO)[0];

		IMarkerResolution[] resolutions = IDE.getMarkerHelpRegistry().getResolutions(marker);
		assertEquals(List.of(OpenInputResolution.class, OpenGeneratorResolution.class), classes(resolutions));

		resolutions[0].run(marker);
		assertEquals(workspace.model, ResourceUtil.getFile(page().getActiveEditor().getEditorInput()));

		resolutions[1].run(marker);
		IEditorPart generatorEditor = page().getActiveEditor();
		assertEquals(workspace.template, ResourceUtil.getFile(generatorEditor.getEditorInput()));
		// the template region that produced the marked text is selected
		ITextSelection selection = (ITextSelection) ((ITextEditor) generatorEditor).getSelectionProvider().getSelection();
		// The expected offset and length are fixed by the template region in the fixture's
		// phantom, not computed here.
		assertEquals(33, selection.getOffset());
		assertEquals(10, selection.getLength());
	}

	@Test
	public void problemMarkersOfferResetThenMarkOrUnmark() throws Exception {
		UITestWorkspace workspace = UITestWorkspace.create("resolutionProblem"); //$NON-NLS-1$
		String edited = UITestWorkspace.GENERATED_TEXT.replace("int a;", "long b;"); //$NON-NLS-1$ //$NON-NLS-2$
		workspace.generated.setContents(new ByteArrayInputStream(edited.getBytes(StandardCharsets.UTF_8)), true, false, null);
		// start is the offset of the replacement, and the reported region runs from start to start
		// + 7, the length of "long b;".
		int start = edited.indexOf("long b;"); //$NON-NLS-1$
		// as a connector reports an edited line: the generated text, then the user's text
		TraceabilityMarkerUtilities.reportSyncProblem(new MarkerDescriptor(workspace.generated, "edited", 2, start,
				start + "long b;".length()), new Region(start, start + 7), "int a;", "long b;", "", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		IMarker problem = workspace.generated.findMarkers(TraceabilityMarkerUtilities.TRACEABILITY_PROBLEM_MARKER_ID,
				false, IResource.DEPTH_ZERO)[0];

		IMarkerResolution[] resolutions = IDE.getMarkerHelpRegistry().getResolutions(problem);
		assertEquals(List.of(ResetLineResolution.class, MarkFileResolution.class), classes(resolutions));
		// Marking adds the file to the not-generated list, which a fresh provider then reads back.
		resolutions[1].run(problem);
		assertTrue(new NotGeneratedPhantomProvider().contains(workspace.generated));

		// Resolutions are fetched again because marking changes the second one from mark to
		// unmark.
		resolutions = IDE.getMarkerHelpRegistry().getResolutions(problem);
		assertEquals(List.of(ResetLineResolution.class, UnmarkFileResolution.class), classes(resolutions));
		resolutions[1].run(problem);
		assertFalse(new NotGeneratedPhantomProvider().contains(workspace.generated));

		// Reset runs last: it writes the generated text back and deletes the marker, after which
		// the marker can no longer be queried.
		resolutions[0].run(problem);
		assertEquals(UITestWorkspace.GENERATED_TEXT, ResourcesUtil.getFileContent(workspace.generated));
		assertFalse(problem.exists());

		// a file without phantom is only offered to be marked; user code markers get no quick fix
		IFile handWritten = UITestWorkspace.file(workspace.project, "src-gen/B.java", "class B {}"); //$NON-NLS-1$ //$NON-NLS-2$
		TraceabilityMarkerUtilities.reportFileProblem(new MarkerDescriptor(handWritten, "not generated", 1)); //$NON-NLS-1$
		IMarker notGenerated = handWritten.findMarkers(TraceabilityMarkerUtilities.TRACEABILITY_PROBLEM_MARKER_ID,
				false, IResource.DEPTH_ZERO)[0];
		assertEquals(List.of(MarkFileResolution.class), classes(IDE.getMarkerHelpRegistry().getResolutions(notGenerated)));
		TraceabilityMarkerUtilities.reportUserCode(new MarkerDescriptor(handWritten, "user code", 1)); //$NON-NLS-1$
		IMarker userCode = handWritten.findMarkers(TraceabilityMarkerUtilities.TRACEABILITY_USER_MARKER_ID, false,
				IResource.DEPTH_ZERO)[0];
		assertFalse(IDE.getMarkerHelpRegistry().hasResolutions(userCode));
	}

	/**
	 * Keeps the resolution classes in the order the registry returned them, so the equality checks
	 * also check the order.
	 */
	private static List<Class<?>> classes(IMarkerResolution[] resolutions) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (IMarkerResolution resolution : resolutions) {
			classes.add(resolution.getClass());
		}
		return classes;
	}

	private static IWorkbenchPage page() {
		// Needs an active workbench window; getActiveWorkbenchWindow returns null when called
		// outside the UI thread.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
}
