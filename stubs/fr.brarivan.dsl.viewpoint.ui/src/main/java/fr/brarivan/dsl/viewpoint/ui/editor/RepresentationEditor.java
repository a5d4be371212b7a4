package fr.brarivan.dsl.designer.ui.internal;

import fr.brarivan.dsl.viewpoint.DRepresentation;
import fr.brarivan.dsl.viewpoint.ui.business.api.dialect.DialectEditor;
import fr.brarivan.dsl.viewpoint.ui.business.api.dialect.DialectEditorDialogFactory;
import fr.brarivan.dsl.viewpoint.ui.business.api.session.SessionEditorInput;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;

/** An editor of the representation its session editor input names. */
public class TestRepresentationEditor extends EditorPart implements DialectEditor {

	private Label label;

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	public DRepresentation getRepresentation() {
		final SessionEditorInput input = (SessionEditorInput) getEditorInput();
		return (DRepresentation) input.getSession().getTransactionalEditingDomain().getResourceSet()
				.getEObject(input.getURI(), true);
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
