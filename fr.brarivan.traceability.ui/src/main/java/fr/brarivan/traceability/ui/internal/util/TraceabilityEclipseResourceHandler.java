package fr.brarivan.traceability.ui.internal.util;

import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.resources.AbstractTraceabilityEclipseResourcesHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.emf.common.ui.viewer.IViewerProvider;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Traceability Resources Handler implementation for the Eclipse
 * IResources.
 * 
 */
public class TraceabilityEclipseResourceHandler extends AbstractTraceabilityEclipseResourcesHandler {
	/**
	 * @see fr.brarivan.traceability.ui.resources.AbstractTraceabilityEclipseResourcesHandler#openAndReveal(org.eclipse.ui.IEditorInput,
	 *      org.eclipse.emf.common.util.URI)
	 */
	@Override
	public boolean openAndReveal(IEditorInput fileEditorInput, URI rootURI) {
		boolean result = false;

		// Only path-based inputs are handled; any other input returns false and opens nothing.
		if (fileEditorInput instanceof IPathEditorInput) {
			IPathEditorInput pathEditorInput = (IPathEditorInput) fileEditorInput;
			result = openAndReveal(pathEditorInput, rootURI);
		}
		return result;
	}

	/**
	 * Open and reveal the given IPathEditor to the given URI.
	 * 
	 * @param fileEditorInput
	 *            the given {@link IFile} {@link IPathEditorInput}
	 * @param rootURI
	 *            the given URI
	 * 
	 * @return <code>true</code> if it was possible the open and reveal given
	 *         {@link IPathEditorInput} to the given URI and
	 *         <code>false</code> otherwise.
	 */
	private boolean openAndReveal(IPathEditorInput fileEditorInput, URI rootURI) {
		boolean result = false;

		IPath modelPath = fileEditorInput.getPath();
		try {
			IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();

			final File file = new File(modelPath.toString());

			URL url = null;
			try {
				// A path string with a protocol, such as "file:/x/m.model", parses as a URL. A
				// plain "/x/m.model" throws MalformedURLException and uses the file URL instead.
				url = new URL(modelPath.toString());
			} catch (MalformedURLException e) {
				// The path is not a URL: use the file URL instead
				url = file.toURI().toURL();
			}

			final String fileName = file.getName();

			IContentDescription contentDescription;
			// The content type is sniffed from both the stream and the file name. The stream is
			// closed on exit, and a read failure is logged below so the method returns false.
			try (InputStream URLInputStream = url.openConnection().getInputStream()) {
				contentDescription = Platform.getContentTypeManager().getDescriptionFor(URLInputStream, fileName, IContentDescription.ALL);
			}

			IEditorDescriptor editorDescriptor = null;
			if (contentDescription != null) {
				editorDescriptor = registry.getDefaultEditor(modelPath.toString(), contentDescription.getContentType());
			} else {
				// Without a content description, the editor is chosen by file name alone.
				editorDescriptor = registry.getDefaultEditor(modelPath.toString());
			}

			IEditorPart editor = null;
			if (editorDescriptor != null) {
				// No descriptor means no editor is opened, and the result stays false.
				editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(fileEditorInput, editorDescriptor.getId());
			}

			// Only an editor with an editing domain can resolve the URI. The result is true only
			// once a goto or a selection has been attempted.
			if (editor instanceof IEditingDomainProvider || ((editor != null) && (editor.getAdapter(IEditingDomainProvider.class) != null))) {
				if (editor instanceof IGotoMarker) {
					TraceabilityEditorUtil.gotoMarker(editor, rootURI);
					result = true;
				} else if (editor instanceof IViewerProvider) {
					TraceabilityEditorUtil.selectInIViewerProvider(editor, rootURI);
					result = true;
				}
			}
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
		} catch (IOException e) {
			TraceabilityUIPlugin.log(e, true);
		}
		return result;
	}

	/**
	 * Opens and reveal the given file to the given URI
	 * 
	 * @param file
	 *            the given file
	 * @param rootURI
	 *            the given URI
	 * @return <code>true</code> if it was possible the open and reveal the given
	 *         file to the given URI and <code>false</code> otherwise.
	 */
	@Override
	public boolean openAndReveal(final IFile file, final URI rootURI) {
		final FileEditorInput editorInput = new FileEditorInput(file);

		final List<IEditorPart> editors = new ArrayList<IEditorPart>();
		// Editors that already have this file loaded take priority; a default editor is opened
		// only when there are none.
		editors.addAll(TraceabilityEditorUtil.findOpenedEditors(file));

		if (editors.isEmpty()) {
			// Open the file in default editor
			IEditorPart defaultEditor = TraceabilityEditorUtil.openDefaultEditor(file, editorInput);
			if (defaultEditor != null) {
				editors.add(defaultEditor);
			}
		}

		// Goto marker for each opened editor
		for (IEditorPart currentEditor : editors) {
			// Editors without an editing domain are left as they are, but they still count toward
			// the returned value.
			if (currentEditor instanceof IEditingDomainProvider || currentEditor.getAdapter(IEditingDomainProvider.class) != null) {
				if (currentEditor instanceof IGotoMarker) {
					TraceabilityEditorUtil.gotoMarker(currentEditor, rootURI);
				} else if (currentEditor instanceof IViewerProvider) {
					TraceabilityEditorUtil.selectInIViewerProvider(currentEditor, rootURI);
				}
			}
		}

		// Only the first editor is brought to the front, and only when it is not already visible.
		if (!editors.isEmpty() && !editors.get(0).getEditorSite().getPage().isPartVisible(editors.get(0))) {
			editors.get(0).getEditorSite().getPage().activate(editors.get(0));
		}

		// True whenever some editor holds the file, even if revealing the target did nothing.
		return !editors.isEmpty();
	}

	@Override
	public boolean openAndReveal(final IFile file, Region region) {
		return super.openAndReveal(file, region);
	}
}
