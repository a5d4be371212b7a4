// Stand-in for the modelling platform's representation editors (host program, not published): a
// plain editor of the representation its session editor input names, showing the representation's
// name; diagrams have their own editor (the diagram UI stand-in's).
package fr.brarivan.dsl.viewpoint.ui.editor;

import fr.brarivan.dsl.viewpoint.DRepresentation;
import fr.brarivan.dsl.viewpoint.ui.business.api.dialect.DialectEditor;
import fr.brarivan.dsl.viewpoint.ui.business.api.dialect.DialectEditorDialogFactory;
import fr.brarivan.dsl.viewpoint.ui.business.api.session.SessionEditorInput;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;

/** An editor of the representation its session editor input names. */
public class RepresentationEditor extends EditorPart implements DialectEditor {

	public static final String ID = "fr.brarivan.dsl.viewpoint.ui.editor"; //$NON-NLS-1$

	private Label label;

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	public DRepresentation getRepresentation() {
		EObject element = elementOf(getEditorInput());
		return element instanceof DRepresentation ? (DRepresentation) element : null;
	}

	/** The element a session editor input names, in its session; null for another input. */
	public static EObject elementOf(IEditorInput editorInput) {
		if (!(editorInput instanceof SessionEditorInput)) {
			return null;
		}
		final SessionEditorInput input = (SessionEditorInput) editorInput;
		return input.getSession().getTransactionalEditingDomain().getResourceSet().getEObject(input.getURI(), true);
	}

	public DialectEditorDialogFactory getDialogFactory() {
		return new DialectEditorDialogFactory();
	}

	@Override
	public void createPartControl(Composite parent) {
		label = new Label(parent, SWT.NONE);
		label.setText(getPartName());
	}

	@Override
	public void setFocus() {
		label.setFocus();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
