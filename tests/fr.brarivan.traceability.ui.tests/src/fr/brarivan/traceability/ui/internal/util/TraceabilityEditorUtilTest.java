package fr.brarivan.traceability.ui.internal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.ui.tests.RecordingResourcesHandler;
import fr.brarivan.traceability.ui.tests.UITestWorkspace;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A generator outside the workspace is opened by the contributed resources handlers, and
 * TraceabilityEditorUtil reports it as opened.
 */
public class TraceabilityEditorUtilTest {

	@Test
	public void generatorOutsideTheWorkspaceOpenedByAHandler() throws Exception {
		UITestWorkspace workspace = UITestWorkspace.create("outsideGenerator"); //$NON-NLS-1$
		File generator = File.createTempFile("outside", ".mtl"); //$NON-NLS-1$ //$NON-NLS-2$
		generator.deleteOnExit();
		Files.write(generator.toPath(), "[template]x[/template]".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		RecordingResourcesHandler.REVEALED.clear();

		String uri = TraceabilityURIUtil.encodeAbsolutePath(generator.getAbsolutePath()) + "::R::1,9"; //$NON-NLS-1$
		assertTrue(TraceabilityEditorUtil.openAndRevealEditor(workspace.project, uri));
		assertEquals(List.of(generator.getName() + "[1,9]"), RecordingResourcesHandler.REVEALED); //$NON-NLS-1$
	}

	@Test
	public void missingPluginGeneratorIsNotReportedAsOpened() throws Exception {
		UITestWorkspace workspace = UITestWorkspace.create("missingPluginGenerator"); //$NON-NLS-1$
		// .txt files have a default editor, but the plug-in holds no such file: nothing opens
		String uri = "platform:/plugin/fr.brarivan.traceability.ui/missing.txt::R::0,1"; //$NON-NLS-1$
		assertFalse(TraceabilityEditorUtil.openAndRevealEditor(workspace.project, uri));
	}
}
