package fr.brarivan.traceability.ui.internal.util;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.connector.data.LocationCacheMap;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.internal.extension.TraceabilityRegistry;
import fr.brarivan.traceability.ui.marker.TraceabilityMarkerUtilities;
import fr.brarivan.traceability.ui.resources.AbstractTraceabilityEclipseResourcesHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.ui.viewer.IViewerProvider;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Utilities to open an editor on an element for a given traceability or generator URI.
 */
@SuppressWarnings("restriction")
public final class TraceabilityEditorUtil {
    /**
     * the lock map for reveal and selection.
     */
    private static final Map<String, Boolean> REVEAL_LOCK_MAP = new HashMap<String, Boolean>();

    /**
     * Hides the constructor.
     */
    private TraceabilityEditorUtil() {
        // nothing to do, util class.
    }

    /**
     * Opens and reveals the editor on the corresponding element of the given uri.
     * 
     * @param modelFilePath
     *            the path of model.
     * @param objectURI
     *            the object's URI to reveal.
     * @return true if an editor has been opened, false otherwise.
     */
    public static boolean openAndRevealEditor(IPath modelFilePath, String objectURI) {
        // The lock is checked before any work; a locked path returns true, so callers treat it as
        // already handled and nothing is reopened or reselected. The key must match
        // modelFilePath.toString() exactly as it was passed to lockRevealFor.
        boolean hasBeenOpened = false;

        if (isLocked(modelFilePath.toString())) {
            return true;
        }

        IPath modelPath = modelFilePath;
        String uriFragment = objectURI;

        // traceability case
        String modelURI = TraceabilityURIUtil.getModelPathFromFullURI(objectURI);
        // A traceability URI carries its own model path, which replaces the modelFilePath
        // argument. Only when it has none is objectURI parsed as a plain EMF URI below.
        if (modelURI != null && modelURI.length() > 0) {
            modelPath = new Path(TraceabilityURIUtil.decodeAbsolutePath(modelURI));
            uriFragment = TraceabilityURIUtil.getFragmentFromFullURI(objectURI);
        } else {
            String uri = objectURI;
            // test if it is a platform resource one.
            if (uri.startsWith("platform:/resource")) { //$NON-NLS-1$
                uri = uri.substring("platform:/resource".length()); //$NON-NLS-1$
                URI emfObjectURI = URI.createURI(uri);

                if (emfObjectURI.hasPath()) {
                    modelPath = new Path(emfObjectURI.path());
                    final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(modelPath);
                    modelPath = file.getLocation();
                    uriFragment = emfObjectURI.fragment();
                }
            } else {
                // Any other URI with a path supplies both path and fragment. Without a path,
                // modelFilePath and the whole objectURI are kept as path and fragment.
                URI emfObjectURI = URI.createURI(uri);

                if (emfObjectURI.hasPath()) {
                    modelPath = new Path(emfObjectURI.path());
                    uriFragment = emfObjectURI.fragment();
                }
            }
        }

        IFile modelFile = LocationCacheMap.getDefault().get(modelPath);

        IEditorInput editorInput = null;
        // An input on the raw path is built only for a non-empty path. It is also skipped when the
        // cache returned a workspace file that is not accessible, so such a file gets neither
        // branch below and nothing opens.
        if (modelPath != null && !"".equals(modelPath.toString()) && (modelFile == null //$NON-NLS-1$
                || modelFile.isAccessible())) {
            // PathEditorInput is an inner class and needs an enclosing instance
            editorInput = (new TraceabilityEditorUtil()).new PathEditorInput(modelPath);
        }

        // no editor has been opened, works the registered handlers !
        TraceabilityEclipseResourceHandler defaultHandler = null;
        final List<AbstractTraceabilityEclipseResourcesHandler> registeredHandlers = TraceabilityRegistry
                .getRegisteredHandlers();
        // The default handler is set aside and only tried after every other handler. If several
        // match, the last one wins.
        for (final AbstractTraceabilityEclipseResourcesHandler resourcesHandler : registeredHandlers) {
            if (resourcesHandler instanceof TraceabilityEclipseResourceHandler) {
                defaultHandler = (TraceabilityEclipseResourceHandler) resourcesHandler;
            } else {
                if (modelPath != null && modelFile != null && modelFile.isAccessible()) {
                    // Workspace files are addressed by the platform resource URI of their
                    // workspace full path plus the fragment. A path-only input, with no workspace
                    // file, uses the file system path instead.
                    final URI targetURI = URI.createPlatformResourceURI(modelFile.getFullPath().toString(), true).appendFragment(uriFragment);
                    // The short-circuit stops calling further handlers once one has opened an
                    // editor.
                    hasBeenOpened = hasBeenOpened || resourcesHandler.openAndReveal(modelFile, targetURI);
                } else if (modelPath != null && editorInput != null) {
                    final URI targetURI = URI.createURI(modelPath.toString()).appendFragment(uriFragment);
                    hasBeenOpened = hasBeenOpened || resourcesHandler.openAndReveal(editorInput, targetURI);
                }
            }
        }

        // The default handler is the fallback, reached only when no other handler succeeded.
        if (!hasBeenOpened && defaultHandler != null) {
            if (modelPath != null && modelFile != null && modelFile.isAccessible()) {
                final URI targetURI = URI.createPlatformResourceURI(modelFile.getFullPath().toString(), true).appendFragment(uriFragment);
                hasBeenOpened = defaultHandler.openAndReveal(modelFile, targetURI);
            } else if (modelPath != null && editorInput != null) {
                final URI targetURI = URI.createURI(modelPath.toString()).appendFragment(uriFragment);
                hasBeenOpened = defaultHandler.openAndReveal(editorInput, targetURI);
            }
        }

        return hasBeenOpened;
    }

    /**
     * Does a reveal of the element pointed by the <code>uri</code> in the given editor.
     * 
     * @param editors
     *            the list of editors to select in.
     * @param fullURI
     *            the linkage URI.
     */
    public static void revealInEditors(List<IEditorPart> editors, String fullURI) {
        ITextEditor textEditor;
        for (IEditorPart editor : editors) {
            // A null entry can come from openDefaultEditor failing; it is skipped.
            if (editor == null) {
                continue;
            }
            textEditor = null;

            if (editor instanceof ITextEditor) {
                textEditor = (ITextEditor) editor;
            } else {
                textEditor = (ITextEditor) editor.getAdapter(ITextEditor.class);
            }

            // "::R::" marks a text-region URI. selectAndReveal takes an offset and a length, so
            // b() is passed as the offset and e() - b() as the length; b() 10 and e() 25 select 15
            // characters from 10.
            if (textEditor != null && fullURI.contains("::R::")) { //$NON-NLS-1$
                Region positionToReveal = TraceabilityURIUtil.getPositionFromURI(fullURI);
                textEditor.selectAndReveal(positionToReveal.b(), positionToReveal.e() - positionToReveal.b());
            } else if (editor instanceof IEditingDomainProvider
                    || editor.getAdapter(IEditingDomainProvider.class) != null) {
                // traceability case
                if (fullURI.contains("::R::")) { //$NON-NLS-1$
                    // Region URIs are meaningful only for text editors; model editors ignore them.
                    continue;
                }

                String modelURI = TraceabilityURIUtil.getModelPathFromFullURI(fullURI);
                String uriFragment = ""; //$NON-NLS-1$

                // When the URI holds no model path, the file edited by this editor is assumed to
                // be the model.
                if (modelURI == null && editor.getEditorInput() instanceof FileEditorInput) {
                    final FileEditorInput fileEditorInput = (FileEditorInput) editor.getEditorInput();
                    final IFile file = fileEditorInput.getFile();
                    modelURI = file.getFullPath().toString();
                }

                if (modelURI != null && modelURI.length() > 0) {
                    uriFragment = TraceabilityURIUtil.getFragmentFromFullURI(fullURI);
                } else {
                    URI emfObjectURI = URI.createURI(fullURI);

                    if (emfObjectURI.hasPath()) {
                        modelURI = emfObjectURI.path();
                        uriFragment = emfObjectURI.fragment();
                    }
                }

                // Both a model path and a fragment are needed to resolve an EObject; otherwise
                // nothing is selected.
                if (modelURI != null && modelURI.length() > 0 && uriFragment != null && uriFragment.length() > 0) {
                    URI targetURI = URI.createURI(modelURI).appendFragment(uriFragment);
                    // IGotoMarker is preferred over a plain viewer selection.
                    if (editor instanceof IGotoMarker) {
                        gotoMarker(editor, targetURI);
                    } else if (editor instanceof IViewerProvider) {
                        selectInIViewerProvider(editor, targetURI);
                    }
                }
            }
        }
    }

    /**
     * Open and reveal the corresponding element if its generator/traceability URI has been registered.
     * 
     * @param currentProject
     *            is the current IProject (used only for the signature and may be computed according to the uri
     *            in the code).
     * @param uri
     *            a traceability or generator URI.
     * @return true if an editor has been opened, false otherwise.
     */
    public static boolean openAndRevealEditor(IProject currentProject, String uri) {
        boolean hasBeenOpened = false;

        final File generator = TraceabilityURIUtil.getFileFromURI(uri);

        IFile generatorFile = null;
        if (generator != null) {
            IPath iPath = new Path(generator.getAbsolutePath());
            // The lock key here is the generator's absolute file system path.
            if (isLocked(iPath.toString())) {
                return true;
            }

            generatorFile = LocationCacheMap.getDefault().get(iPath);
        }

        // no editor has been opened, we try the registered handlers !
        TraceabilityEclipseResourceHandler defaultHandler = null;
        List<AbstractTraceabilityEclipseResourcesHandler> registeredHandlers = TraceabilityRegistry
                .getRegisteredHandlers();
        for (AbstractTraceabilityEclipseResourcesHandler resourcesHandler : registeredHandlers) {
            if (resourcesHandler instanceof TraceabilityEclipseResourceHandler) {
                defaultHandler = (TraceabilityEclipseResourceHandler) resourcesHandler;
            } else {
                // Handlers are only consulted for region URIs; without "::R::" this loop opens
                // nothing.
                if (generatorFile != null && generatorFile.isAccessible()) {
                    if (uri.contains("::R::")) { //$NON-NLS-1$
                        Region region = TraceabilityURIUtil.getPositionFromURI(uri);
                        hasBeenOpened = hasBeenOpened || resourcesHandler.openAndReveal(generatorFile, region);
                    }
                } else if (generator != null) {
                    if (uri.contains("::R::")) { //$NON-NLS-1$
                        Region region = TraceabilityURIUtil.getPositionFromURI(uri);
                        IEditorInput editorInput = new LocalFileStorageEditorInput(new LocalFileStorage(generator));
                        hasBeenOpened = hasBeenOpened || resourcesHandler.openAndReveal(editorInput, region);
                    }
                }
            }
        }

        if (!hasBeenOpened && defaultHandler != null) {
            if (generatorFile != null && generatorFile.isAccessible()) {
                if (uri.contains("::R::")) { //$NON-NLS-1$
                    Region region = TraceabilityURIUtil.getPositionFromURI(uri);
                    hasBeenOpened = defaultHandler.openAndReveal(generatorFile, region);
                }
            } else if (generator != null) {
                if (uri.contains("::R::")) { //$NON-NLS-1$
                    Region region = TraceabilityURIUtil.getPositionFromURI(uri);
                    IEditorInput editorInput = new LocalFileStorageEditorInput(new LocalFileStorage(generator));
                    hasBeenOpened = defaultHandler.openAndReveal(editorInput, region);
                }
            }
        }

        boolean couldOpen = false;
        // This direct path runs whether or not a handler already opened an editor. It needs an
        // active page and an accessible workspace file.
        if (checkActivePage() && generatorFile != null && generatorFile.isAccessible()) {
            FileEditorInput editorInput = new FileEditorInput(generatorFile);

            // A copy is taken because an editor may be added to the list.
            List<IEditorPart> editors = new ArrayList<IEditorPart>(findOpenedEditors(generatorFile));

            // When no editor already shows the file, the default one is opened. A failed open adds
            // null, which revealInEditors skips and couldOpen rejects.
            if (editors.isEmpty()) {
                // no opened editor, we want to reveal these elts
                editors.add(openDefaultEditor(generatorFile, editorInput));
            }

            revealInEditors(editors, uri);

            couldOpen = !editors.isEmpty() && editors.get(0) != null;
            // Only the first editor is brought to front.
            if (couldOpen && editors.get(0).getEditorSite() != null
                    && editors.get(0).getEditorSite().getPage() != null) {
                editors.get(0).getEditorSite().getPage().activate(editors.get(0));
            }
        }

        hasBeenOpened = hasBeenOpened || couldOpen;
        // "platform:/plugin/" URIs are opened through openPlatformEditor once a default editor
        // descriptor is found.
        if (uri.startsWith("platform:/plugin/")) { //$NON-NLS-1$
            IWorkbenchPage page = getActivePage();
            if (page != null) {
                IEditorDescriptor editor = findDefaultEditor(TraceabilityURIUtil.getPathFromURI(uri));
                if (editor != null && openPlatformEditor(uri, editor, page)) {
                    hasBeenOpened = true;
                }
            }
        }
        return hasBeenOpened;
    }

    /**
     * Add an URI to the reveal lock map (to not reveal something already selected for instance).
     * 
     * @param key
     *            the key to lock reveal for.
     */
    public static void lockRevealFor(String key) {
        REVEAL_LOCK_MAP.put(key, Boolean.TRUE);
    }

    /**
     * Unlocks the reveal for the given key in the reveal lock map.
     * 
     * @param key
     *            the key to unlock reveal for.
     */
    public static void unlockRevealFor(String key) {
        // Unlocking stores FALSE rather than removing the key; isLocked treats FALSE and an absent
        // key alike.
        REVEAL_LOCK_MAP.put(key, Boolean.FALSE);
    }

    /**
     * Check if a URI must be revealed or not.
     * 
     * @param key
     *            the lock key to check.
     * @return true if a reveal is locked for the given key.
     */
    private static boolean isLocked(final String key) {
        // The null check comes first because unboxing an absent key would throw.
        if (REVEAL_LOCK_MAP.get(key) != null && REVEAL_LOCK_MAP.get(key)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if the active page is not null.
     * 
     * @return <code>true</code> if the active page of the workbench is not null.
     */
    private static boolean checkActivePage() {
        if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
                && PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null) {
            return true;
        }
        return false;
    }

    /**
     * Finds the default editor for the given file, using its content type when available and falling back on
     * its name.
     * 
     * @param file
     *            the file to find an editor for.
     * @return the descriptor of the default editor for the given <code>file</code>.
     */
    private static IEditorDescriptor findDefaultEditor(final IFile file) {
        IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();
        IEditorDescriptor editorDescriptor = null;
        try {
            // getContentDescription throws CoreException when the file does not exist or is out of
            // sync; the catch then falls back on lookup by name.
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
     * Finds the opened editors pointing on this <code>file.</code>
     * 
     * @param file
     *            the file pointed by opened editors.
     * @return the list of opened editors pointing on this <code>file.</code>.
     */
    static List<IEditorPart> findOpenedEditors(final IFile file) {
        final List<IEditorPart> editors = new ArrayList<IEditorPart>();
        IEditingDomainProvider domainProvider;
        ResourceSet rs;
        Resource resource;

        for (final IEditorReference ref : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .getEditorReferences()) {
            // Passing true restores editors not yet instantiated, so they can be matched too.
            final IEditorPart part = ref.getEditor(true);

            domainProvider = null;
            if (part instanceof IEditingDomainProvider) {
                domainProvider = (IEditingDomainProvider) part;
            } else if (part != null) {
                domainProvider = (IEditingDomainProvider) part.getAdapter(IEditingDomainProvider.class);
            }

            if (domainProvider != null) {
                rs = domainProvider.getEditingDomain().getResourceSet();
                // loadOnDemand is false, so only editors that already hold this file's resource
                // match; nothing gets loaded here.
                resource = rs.getResource(URI.createPlatformResourceURI(file.getFullPath().toString(), true), false);
                if (resource != null) {
                    editors.add(part);
                }
            }
        }
        return editors;
    }

    /**
     * Selects the elements corresponding to the traceability or generator URI in the given editor.
     * 
     * @param editor
     *            the opened editor.
     * @param targetURI
     *            the URI.
     */
    static void gotoMarker(IEditorPart editor, URI targetURI) {
        IEditingDomainProvider domainProvider;
        if (editor instanceof IEditingDomainProvider) {
            domainProvider = (IEditingDomainProvider) editor;
        } else {
            domainProvider = (IEditingDomainProvider) editor.getAdapter(IEditingDomainProvider.class);
        }
        EditingDomain domain = domainProvider.getEditingDomain();
        // Only objects already loaded in the editor's resource set are resolved; a missing target
        // leaves the editor untouched.
        final EObject target = domain.getResourceSet().getEObject(targetURI, false);

        if (target == null) {
            return;
        }
        IMarker marker;
        try {
            marker = null;
            // The GMF marker is used only when the editing domain came through an adapter rather
            // than from the editor itself.
            if (!(editor instanceof IEditingDomainProvider) && GMFEditorUtil.isGMFEditor(editor)) {
                // GMF editors are IGotoMarker adapters and are able to select the marker.
                final IResource targetResource = ResourcesUtil.findIFile(target.eResource());
                marker = GMFEditorUtil.createGMFGotoMarker(targetResource, target, editor);
            } else {
                marker = TraceabilityMarkerUtilities.createGotoMarker(target);
            }
            // The cast relies on the caller having checked that the editor is an IGotoMarker.
            if (marker != null) {
                ((IGotoMarker) editor).gotoMarker(marker);
                marker.delete();
            } else {
                // Without a marker, a direct viewer selection is the fallback.
                if (editor instanceof IViewerProvider) {
                    selectInIViewerProvider((IViewerProvider) editor, target);
                }
            }
        } catch (CoreException e) {
            TraceabilityUIPlugin.log(e, false);
        }
    }

    /**
     * Selects the given <code>uri</code> in the given editor.
     * 
     * @param editor
     *            the given editor.
     * @param targetURI
     *            the URI to select.
     */
    static void selectInIViewerProvider(IEditorPart editor, URI targetURI) {
        IEditingDomainProvider domainProvider;
        if (editor instanceof IEditingDomainProvider) {
            domainProvider = (IEditingDomainProvider) editor;
        } else {
            domainProvider = (IEditingDomainProvider) editor.getAdapter(IEditingDomainProvider.class);
        }
        EditingDomain domain = domainProvider.getEditingDomain();
        final EObject target = domain.getResourceSet().getEObject(targetURI, false);
        // The cast relies on the caller having checked IViewerProvider. A target that is not
        // loaded is skipped.
        if (target == null) {
            return;
        }
        selectInIViewerProvider((IViewerProvider) editor, target);
    }

    /**
     * Selects the given <code>target</code> in the viewer of the given provider.
     * 
     * @param viewerProvider
     *            the viewer provider to select in.
     * @param target
     *            the target.
     */
    private static void selectInIViewerProvider(final IViewerProvider viewerProvider, final EObject target) {
        Runnable runnable = new Runnable() {
            public void run() {
                viewerProvider.getViewer().setSelection(new StructuredSelection(target), true);
            }
        };
        // The selection runs later on the display thread, so it has not happened yet when this
        // method returns.
        viewerProvider.getViewer().getControl().getDisplay().asyncExec(runnable);
    }

    /**
     * Opens the default editor for the given <code>file</code>.
     * 
     * @param file
     *            the file to open.
     * @param editorInput
     *            the editor input for the file.
     * @return the opened editor.
     */
    static IEditorPart openDefaultEditor(final IFile file, final FileEditorInput editorInput) {
        IEditorPart editor = null;
        IEditorDescriptor editorDescriptor = findDefaultEditor(file);

        try {
            if (editorDescriptor != null) {
                editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                        .openEditor(editorInput, editorDescriptor.getId());
            } else {
                // With no registered default editor, the file opens in the default text editor. A
                // failed open is logged and null is returned.
                editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                        .openEditor(editorInput, "org.eclipse.ui.DefaultTextEditor");
            }
        } catch (final CoreException e) {
            TraceabilityUIPlugin.log(e, true);
        }
        return editor;
    }

    /**
     * Opens the editor on the page for the given <code>generatorURI</code> and the given <code>editor</code>.
     * 
     * @param generatorURI
     *            the <code>platform</code> URI to open.
     * @param editor
     *            the editor descriptor to use.
     * @param page
     *            the page to open in.
     * @return true if the platform editor can be opened.
     */
    public static boolean openPlatformEditor(String generatorURI, IEditorDescriptor editor, IWorkbenchPage page) {
        final String filePath = TraceabilityURIUtil.getPathFromURI(generatorURI);
        final URI platformURI = URI.createURI(filePath);
        // Workspace URIs open through a URIEditorInput. Plugin URIs resolve to either a workspace
        // IFile or a java.io.File.
        if (platformURI.isPlatformResource()) {
            IEditorInput editorInput = new URIEditorInput(platformURI);
            try {
                IEditorPart editorPart = page.openEditor(editorInput, editor.getId());
                if (editorPart instanceof ITextEditor && generatorURI.contains("::R::")) { //$NON-NLS-1$
                    Region region = TraceabilityURIUtil.getPositionFromURI(generatorURI);
                    ITextEditor textEditor = (ITextEditor) editorPart;
                    textEditor.selectAndReveal(region.b(), region.e() - region.b());
                }

            } catch (PartInitException exception) {
                TraceabilityUIPlugin.log(exception, false);
            }
        } else if (platformURI.isPlatformPlugin()) {
            final Object fileObject = TraceabilityURIUtil.getIFileXorIOFile(platformURI);

            IFile file = null;
            File absoluteFile = null;
            if (fileObject instanceof IFile) {
                file = (IFile) fileObject;
            } else if (fileObject instanceof File) {
                absoluteFile = (File) fileObject;
            }
            // Only a plugin file resolved to a java.io.File is opened here, through a local
            // storage input; only this branch can return true.
            if (file == null && absoluteFile != null) {
                // external editor opening
                final IEditorInput input = new LocalFileStorageEditorInput(new LocalFileStorage(absoluteFile));
                try {
                    IEditorPart editorPart = IDE.openEditor(page, input, editor.getId());
                    if (editorPart instanceof ITextEditor && generatorURI.contains("::R::")) { //$NON-NLS-1$
                        Region region = TraceabilityURIUtil.getPositionFromURI(generatorURI);
                        ITextEditor textEditor = (ITextEditor) editorPart;
                        textEditor.selectAndReveal(region.b(), region.e() - region.b());
                    }
                } catch (PartInitException exception) {
                    TraceabilityUIPlugin.log(exception.getStatus());
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * @return the active page of the current window.
     */
    public static IWorkbenchPage getActivePage() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window != null) {
            return window.getActivePage();
        }
        return null;
    }

    /**
     * Returns the default editor descriptor for the given <code>filePath</code>. If no default editor is
     * defined for a web path, return the browser editor.
     * 
     * @param filePath
     *            the file's path to return the default editor for.
     * @return the default editor descriptor for the given <code>filePath</code>.
     */
    public static IEditorDescriptor findDefaultEditor(String filePath) {
        IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();
        IEditorDescriptor editorDescriptor = null;
        // Lookup by name comes first. Content types are tried in order only while no editor is
        // found.
        editorDescriptor = registry.getDefaultEditor(filePath);

        IContentType[] contentTypes = Platform.getContentTypeManager().findContentTypesFor(filePath);
        for (int i = 0; i < contentTypes.length && editorDescriptor == null; i++) {
            editorDescriptor = registry.getDefaultEditor(filePath, contentTypes[i]);
        }

        if (editorDescriptor == null && filePath != null) {
            // Only "http:" and "www" prefixes fall back to the browser editor; other unmatched
            // paths give null.
            if (filePath.startsWith("http:") || filePath.startsWith("www")) {
                IEditorDescriptor webEditor = registry.findEditor("org.eclipse.ui.browser.editor");
                editorDescriptor = webEditor;
            }
        }
        return editorDescriptor;
    }

    /**
     * EditorInput for a IPath.
     */
    private class PathEditorInput implements IPathEditorInput {
        /** the path. */
        private IPath path;

        /**
         * Constructs a <code>PathEditorInput</code>.
         * 
         * @param path
         *            the path to be set for this editor input.
         */
        public PathEditorInput(IPath path) {
            this.path = path;
        }

        /**
         * {@inheritDoc}
         */
        public boolean exists() {
            // Reported as existing without checking the file system.
            return true;
        }

        /**
         * {@inheritDoc}
         */
        public ImageDescriptor getImageDescriptor() {
            // TODO return an image descriptor for path.
            return null;
        }

        /**
         * {@inheritDoc}
         */
        public String getName() {
            return path.toString();
        }

        /**
         * {@inheritDoc}
         */
        public IPersistableElement getPersistable() {
            // Can't persist
            return null;
        }

        /**
         * {@inheritDoc}
         */
        public String getToolTipText() {
            return path.toString();
        }

        /**
         * {@inheritDoc}
         */
        public Object getAdapter(Class adapter) {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        public IPath getPath() {
            return path;
        }
    }
}
