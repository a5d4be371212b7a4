package fr.brarivan.traceability.ui.internal.util;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.marker.TraceabilityMarkerUtilities;
import fr.brarivan.traceability.ui.resources.AbstractTraceabilityEclipseResourcesHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.emf.common.ui.viewer.IViewerProvider;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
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
					gotoMarker(editor, rootURI);
					result = true;
				} else if (editor instanceof IViewerProvider) {
					selectInIViewerProvider(editor, rootURI);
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
		editors.addAll(findOpenedEditors(file));

		if (editors.isEmpty()) {
			// Open the file in default editor
			IEditorPart defaultEditor = openDefaultEditor(file, editorInput);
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
					gotoMarker(currentEditor, rootURI);
				} else if (currentEditor instanceof IViewerProvider) {
					selectInIViewerProvider(currentEditor, rootURI);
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

	/**
	 * Find all opened editors for the given {@link IFile} file.
	 * 
	 * @param file
	 *            the given {@link IFile} file
	 * @return a {@link List} of all opened editors for the given {@link IFile}
	 *         file.
	 */
	private static List<IEditorPart> findOpenedEditors(final IFile file) {
		final List<IEditorPart> editors = new ArrayList<IEditorPart>();
		for (final IEditorReference ref : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences()) {
			// Test on an already opened editor
			final IEditorPart part = ref.getEditor(true);
			IEditingDomainProvider domainProvider = null;

			if (part instanceof IEditingDomainProvider) {
				domainProvider = (IEditingDomainProvider) part;
			} else if (part != null) {
				domainProvider = (IEditingDomainProvider) part.getAdapter(IEditingDomainProvider.class);
			}

			if (domainProvider != null) {
				final ResourceSet rs = domainProvider.getEditingDomain().getResourceSet();
				// The URI is the platform resource URI of the workspace full path, for example
				// "platform:/resource/proj/a.model". Passing false
				// means the lookup never loads the file; it only checks what is already in the
				// resource set.
				final Resource resource = rs.getResource(URI.createPlatformResourceURI(file.getFullPath().toString(), true), false);
				if (resource != null) {
					editors.add(part);
				}
			}
		}
		return editors;
	}

	/**
	 * Open the default Editor for the given {@link IFile} under the given
	 * editorInput.
	 * 
	 * @param file
	 *            the given {@link IFile}
	 * @param editorInput
	 *            the editorInput
	 * @return the default Editor for the given {@link IFile} or
	 *         <code>null</code> otherwise.
	 */
	private static IEditorPart openDefaultEditor(final IFile file, final FileEditorInput editorInput) {
		IEditorPart editor = null;
		final IEditorDescriptor editorDescriptor = findDefaultEditor(file);

		try {
			if (editorDescriptor != null) {
				editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(editorInput, editorDescriptor.getId());
			} else {
				// When no descriptor is found, the plain text editor is used so that the file
				// still opens.
				editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(editorInput, "org.eclipse.ui.DefaultTextEditor");
			}
		} catch (final CoreException e) {
			TraceabilityUIPlugin.log(e, true);
		}
		return editor;
	}

	/**
	 * Find the default editor for the given {@link IFile} file.
	 * 
	 * @param file
	 *            the given {@link IFile} file
	 * @return the default editor for the given {@link IFile} file.
	 */
	private static IEditorDescriptor findDefaultEditor(final IFile file) {
		IEditorDescriptor editorDescriptor = null;
		final IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();
		try {
			// Reading the content description can fail; in that case, and when the content type
			// yields no editor, the lookup falls back to the file name.
			final IContentDescription contentDescription = file.getContentDescription();
			if (contentDescription != null) {
				final IContentType contentType = contentDescription.getContentType();
				editorDescriptor = registry.getDefaultEditor(file.getFullPath().toString(), contentType);
			}
			if (editorDescriptor == null) {
				editorDescriptor = registry.getDefaultEditor(file.getFullPath().toString());
			}
		} catch (final CoreException e) {
			editorDescriptor = registry.getDefaultEditor(file.getFullPath().toString());
		}
		return editorDescriptor;
	}

	/**
	 * Goto the marker for the given URI and editor.
	 * 
	 * @param editor
	 *            the given editor
	 * @param targetURI
	 *            the given URI
	 */
	private static void gotoMarker(final IEditorPart editor, final URI targetURI) {
		IEditingDomainProvider domainProvider;
		if (editor instanceof IEditingDomainProvider) {
			domainProvider = (IEditingDomainProvider) editor;
		} else {
			domainProvider = (IEditingDomainProvider) editor.getAdapter(IEditingDomainProvider.class);
		}
		final EditingDomain domain = domainProvider.getEditingDomain();
		// Passing false means the target is found only if its resource is already loaded;
		// otherwise the method does nothing.
		final EObject target = domain.getResourceSet().getEObject(targetURI, false);
		if (target == null) {
			return;
		}

		try {
			IMarker marker = null;
			// A GMF marker is built only for a GMF diagram editor that reaches its editing domain
			// through an adapter rather than by implementing the interface.
			if (!(editor instanceof IEditingDomainProvider) && GMFEditorUtil.isGMFEditor(editor)) {
				final IResource targetResource = ResourcesUtil.findIFile(target.eResource());
				marker = GMFEditorUtil.createGMFGotoMarker(targetResource, target, editor);
			} else {
				marker = TraceabilityMarkerUtilities.createGotoMarker(target);
			}
			// A null marker, for example from an inaccessible resource, falls back to a viewer
			// selection when the editor provides a viewer; otherwise nothing is revealed.
			if (marker != null) {
				((IGotoMarker) editor).gotoMarker(marker);
				marker.delete();
			} else if (editor instanceof IViewerProvider) {
				selectInIViewerProvider((IViewerProvider) editor, target);
			}
		} catch (final CoreException e) {
			TraceabilityUIPlugin.log(e, false);
		}
	}

	/**
	 * Select in {@link IViewerProvider} editor the given URI.
	 * 
	 * @param editor
	 *            the given editor
	 * @param targetURI
	 *            the given URI
	 */
	private static void selectInIViewerProvider(final IEditorPart editor, final URI targetURI) {
		IEditingDomainProvider domainProvider;
		if (editor instanceof IEditingDomainProvider) {
			domainProvider = (IEditingDomainProvider) editor;
		} else {
			domainProvider = (IEditingDomainProvider) editor.getAdapter(IEditingDomainProvider.class);
		}
		final EditingDomain domain = domainProvider.getEditingDomain();
		final EObject target = domain.getResourceSet().getEObject(targetURI, false);
		if (target != null) {
			selectInIViewerProvider((IViewerProvider) editor, target);
		}
	}

	/**
	 * Select in {@link IViewerProvider} editor the given {@link EObject}.
	 * 
	 * @param viewerProvider
	 *            the viewer provider.
	 * @param target
	 *            the given {@link EObject} to select
	 */
	private static void selectInIViewerProvider(final IViewerProvider viewerProvider, final EObject target) {
		final Runnable runnable = new Runnable() {
			public void run() {
				viewerProvider.getViewer().setSelection(new StructuredSelection(target), true);
			}
		};
		// The selection is posted to the viewer's display thread and runs later. The viewer is
		// fetched again at that time, not captured now.
		viewerProvider.getViewer().getControl().getDisplay().asyncExec(runnable);
	}

	@Override
	public boolean openAndReveal(final IFile file, Region region) {
		return super.openAndReveal(file, region);
	}
}
