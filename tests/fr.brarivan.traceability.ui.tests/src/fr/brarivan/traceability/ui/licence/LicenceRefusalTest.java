/*
 * Tests the plug-in and its actions under a refused licence. The first test restarts the UI bundle
 * with standard error redirected to a buffer, to read the refusal that the plug-in logs to the
 * console. The second builds a workspace with a problem marker on a hand-written file and a
 * Generated Files view showing the template. It then runs each action delegate and checks that
 * editors, previews, marks, view input and markers stay as they were. run() drives each delegate
 * through init, selectionChanged, enabling, run and dispose on a throwaway Action.
 */
package fr.brarivan.traceability.ui.licence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.traceability.core.internal.TraceabilityCommon;
import fr.brarivan.traceability.phantom.provider.global.NotGeneratedPhantomProvider;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.internal.actions.MarkFileAction;
import fr.brarivan.traceability.ui.internal.actions.OpenGeneratorAction;
import fr.brarivan.traceability.ui.internal.actions.OpenInputAction;
import fr.brarivan.traceability.ui.internal.actions.PreviewAction;
import fr.brarivan.traceability.ui.internal.builder.TraceabilityBuilderRunnable;
import fr.brarivan.traceability.ui.internal.toggle.TraceabilityToggle;
import fr.brarivan.traceability.ui.internal.views.generatedfiles.GeneratedFilesView;
import fr.brarivan.traceability.ui.marker.MarkerDescriptor;
import fr.brarivan.traceability.ui.marker.TraceabilityMarkerUtilities;
import fr.brarivan.traceability.ui.tests.RecordingLauncher;
import fr.brarivan.traceability.ui.tests.UITestWorkspace;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The licence stand-in always refuses: the plug-in starts with traceability disabled, and every
 * action stops at its licence call without changing anything.
 */
public class LicenceRefusalTest {

	@Test
	public void startingThePluginWithTheRefusedLicenceDisablesTraceability() throws Exception {
		// The bundle that loaded the plug-in class, restarted below so its start runs again.
		Bundle bundle = FrameworkUtil.getBundle(TraceabilityUIPlugin.class);
		PrintStream console = System.err;
		ByteArrayOutputStream logged = new ByteArrayOutputStream();
		// Auto-flush, so the logged message is in the buffer when it is read.
		System.setErr(new PrintStream(logged, true));
		try {
			bundle.stop();
			bundle.start();
		} finally {
			// Restored in finally, so a failing restart does not leave standard error redirected.
			System.setErr(console);
		}
		// The bundle still becomes active; only traceability is turned off.
		assertEquals(Bundle.ACTIVE, bundle.getState());
		// the plug-in instance stays unset, so its log falls back to the console
		assertNull(TraceabilityUIPlugin.getDefault());
		assertTrue(logged.toString().contains("Licence refused"), logged.toString()); //$NON-NLS-1$
		assertFalse(TraceabilityCommon.isTraceabilityActivityEnabled());
	}

	@Test
	public void everyActionStopsAtTheRefusalAndChangesNothing() throws Exception {
		UITestWorkspace workspace = UITestWorkspace.create("refused"); //$NON-NLS-1$
		IFile handWritten = UITestWorkspace.file(workspace.project, "src-gen/B.java", "class B {}"); //$NON-NLS-1$ //$NON-NLS-2$
		// The one marker that the builder runnables below must neither remove nor duplicate.
		TraceabilityMarkerUtilities.reportFileProblem(new MarkerDescriptor(handWritten, "problem", 1)); //$NON-NLS-1$
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		// With no editor open, the zero count after the open actions shows that neither of them
		// opened one.
		page.closeAllEditors(false);
		GeneratedFilesView generatedFilesView = (GeneratedFilesView) page.showView(GeneratedFilesView.GENERATED_FILES_VIEW_ID);
		// The input the toggle must leave in place, checked with assertSame further on.
		generatedFilesView.setInput(workspace.template);
		// PREVIEWS is static and shared between tests, so it is emptied before the preview action
		// runs.
		RecordingLauncher.PREVIEWS.clear();

		// open input / open generator of the generated file: no editor opens
		run(new OpenInputAction(), window, workspace.generated);
		run(new OpenGeneratorAction(), window, workspace.generated);
		assertEquals(0, page.getEditorReferences().length);
		// preview: no launcher is asked
		run(new PreviewAction(), window, workspace.generated);
		assertEquals(List.of(), RecordingLauncher.PREVIEWS);
		// mark file: the file is not marked
		run(new MarkFileAction(), window, handWritten);
		// A fresh provider instance reads the committed marks, so an uncommitted mark would not
		// count either.
		assertFalse(new NotGeneratedPhantomProvider().contains(handWritten));
		// traceability toggle: the views keep their input
		run(new TraceabilityToggle(), window, workspace.generated);
		assertSame(workspace.template, generatedFilesView.getCommonViewer().getInput());
		// builder runnable: no marker removed, none added
		new TraceabilityBuilderRunnable(List.of(handWritten), TraceabilityBuilderRunnable.DELETE_MARKERS)
				.run(new NullProgressMonitor());
		new TraceabilityBuilderRunnable(List.of(workspace.generated), TraceabilityBuilderRunnable.BUILD)
				.run(new NullProgressMonitor());
		assertEquals(1, handWritten.findMarkers(TraceabilityMarkerUtilities.TRACEABILITY_PROBLEM_MARKER_ID, false,
				IResource.DEPTH_ZERO).length);
		// A null type with subtypes included counts markers of every type, so BUILD added none at
		// all.
		assertEquals(0, workspace.generated.findMarkers(null, true, IResource.DEPTH_ZERO).length);
		page.hideView(generatedFilesView);
	}

	private static void run(IWorkbenchWindowActionDelegate delegate, IWorkbenchWindow window, IFile selected) {
		// Action is abstract, hence the empty anonymous subclass.
		IAction action = new Action() {
		};
		delegate.init(window);
		delegate.selectionChanged(action, new StructuredSelection(selected));
		// Enabled after selectionChanged, so run is reached with an enabled action whatever the
		// delegate decided from the selection.
		action.setEnabled(true);
		delegate.run(action);
		delegate.dispose();
	}
}
