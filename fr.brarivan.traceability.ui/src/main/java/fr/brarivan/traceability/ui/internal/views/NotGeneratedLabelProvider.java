/*
 * Labels workspace elements with the workbench's standard text, image and decorations, and in
 * getStyledText adds styled suffixes for accessible files. A file whose traceability phantom is a
 * generation phantom gets a dark gray share of generated content. A file contained in the
 * not-generated phantom provider gets a dark green marked tag, and one file can carry both
 * suffixes.
 */
package fr.brarivan.traceability.ui.internal.views;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.phantom.connector.AbstractTraceabilityPhantom;
import fr.brarivan.traceability.phantom.connector.generation.AbstractGenerationPhantom;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.NotGeneratedPhantomProvider;
import fr.brarivan.traceability.ui.SynchronizedFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * This class handles the default workbench label provider, while also naming
 * 'marked' resources to differentiate them from non generated resources.
 */
public class NotGeneratedLabelProvider extends DecoratingLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	/**
	 * One provider is created per label provider and is queried for every accessible file label.
	 */
	private NotGeneratedPhantomProvider notGeneratedPhantomProvider = new NotGeneratedPhantomProvider();

	public NotGeneratedLabelProvider() {
		super(new WorkbenchLabelProvider(), PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator());
	}
	/**
	 * {@inheritDoc}
	 */
	public StyledString getStyledText(Object element) {
		String text = getText(element);
		StyledString styledString = new StyledString(text);
		if (element instanceof IFile && ((IFile)element).isAccessible()) {
			IFile file = (IFile)element;
			AbstractTraceabilityPhantom phantom = TraceabilityPhantomProvider.getDefault().getPhantom(file);
			if (phantom instanceof AbstractGenerationPhantom) {
				// The file content is read into a new Document on every call, so the percentage is
				// computed from the content at the time the label is requested.
				IDocument document = new Document(ResourcesUtil.getFileContent(file).toString());
				SynchronizedFile synchronizedFile = new SynchronizedFile(file, document, (AbstractGenerationPhantom)phantom);
				// The suffix shows the complement of the modification ratio: a ratio of 30 gives "
				// [generated=70%]", and a ratio of 0 gives 100%.
				styledString.append(" [generated="
						+ (100 - synchronizedFile.getModificationRatio()) + "%]", new Styler() {
					public void applyStyles(TextStyle textStyle) {
						textStyle.foreground = Display.getCurrent().getSystemColor(
								SWT.COLOR_DARK_GRAY);
					}
				});
			}
			// This is checked independently of the generation suffix, so a marked generated file
			// shows both tags, with generated first.
			if (notGeneratedPhantomProvider.contains(file)) {
				styledString.append(" [marked]", new Styler() {
					public void applyStyles(TextStyle textStyle) {
						textStyle.foreground = Display.getCurrent().getSystemColor(
								SWT.COLOR_DARK_GREEN);
					}
				});
			}
		}
		return styledString;
	}
}
