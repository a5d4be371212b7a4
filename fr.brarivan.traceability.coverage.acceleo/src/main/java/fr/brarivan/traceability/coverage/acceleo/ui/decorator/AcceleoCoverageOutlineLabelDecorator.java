/*
 * Decorates Acceleo syntax nodes, such as those shown in the outline, with their coverage. For
 * each node it finds the active editor, maps the edited file to its compiled output file, and asks
 * the coverage provider for the used ratio, the generated ratio and the count over the node's
 * start and end positions. It then appends these as a suffix and colors the label green, blue or
 * red. The color is chosen on the display thread and handed back through a shared field.
 */
package fr.brarivan.traceability.coverage.acceleo.ui.decorator;

import fr.brarivan.traceability.coverage.acceleo.listener.data.AcceleoCoveragePhantomProvider;

import org.eclipse.acceleo.ide.ui.resources.AcceleoProject;
import org.eclipse.acceleo.parser.cst.CSTNode;
import org.eclipse.acceleo.parser.cst.TypedModel;
import org.eclipse.acceleo.parser.cst.Variable;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class AcceleoCoverageOutlineLabelDecorator implements ILightweightLabelDecorator {

	/**
	 * Set inside the display runnable and read right after syncExec returns, so it holds the color
	 * for the node being decorated.
	 */
	private Color color;

	/**
	 * {@inheritDoc}
	 */
	public void decorate(Object element, IDecoration decoration) {
		// Only EMF objects whose class belongs to the Acceleo packages are considered, and typed
		// models and variables are left undecorated.
		if (element instanceof EObject
				&& element.getClass().getName().startsWith("org.eclipse.acceleo")) {
			if (element instanceof CSTNode && !(element instanceof TypedModel)
					&& !(element instanceof Variable)) {
				CSTNode cstNode = (CSTNode)element;

				IEditorPart activeEditor = null;
				// Each step of the chain can be null, for example when no window is active, so
				// every level is checked before the editor is reached.
				if (PlatformUI.getWorkbench() != null
						&& PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
						&& PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getActivePage() != null) {
					activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage().getActiveEditor();
				}
				// When the active window gives no editor, the other workbench windows are
				// searched.
				if (activeEditor == null) {
					// The first window with an active page and an active editor is used.
					for (IWorkbenchWindow workbenchWindow : PlatformUI.getWorkbench()
							.getWorkbenchWindows()) {
						if (workbenchWindow.getActivePage() != null) {
							activeEditor = workbenchWindow.getActivePage().getActiveEditor();
							if (activeEditor != null) {
								break;
							}
						}
					}
				}
				// A null editor is passed through, and handleAcceleoEditor then leaves the
				// decoration unchanged.
				this.handleAcceleoEditor(activeEditor, cstNode, decoration);
			}
		}
	}

	/**
	 * Adds the coverage ratios and count of the given node as a suffix and
	 * colors it according to its coverage.
	 */
	private void handleAcceleoEditor(final IEditorPart acceleoEditor,
			final CSTNode cstNode, IDecoration decoration) {
		if (acceleoEditor != null && acceleoEditor.getEditorInput() != null) {
			IFile file = (IFile)acceleoEditor.getEditorInput().getAdapter(IFile.class);
			// Inputs that do not adapt to a workspace file get no decoration.
			if (file == null) {
				return;
			}
			IProject project = file.getProject();
			AcceleoProject acceleoProject = new AcceleoProject(project);

			// get the .emtl file to handle
			IPath outputFilePath = acceleoProject.getOutputFilePath(file);
			IFile emtlFile = ResourcesPlugin.getWorkspace().getRoot()
					.getFile(outputFilePath);

			// get related ratios
			final float usedRatio = AcceleoCoveragePhantomProvider.getDefault()
					.getUsedCoverageRatio(emtlFile, cstNode.getStartPosition(),
							cstNode.getEndPosition());
			final float generatedRatio = AcceleoCoveragePhantomProvider.getDefault()
					.getGeneratedCoverageRatio(emtlFile, cstNode.getStartPosition(),
							cstNode.getEndPosition());
			// The count is a boxed Long, so if the provider returns null it is appended as the
			// text null.
			final Long count = AcceleoCoveragePhantomProvider.getDefault().getCount(
					emtlFile, cstNode.getStartPosition(), cstNode.getEndPosition());

			final Display display = Display.getDefault();
			// syncExec blocks until the runnable has run on the display thread, so the color field
			// is set before it is read below.
			display.syncExec(new Runnable() {

				public void run() {
					// Used wins over generated: 0.4 used and 1.0 generated give dark green, 0 used
					// and 0.3 generated give dark blue, and both at zero give dark red.
					if (usedRatio > 0) {
						// green
						color = display.getSystemColor(SWT.COLOR_DARK_GREEN);
					} else if (generatedRatio > 0) {
						// blue
						color = display.getSystemColor(SWT.COLOR_DARK_BLUE);
					} else {
						// red
						color = display.getSystemColor(SWT.COLOR_DARK_RED);
					}
				}

			});
			// Example: used 0.5, generated 1 and count 3 give the suffix " [used: 0.50, generated:
			// 1.00, count: 3]", with the decimal separator taken from the default locale.
			StringBuilder msg = new StringBuilder().append(" [used: ").append(
					String.format("%.2f", Float.valueOf(usedRatio))).append(
					", generated: ").append(String.format("%.2f", Float.valueOf(generatedRatio)))
					.append(", count: ").append(count).append("]");
			decoration.addSuffix(msg.toString());
			decoration.setForegroundColor(color);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isLabelProperty(Object element, String property) {
		// No property change ever requires the label to be refreshed through this decorator.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeListener(ILabelProviderListener listener) {
	}

}
