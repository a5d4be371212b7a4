package fr.brarivan.traceability.ui.internal.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.brarivan.traceability.phantom.provider.global.NotGeneratedPhantomProvider;
import fr.brarivan.traceability.ui.tests.UITestWorkspace;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The property tester of plugin.xml, evaluated as a visibleWhen/enabledWhen expression on the
 * active part (here an editor, whose input is its selection).
 */
public class ActiveSelectionPropertyTesterTest {

	@AfterEach
	public void closeEditors() {
		page().closeAllEditors(false);
	}

	@Test
	public void fourPropertiesOfTheActivePartSelection() throws Exception {
		UITestWorkspace workspace = UITestWorkspace.create("tester"); //$NON-NLS-1$
		IFile handWritten = UITestWorkspace.file(workspace.project, "src-gen/B.java", "class B {}"); //$NON-NLS-1$ //$NON-NLS-2$
		IEditorPart generated = IDE.openEditor(page(), workspace.generated, "org.eclipse.ui.DefaultTextEditor"); //$NON-NLS-1$
		IEditorPart written = IDE.openEditor(page(), handWritten, "org.eclipse.ui.DefaultTextEditor"); //$NON-NLS-1$

		assertEquals(EvaluationResult.TRUE, test(generated, "partSelectionAdaptsTo", "IFile")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(EvaluationResult.FALSE, test(generated, "partSelectionAdaptsTo", "IProject")); //$NON-NLS-1$ //$NON-NLS-2$

		// the generated file has its phantom and no problem: regenerated, not marked
		assertEquals(EvaluationResult.TRUE, test(generated, "partSelectionCanBeRegenerated", null)); //$NON-NLS-1$
		assertEquals(EvaluationResult.FALSE, test(generated, "partSelectionCanBeMarked", null)); //$NON-NLS-1$
		// a file in the generated folder without phantom can be marked, not regenerated
		assertEquals(EvaluationResult.TRUE, test(written, "partSelectionCanBeMarked", null)); //$NON-NLS-1$
		assertEquals(EvaluationResult.FALSE, test(written, "partSelectionCanBeRegenerated", null)); //$NON-NLS-1$
		assertEquals(EvaluationResult.FALSE, test(written, "partSelectionIsMarked", null)); //$NON-NLS-1$

		NotGeneratedPhantomProvider notGenerated = new NotGeneratedPhantomProvider();
		notGenerated.add(handWritten);
		notGenerated.commit();
		assertEquals(EvaluationResult.TRUE, test(written, "partSelectionIsMarked", null)); //$NON-NLS-1$
		assertEquals(EvaluationResult.FALSE, test(written, "partSelectionCanBeMarked", null)); //$NON-NLS-1$
	}

	/**
	 * Evaluates &lt;and&gt;&lt;with variable="activePart"&gt;&lt;test property="fr.brarivan.traceability.ui.…"/&gt;.
	 */
	private static EvaluationResult test(IEditorPart part, String property, String value) throws Exception {
		String valueAttribute = value == null ? "" : " value=\"" + value + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String xml = "<and><with variable=\"activePart\"><test property=\"fr.brarivan.traceability.ui." //$NON-NLS-1$
				+ property + "\"" + valueAttribute + " forcePluginActivation=\"true\"/></with></and>"; //$NON-NLS-1$ //$NON-NLS-2$
		org.w3c.dom.Element element = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement();
		Expression expression = ExpressionConverter.getDefault().perform(element);
		EvaluationContext context = new EvaluationContext(null, part);
		context.addVariable("activePart", part); //$NON-NLS-1$
		return expression.evaluate(context);
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
}
