/*
 * Runs FileBuilder directly on single files of a test workspace and checks the problem and
 * user-code markers it leaves. Each test builds and asserts the markers on the file itself. It
 * then marks the file as not generated through NotGeneratedPhantomProvider and builds again to see
 * the markers go. The build helper makes a new provider for every build, so each build reads what
 * the test has committed by then.
 */
package fr.brarivan.traceability.ui.internal.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.brarivan.traceability.phantom.provider.global.NotGeneratedPhantomProvider;
import fr.brarivan.traceability.ui.tests.UITestWorkspace;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * The builder's work on one file, from just behind the licence call of TraceabilityBuilderRunnable.
 */
public class FileBuilderTest {

	private static final String PROBLEM = "fr.brarivan.traceability.ui.problem"; //$NON-NLS-1$

	private static final String USER_CODE = "fr.brarivan.traceability.ui.userCode"; //$NON-NLS-1$

	@Test
	public void generatedFolderFileWithoutPhantomIsAProblemUntilMarked() throws Exception {
		UITestWorkspace workspace = UITestWorkspace.create("builderProblem"); //$NON-NLS-1$
		IFile handWritten = UITestWorkspace.file(workspace.project, "src-gen/B.java", "class B {}"); //$NON-NLS-1$ //$NON-NLS-2$

		build(handWritten);
		// Subtypes are excluded and the depth is zero, so only markers of exactly this type on the
		// file itself count.
		IMarker[] problems = handWritten.findMarkers(PROBLEM, false, IResource.DEPTH_ZERO);
		assertEquals(1, problems.length);
		assertEquals(Integer.valueOf(IMarker.SEVERITY_ERROR), problems[0].getAttribute(IMarker.SEVERITY));
		// the generated file beside it has its phantom: no problem
		build(workspace.generated);
		assertEquals(0, workspace.generated.findMarkers(PROBLEM, false, IResource.DEPTH_ZERO).length);

		NotGeneratedPhantomProvider notGenerated = new NotGeneratedPhantomProvider();
		notGenerated.add(handWritten);
		notGenerated.commit();
		build(handWritten);
		assertEquals(0, handWritten.findMarkers(PROBLEM, false, IResource.DEPTH_ZERO).length);
	}

	@Test
	public void editedGeneratedFileGetsUserCodeUnlessMarked() throws Exception {
		UITestWorkspace workspace = UITestWorkspace.create("builderUserCode"); //$NON-NLS-1$
		build(workspace.generated);
		assertEquals(0, workspace.generated.findMarkers(USER_CODE, false, IResource.DEPTH_ZERO).length);

		String edited = UITestWorkspace.GENERATED_TEXT.replace("int a;", "int a; // mine"); //$NON-NLS-1$ //$NON-NLS-2$
		// Inserting " // mine" after "int a;" is the only change to the generated text, so the
		// user-code marker must cover just those 8 characters.
		workspace.generated.setContents(new ByteArrayInputStream(edited.getBytes(StandardCharsets.UTF_8)), true, false, null);
		build(workspace.generated);
		IMarker[] userCode = workspace.generated.findMarkers(USER_CODE, false, IResource.DEPTH_ZERO);
		assertEquals(1, userCode.length);
		// Both attributes default to -1 when absent, which would make substring throw instead of
		// comparing.
		assertEquals(" // mine", edited.substring(userCode[0].getAttribute(IMarker.CHAR_START, -1), //$NON-NLS-1$
				userCode[0].getAttribute(IMarker.CHAR_END, -1)));

		// a file marked as not generated keeps its user code unreported
		NotGeneratedPhantomProvider notGenerated = new NotGeneratedPhantomProvider();
		notGenerated.add(workspace.generated);
		notGenerated.commit();
		build(workspace.generated);
		assertEquals(0, workspace.generated.findMarkers(USER_CODE, false, IResource.DEPTH_ZERO).length);
	}

	private static void build(IFile file) throws Exception {
		// NullProgressMonitor reports nowhere and is never cancelled here, so each build runs to
		// completion.
		new FileBuilder(file, new NotGeneratedPhantomProvider(), new NullProgressMonitor()).build();
	}
}
