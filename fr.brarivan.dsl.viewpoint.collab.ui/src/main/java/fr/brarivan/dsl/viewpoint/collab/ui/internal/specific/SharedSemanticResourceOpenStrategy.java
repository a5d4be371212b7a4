/*
 * Opens a shared model resource in an editor when it is double-clicked in the model explorer.
 * initInstance finds the explorer on the first page of the first workbench window and registers
 * the singleton as its double-click listener. On a double click whose first selected element is a
 * CDO resource, a progress dialog runs on the UI thread: it builds the resource URI and opens it
 * on the active page. It uses the default editor registered for the URI's last segment with a URI
 * input if there is one, and otherwise the CDO editor over the resource's view. A cdo-scheme URI
 * of a resource in a collaborative session is first rewritten to a net4j TCP URI carrying host,
 * repository, path, a transactional flag and, when available, credentials and branch.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.specific;

import fr.brarivan.dsl.common.tools.api.util.Option;
import fr.brarivan.dsl.common.ui.tools.api.util.EclipseUIUtil;
import fr.brarivan.dsl.viewpoint.business.api.query.EObjectQuery;
import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.collab.api.CDOAuthenticationManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDOAuthenticationManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.branch.CDOBranchSelectorRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.branch.IBranchSelector;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOViewpointUIActivator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.internal.ui.CDOEditorInputImpl;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.util.CDOURIData;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.net4j.util.security.IPasswordCredentials;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * Open a model when a shared semantic resource is double clicked.
 * 
 */
public final class SharedSemanticResourceOpenStrategy implements IDoubleClickListener {

	/**
	 * The singleton instance.
	 */
	private static final SharedSemanticResourceOpenStrategy INSTANCE = new SharedSemanticResourceOpenStrategy();

	/**
	 * The model explorer view.
	 */
	private static CommonNavigator modelExplorerViewAsNavigator;

	/**
	 * Initialize the {@link SharedSemanticResourceOpenStrategy} by registering
	 * it as double-click listener on the model explorer view.
	 */
	public static void initInstance() {
		// Once the listener is registered, later calls do nothing; if the view was not found, the
		// field stays null and the next call searches again.
		if (modelExplorerViewAsNavigator != null) {
			return;
		}
		IViewPart modelExplorerView = null;
		IWorkbench workbench = PlatformUI.getWorkbench();
		// Only the first window and its first page are searched for the explorer.
		if (workbench != null && workbench.getWorkbenchWindowCount() > 0) {
			IWorkbenchWindow window = workbench.getWorkbenchWindows()[0];
			if (window != null && window.getPages().length > 0) {
				IWorkbenchPage page = window.getPages()[0];
				if (page != null) {
					modelExplorerView = window.getPages()[0].findView("fr.brarivan.dsl.viewpoint.ui.tools.views.model.explorer");
				}
			}
		}

		if (modelExplorerView != null) {
			// The field is set only when the view is found, which is what lets a later call retry.
			modelExplorerViewAsNavigator = (CommonNavigator) modelExplorerView;

			// add the listener to double click events
			modelExplorerViewAsNavigator.getCommonViewer().addDoubleClickListener(INSTANCE);
		}

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.IDoubleClickListener#doubleClick(org.eclipse.jface.viewers.DoubleClickEvent)
	 */
	public void doubleClick(DoubleClickEvent event) {
		// Null when the first selected element is not a CDO resource, in which case this listener
		// ignores the click.
		final CDOResource sharedResourceToOpen = getSelectedSharedResource(event);
		if (sharedResourceToOpen != null) {
			try {
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				IRunnableContext context = new ProgressMonitorDialog(shell);
				IRunnableWithProgress runnable = new IRunnableWithProgress() {
					public void run(IProgressMonitor progressMonitor) {
						// A total of -1 is the unknown amount of work, so the dialog shows
						// indeterminate progress.
						progressMonitor.beginTask("Open " + sharedResourceToOpen.getName(), -1);

						URI uri = getURI(sharedResourceToOpen);
						progressMonitor.worked(1);

						String editorID = "org.eclipse.emf.cdo.ui.CDOEditor";
						// The CDO editor with an input over the resource's own view is the
						// fallback when no default editor matches.
						Object editorInput = new CDOEditorInputImpl(sharedResourceToOpen.cdoView(), CDOURIUtil.extractResourcePath(uri), true);

						// The default editor is looked up by the file name, taken as the URI's
						// last segment.
						IEditorDescriptor defaultEditor = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(uri.lastSegment());
						if (defaultEditor != null) {
							editorID = defaultEditor.getId();
							editorInput = new URIEditorInput(uri);
						}

						progressMonitor.worked(1);

						try {
							// A failure to open the editor is logged and not rethrown, and the
							// monitor is closed in every case.
							IDE.openEditor(EclipseUIUtil.getActivePage(), (IEditorInput) editorInput, editorID);
						} catch (PartInitException e) {
							CDOViewpointUIActivator.getDefault().log(Status.ERROR, "Can't open editor on shared resource", e);
						} finally {
							progressMonitor.done();
						}
					}

				};
				// fork is false, so the runnable runs on the UI thread, where editors must be
				// opened; cancelable is false, so the user cannot stop it.
				context.run(false, false, runnable);
			} catch (InvocationTargetException e) {
				// A runtime exception thrown inside the runnable is rethrown as itself; any other
				// cause is wrapped.
				if (e.getCause() instanceof RuntimeException) {
					throw (RuntimeException) e.getCause();
				} else {
					throw new RuntimeException(e);
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private URI getURI(CDOResource sharedResourceToOpen) {
		URI uri = sharedResourceToOpen.getURI();
		// URIs with any other scheme are returned unchanged.
		if ("cdo".equals(uri.scheme())) {
			final CDOSession cdoSession = sharedResourceToOpen.cdoView().getSession();
			CDOURIData data = new CDOURIData(uri);

			RepositoryConfig repositoryConfig = getRepositoryConfig(sharedResourceToOpen);
			// If no repository configuration was obtained, the cdo URI is also returned unchanged.
			if (repositoryConfig != null) {
				data.setScheme("cdo.net4j.tcp");
				data.setAuthority(repositoryConfig.getHostLocation());
				data.setRepositoryName(repositoryConfig.getRepositoryName());

				// Rebuilds the path from the URI segments; for example, segments folder and
				// model.ecore give the relative path folder/model.ecore.
				IPath resourcePath = new Path("");
				for (String segment : uri.segments()) {
					resourcePath = resourcePath.append(segment);
				}
				data.setResourcePath(resourcePath);

				data.setTransactional(true);

				CDOAuthenticationManager cdoAuthenticationManager = CDOAuthenticationManagerRegistry.getAuthenticationManager(repositoryConfig);

				// Credentials are added only when the repository has an authentication manager and
				// the session has a user ID, and they are read from that manager.
				if (cdoAuthenticationManager != null && cdoSession.getUserID() != null) {
					IPasswordCredentials credentials = cdoAuthenticationManager.getCredentials();
					String userID = credentials.getUserID();
					// getPassword returns a char array, and valueOf turns those characters into a
					// String.
					String password = String.valueOf(credentials.getPassword());

					data.setUserName(userID);
					data.setPassWord(password);
				}

				Option<IBranchSelector> branchSelectorOption = CDOBranchSelectorRegistry.getBranchSelector(cdoSession);
				// A branch is set only when a selector is registered for the session and names a
				// branch.
				if (branchSelectorOption.some()) {
					IBranchSelector branchSelector = branchSelectorOption.get();
					String branchToUse = branchSelector.getBranchToUse(cdoSession);
					if (branchToUse != null) {
						data.setBranchPath(new Path(branchToUse));
					}
				}

				// The URI that is returned is the serialized form of the rewritten data.
				uri = URI.createURI(data.toString());
			}
		}
		return uri;
	}

	/**
	 * Gives null unless the resource belongs to a collaborative session whose configuration loads;
	 * a connection failure is logged, and then it also gives null.
	 */
	private RepositoryConfig getRepositoryConfig(CDOResource sharedResourceToOpen) {
		RepositoryConfig repositoryConfig = null;
		EObjectQuery eObjectQuery = new EObjectQuery(sharedResourceToOpen);
		Session session = eObjectQuery.getSession();
		if (session instanceof CollaborativeSession) {
			CollaborativeSession collaborativeSession = (CollaborativeSession) session;
			try {
				repositoryConfig = collaborativeSession.getRepositoryManager().getRepositoryConfiguration();
			} catch (RepositoryConnectionException e) {
				CDOViewpointUIActivator.getDefault().log(Status.ERROR, "Can't load the shared resource", e);
			}
		}
		return repositoryConfig;
	}

	/**
	 * @param event
	 *            the double-click event.
	 * @return the shared resource on which the double-click has been made.
	 *         {@code Null} if nothing is found.
	 */
	private CDOResource getSelectedSharedResource(DoubleClickEvent event) {
		// Only the first element of a multiple selection is considered.
		CDOResource selectedSharedResource = null;
		if (event.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) event.getSelection();
			Object firstElement = structuredSelection.getFirstElement();

			if (firstElement instanceof CDOResource) {
				selectedSharedResource = (CDOResource) firstElement;
			}
		}
		return selectedSharedResource;
	}

}
