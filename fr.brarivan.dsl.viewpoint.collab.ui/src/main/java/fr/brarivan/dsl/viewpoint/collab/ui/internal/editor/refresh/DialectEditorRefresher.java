package fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh;

import fr.brarivan.dsl.common.tools.api.util.Option;
import fr.brarivan.dsl.common.tools.api.util.Options;
import fr.brarivan.dsl.common.ui.tools.api.util.EclipseUIUtil;
import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DRepresentation;
import fr.brarivan.dsl.viewpoint.DSemanticDecorator;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import fr.brarivan.dsl.viewpoint.business.api.preferences.DesignerPreferencesKeys;
import fr.brarivan.dsl.viewpoint.business.api.query.EObjectQuery;
import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.business.internal.session.danalysis.DAnalysisSessionImpl;
import fr.brarivan.dsl.viewpoint.collab.api.util.CDOViewpointUtil;
import fr.brarivan.dsl.viewpoint.collab.internal.representation.refresh.SilentRefreshRepresentationsCommand;
import fr.brarivan.dsl.viewpoint.diagram.tools.api.part.IDiagramDialectGraphicalViewer;
import fr.brarivan.dsl.viewpoint.diagram.ui.tools.api.layout.GraphicalHelper;
import fr.brarivan.dsl.viewpoint.ui.business.api.action.IRefreshActionListener;
import fr.brarivan.dsl.viewpoint.ui.business.api.action.RefreshActionListenerRegistry;
import fr.brarivan.dsl.viewpoint.ui.business.api.dialect.DialectEditor;
import fr.brarivan.dsl.viewpoint.ui.business.api.dialect.DialectUIManager;
import fr.brarivan.dsl.viewpoint.ui.business.api.session.IEditingSession;
import fr.brarivan.dsl.viewpoint.ui.business.api.session.SessionEditorInput;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.transaction.CDOTransactionFinishedEvent;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.cdo.view.CDOViewEvent;
import org.eclipse.emf.cdo.view.CDOViewInvalidationEvent;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.DecorationEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditor;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.net4j.util.event.IEvent;
import org.eclipse.net4j.util.event.IListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * The aim if this class is to manage notification from the cdoView and refresh
 * the associated dialect editor
 * 
 */
public class DialectEditorRefresher implements IListener, IRefreshActionListener {

	/** The dialect editor. */
	private DialectEditor dialectEditor;

	/** The cdo view associated to the dialect editor. */
	private CDOView cdoView;

	/** The freezer of the dialect editor. */
	private DialectEditorFreezer dialectEditorFreezer;

	private IEditingSession editingSession;

	private ViewpointsActivator viewpointsActivator;

	/**
	 * This is the job to refresh the dialect editor in charge of a refresh.
	 */
	private DialectEditorRefresherJob dialectEditorRefresherJob;

	/** The dirty objects of invalidation events not yet handled by a refresh job. */
	private final Set<CDOObject> pendingDirtyObjects = new LinkedHashSet<CDOObject>();

	/** The detached objects of invalidation events not yet handled by a refresh job. */
	private final Set<CDOObject> pendingDetachedObjects = new LinkedHashSet<CDOObject>();

	/**
	 * Constructor.
	 * 
	 * @param editingSession
	 *            the editing session concerned by the refresher
	 * @param dialectEditor
	 *            the dialect editor to refresh
	 * @param cdoView
	 *            the CDO view associated to the dialect editor
	 */
	public DialectEditorRefresher(IEditingSession editingSession, DialectEditor dialectEditor,
			CDOView cdoView) {

		this.editingSession = editingSession;
		this.dialectEditor = dialectEditor;
		this.dialectEditorFreezer = new DialectEditorFreezerImpl(this, dialectEditor);
		this.cdoView = cdoView;
		// Registering here means every invalidation or transaction-finished event of this view
		// reaches notifyEvent until dispose removes the listener.
		this.cdoView.addListener(this);

		// The registry keeps this instance until dispose removes it, so dispose must always run to
		// release the editor.
		RefreshActionListenerRegistry.INSTANCE.addListener(this);
		addViewpointsActivator();
	}

	/**
	 * Add the viewpoint activator to the current representation.
	 */
	private void addViewpointsActivator() {
		DRepresentation dRepresentation = this.dialectEditor.getRepresentation();
		if (dRepresentation instanceof DDiagram) {
			DDiagram dDiagram = (DDiagram)dRepresentation;
			
			this.viewpointsActivator = new ViewpointsActivator(editingSession.getSession(), dDiagram);
			// Only diagrams get an activator; dispose detaches it from the same representation,
			// but only while the view is still open.
			dRepresentation.eAdapters().add(this.viewpointsActivator);
		}
	}

	/**
	 * Do the actions required by the received event.
	 * 
	 * @see org.eclipse.net4j.util.event.IListener#notifyEvent(org.eclipse.net4j.util.event.IEvent)
	 */
	public void notifyEvent(IEvent event) {

		// Both event kinds go through the same delayed job, but a transaction-finished event only
		// re-evaluates the editor input, without resetting it.
		if (event instanceof CDOViewInvalidationEvent
				|| event instanceof CDOTransactionFinishedEvent) {
			CDOViewEvent cdoViewInvalidationEvent = (CDOViewEvent)event;

			// Cancelling the pending job and scheduling a new one means a burst of events within
			// 150 ms leads to one refresh, driven by the latest event. The dirty and detached
			// sets of dropped events are kept and used by the refresh that runs.
			if (event instanceof CDOViewInvalidationEvent) {
				synchronized (this.pendingDirtyObjects) {
					this.pendingDirtyObjects.addAll(((CDOViewInvalidationEvent)event).getDirtyObjects());
					this.pendingDetachedObjects.addAll(((CDOViewInvalidationEvent)event).getDetachedObjects());
				}
			}
			if (this.dialectEditorRefresherJob != null) {
				this.dialectEditorRefresherJob.cancel();
			}
			this.dialectEditorRefresherJob = new DialectEditorRefresherJob(this,
					cdoViewInvalidationEvent);
			this.dialectEditorRefresherJob.schedule(150);
			
			if (cdoViewInvalidationEvent instanceof CDOViewInvalidationEvent) {
				// Get the model elements changed.
				Set<EObject> dirtyObjects = getInstances(((CDOViewInvalidationEvent)cdoViewInvalidationEvent).getDirtyObjects());
				// Session listeners are notified right away for each invalidation event, not
				// through the delayed job, so this still happens for events whose job is later
				// cancelled.
				notifySessionListeners(dirtyObjects);
				}
		}
	}

	@Override
	public void notifyRepresentationIsAboutToBeRefreshed(DRepresentation refreshedRepresentation) {
		// Only a refresh of this editor's own representation unfreezes it, and a null
		// representation is ignored.
		if (refreshedRepresentation != null
				&& refreshedRepresentation.equals(this.dialectEditor.getRepresentation())) {
			this.dialectEditorFreezer.unfreeze();
		}
	}

	/**
	 * Refreshes the dialect editor depending on the changes received.
	 * <p>
	 * The base is the CDOViewInvalidationEvent that is received. It contains
	 * the changed model elements and so, from this list we can decide if the
	 * dialect editor must be refreshed or not.
	 * </p>
	 * <p>
	 * We decide to refresh or not by testing individually whether the
	 * dialect editor contains the representation {@link DRepresentation}
	 * referenced by each changed model element. The automatic refresh
	 * preference is used as well.
	 * </p>
	 * <p>
	 * If the representation or its semantic root is detached, the active
	 * dialect editor is closed.
	 * </p>
	 * 
	 * @param cdoViewInvalidationEvent
	 *            the event to consider
	 */
	public void refreshDialectEditor(CDOViewEvent cdoViewInvalidationEvent) {

		// check if the cdoView is still alive and not closed
		if (this.cdoView == null || this.cdoView.isClosed()) {
			// The job runs later than the event, so the view may have been closed or disposed in
			// between. After dispose cdoView is null, and a pending job returns here.
			return;
		}

		// The changed objects are those of every invalidation event since the last refresh, this
		// one included: notifyEvent gathers them before scheduling the job.
		Set<CDOObject> pendingDirty = new LinkedHashSet<CDOObject>();
		Set<CDOObject> pendingDetached = new LinkedHashSet<CDOObject>();
		synchronized (this.pendingDirtyObjects) {
			pendingDirty.addAll(this.pendingDirtyObjects);
			pendingDetached.addAll(this.pendingDetachedObjects);
			this.pendingDirtyObjects.clear();
			this.pendingDetachedObjects.clear();
		}

		// Get the model elements changed.
		if (cdoViewInvalidationEvent instanceof CDOViewInvalidationEvent || !pendingDirty.isEmpty()
				|| !pendingDetached.isEmpty()) {
			Set<EObject> dirtyObjects = getInstances(pendingDirty);
			Set<EObject> detachedObjects = getInstances(pendingDetached);

			// The automatic refresh is based on preferences to
			// ease the ability for user to refresh manually for
			// example.
			boolean automaticRefresh = Platform.getPreferencesService().getBoolean("fr.brarivan.dsl.viewpoint",
					DesignerPreferencesKeys.PREF_AUTO_REFRESH.name(), false, null);
			
			// The preference is read on every event and defaults to false when unset, so a change
			// applies to the next event.
			if(automaticRefresh) {
				// This runs for every invalidation event while auto refresh is on, even when no
				// dirty object concerns this editor.
				refreshOpenedDRepresentation();
			}
			
			IEditorPart activeEditor = EclipseUIUtil.getActiveEditor();
			DRepresentation dRepresentation = this.dialectEditor.getRepresentation();
			
			// Update the dialect editor input if a model elements change in
			// the dialect editor
			if (isConcernedDRepresentation(dirtyObjects)) {

				refreshDialectEditorInput(automaticRefresh);

				// Don't freeze if auto refresh.
				if (!automaticRefresh) {
					// Edit parts of detached objects are disabled before freezing, and only when
					// auto refresh is off.
					disableEditPartsOfDetachedObjects(this.dialectEditor,
							detachedObjects);
					this.dialectEditorFreezer.freeze();
				}
			// if the selected representation or its root semantic element is detached
			// then the editor is closed and the model explorer is refreshed
			} else if (isCurrentRepresentationOrRepresentationSemanticRootDetached(
					detachedObjects, activeEditor,
					dRepresentation)) {
					// The editor is closed only when it is the active editor (see
					// isCurrentRepresentationOrRepresentationSemanticRootDetached), and the user
					// is informed first.
					this.dialectEditor.getDialogFactory().editorWillBeClosedInformationDialog(this.dialectEditor.getSite().getShell());
				DialectUIManager.INSTANCE.closeEditor(this.dialectEditor, false);
				refreshModelExplorerView();
			}
		}
		if (cdoViewInvalidationEvent instanceof CDOTransactionFinishedEvent) {
			refreshDialectEditorInput(false);
		}
	}

	/**
	 * This method refresh the ModelExplorerView of the current active window to update the displayed elements.
	 */
	private void refreshModelExplorerView() {

		// The refresh is done asynchronously in the UI thread.
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				IViewPart modelExplorerView = null;
				IWorkbench workbench = PlatformUI.getWorkbench();
				if (workbench != null && workbench.getWorkbenchWindowCount() > 0) {
					// Only the first window and its first page are searched, and the view found
					// there is assumed to be a CommonNavigator.
					IWorkbenchWindow window = workbench.getWorkbenchWindows()[0];
					if (window != null && window.getPages().length > 0) {
						IWorkbenchPage page = window.getPages()[0];
						if (page != null) {
							modelExplorerView = window.getPages()[0].findView("fr.brarivan.dsl.viewpoint.ui.tools.views.model.explorer");
						}
					}
				}
				if (modelExplorerView != null) {
					CommonNavigator modelExplorerViewAsNavigator = (CommonNavigator)modelExplorerView;
					modelExplorerViewAsNavigator.getCommonViewer().refresh();
				}
			}
		});
	}

	/**
	 * Return true if the current selected  representation or its semantic root is contained in the set of detached objects.
	 * @param detachedObjects the set of detached objects
	 * @param activeEditor the current active editor
	 * @param dRepresentation the current selected representation
	 * @return true if the current selected  representation or its semantic root is contained in the set of detached objects
	 */
	private boolean isCurrentRepresentationOrRepresentationSemanticRootDetached(
			Set<EObject> detachedObjects, IEditorPart activeEditor,
			DRepresentation dRepresentation) {
		// An inactive editor is never reported, even if its representation is detached.
		return this.dialectEditor == activeEditor && (isCurrentRepresentationDetached(detachedObjects, dRepresentation) || isCurrentRepresentationSemanticRootDetached(detachedObjects, dRepresentation));
	}

	/**
	 * Return true if the current representation is a DSemanticDecorator and its target is in the set of detached objects.
	 * @param detachedObjects the set of detached objects
	 * @param dRepresentation the current selected representation
	 * @return true if the current representation is a DSemanticDecorator and its target is in the set of detached objects; false else.
	 */
	private boolean isCurrentRepresentationSemanticRootDetached(
			Set<EObject> detachedObjects, DRepresentation dRepresentation) {
		return (dRepresentation instanceof DSemanticDecorator && detachedObjects.contains(((DSemanticDecorator)dRepresentation).getTarget()));
	}

	/**
	 * Return true if the currently selected representation is contained in the set of detached objects.
	 * @param detachedObjects the set of detached objects
	 * @param dRepresentation the currely selected representation
	 * @return true if the current selected representation is contained in the set of detached objects
	 */
	private boolean isCurrentRepresentationDetached(Set<EObject> detachedObjects,
			DRepresentation dRepresentation) {
		return detachedObjects.contains(dRepresentation);
	}

	private void refreshOpenedDRepresentation() {
		DRepresentation representation = this.dialectEditor.getRepresentation();
		if (representation != null) {
			EObjectQuery eObjectQuery = new EObjectQuery(representation);
			Session session = eObjectQuery.getSession();
			if (session != null) {
				TransactionalEditingDomain domain = session.getTransactionalEditingDomain();
				domain.getCommandStack()
						.execute(
								new SilentRefreshRepresentationsCommand(domain,
										new DRepresentation[] { representation }));
			}
		}
	}

	/**
	 * Gets the instances from the CDO objects taken as parameters.
	 * 
	 * @param cdoObjects
	 *            the CDO objects
	 * @return a set of {@link EObject}
	 */
	private Set<EObject> getInstances(Set<CDOObject> cdoObjects) {
		// A LinkedHashSet keeps the event order and collapses CDO objects that map to the same
		// instance.
		Set<EObject> instances = new LinkedHashSet<EObject>();
		for (CDOObject cdoObject : cdoObjects) {
			EObject instance = CDOViewpointUtil.getInstance(cdoObject);
			instances.add(instance);
		}

		return instances;
	}

	/**
	 * This method notifies session objects listeners. In the current
	 * implementation this method is called only when the current session is an
	 * instance of DAnalysisSessionImpl and when a change is made in an opened
	 * representation.
	 * 
	 * @param objectsInChange
	 *            the objects that have an impact on the model
	 * 
	 */
	private void notifySessionListeners(Set<EObject> objectsInChange) {
		Set<DRepresentation> dRepresentationInChanges = new LinkedHashSet<DRepresentation>();
		//get dRepresentationInChanges
		for (EObject objectInChange : objectsInChange) {
			EObjectQuery eObjectQuery = new EObjectQuery(objectInChange);
			Option<DRepresentation> dRepresentationOption = eObjectQuery.getRepresentation();
			// Changed elements that are not inside any representation are ignored.
			if (dRepresentationOption.some()) {
				dRepresentationInChanges.add(dRepresentationOption.get());
			}
		}

		// the notification of the session listeners must be done only when a
		// change is done on an opened representation
		if (dRepresentationInChanges.contains(this.dialectEditor.getRepresentation())) {
			DRepresentation dRepresentation = this.dialectEditor.getRepresentation();
			EObjectQuery eObjectQuery = new EObjectQuery(dRepresentation);
			Session session = eObjectQuery.getSession();
			if (session instanceof DAnalysisSessionImpl) {
				DAnalysisSessionImpl dAnalysisSessionImpl = (DAnalysisSessionImpl)session;
				dAnalysisSessionImpl.transfertNotification(10);
			}
		}
	}

	/**
	 * Refreshes the decorations of the active edit parts of the detached objects
	 * and removes their primary drag policy.
	 * 
	 * @param openedDialectEditor
	 *            the considered dialect editor
	 * @param detachedObjects
	 *            the detached objects
	 */
	private void disableEditPartsOfDetachedObjects(DialectEditor openedDialectEditor,
			Set<EObject> detachedObjects) {
		// When the editor provides no graphical viewer, nothing is changed.
		IDiagramDialectGraphicalViewer viewer = ((IDiagramDialectGraphicalViewer)openedDialectEditor
				.getAdapter(GraphicalViewer.class));
		if (viewer != null) {
			for (EObject detachedObject : detachedObjects) {
				List<GraphicalEditPart> findEditPartsForElement = viewer.findEditPartsForElement(
						detachedObject, GraphicalEditPart.class);
				for (GraphicalEditPart graphicalEditPart : findEditPartsForElement) {
					// Inactive edit parts are skipped. The cast assumes a DecorationEditPolicy is
					// installed under the "DecorationPolicy" role.
					if (graphicalEditPart.isActive()) {
						((DecorationEditPolicy)graphicalEditPart.getEditPolicy("DecorationPolicy"))
								.refresh();
						// Removing the primary drag role keeps the user from dragging elements
						// that no longer exist in the repository.
						graphicalEditPart.removeEditPolicy("PrimaryDrag Policy");
					}
				}
			}
		}
	}

	/**
	 * Check if the depictedRepresentation is subject to the refresh and thus
	 * must be refreshed.
	 * 
	 * @param objectsInChange
	 *            the changed model elements
	 * @return true if the dialect editor must be refreshed
	 */
	private boolean isConcernedDRepresentation(Set<EObject> objectsInChange) {

		boolean isConcernedDRepresentation = false;
		DRepresentation dRepresentation = dialectEditor.getRepresentation();

		for (EObject objectInChange : objectsInChange) {

			EObjectQuery eObjectQuery = new EObjectQuery(objectInChange);
			Option<DRepresentation> dRepresentationOption = eObjectQuery.getRepresentation();

			// test if the object is contained directly in a representation
			if (dRepresentationOption.some()
					&& dRepresentationOption.get().equals(dRepresentation)) {
				isConcernedDRepresentation = true;
				break;
			}

			// test if the object is mapped in a representation
			Collection<EObject> referencers = eObjectQuery
					.getInverseReferences(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET);
			for (EObject referencer : referencers) {
				eObjectQuery = new EObjectQuery(referencer);
				dRepresentationOption = eObjectQuery.getRepresentation();
				if (dRepresentationOption.some()
						&& dRepresentationOption.get().equals(dRepresentation)) {
					isConcernedDRepresentation = true;
					// This break only leaves the inner loop; the flag check below ends the outer
					// one.
					break;
				}
			}

			if (isConcernedDRepresentation) {
				break;
			}
		}

		return isConcernedDRepresentation;
	}

	/**
	 * Refreshes the input of the opened dialect editor.
	 * 
	 * @param autoRefresh
	 *            true if the editor input must be reset
	 */
	public void refreshDialectEditorInput(boolean autoRefresh) {

		if(dialectEditor == null){
			return;
		}
		
		DRepresentation dRepresentation = dialectEditor.getRepresentation();
		// Only editors of the active page count as opened.
		if (dRepresentation != null && isOpened()) {

			IEditorInput editorInput = dialectEditor.getEditorInput();

			if (editorInput instanceof SessionEditorInput) {

				double defaultZoomValue = 1;
				Point defaultScroll = new Point(0, 0);
				boolean viewerValuesSwitched = false;
				if(dialectEditor instanceof DiagramEditor){
					DiagramEditor diagramEditor = (DiagramEditor)dialectEditor;
					if(diagramEditor.getDiagram() != null){
						viewerValuesSwitched = true;
						// The store holds the zoom and viewport used when an input is set. They
						// are switched to the current zoom and scroll so that setInput keeps the
						// view where it is, and the old values are put back afterwards. For
						// example, a stored zoom of 1.0 with a current zoom of 1.5 becomes 1.5
						// during setInput and 1.0 again after it.
						defaultZoomValue = diagramEditor.getWorkspaceViewerPreferenceStore().getDouble("zoom");
						diagramEditor.getWorkspaceViewerPreferenceStore().setValue("zoom", GraphicalHelper.getZoom(((DiagramEditor)dialectEditor).getDiagramEditPart()));
						defaultScroll.x = diagramEditor.getWorkspaceViewerPreferenceStore().getInt("viewport.x");
						defaultScroll.y = diagramEditor.getWorkspaceViewerPreferenceStore().getInt("viewport.y");
						diagramEditor.getWorkspaceViewerPreferenceStore().setValue("viewport.x", GraphicalHelper.getScrollSize(diagramEditor.getDiagramEditPart()).x);
						diagramEditor.getWorkspaceViewerPreferenceStore().setValue("viewport.y", GraphicalHelper.getScrollSize(diagramEditor.getDiagramEditPart()).y);
					}
				}					

				SessionEditorInput sessionEditorInput = (SessionEditorInput)editorInput;
				Option<URI> newURIForInput = getNewURIForInput(sessionEditorInput, dRepresentation);
				IEditorInput updatedEditorInput = sessionEditorInput;
				// A new URI is only computed while the input fragment still starts with "t" (see
				// getNewURIForInput).
				if (newURIForInput.some()) {
					// the editor was temporary opened on a temporary
					// dialect but now the editor must be opened on a
					// released dialect.
					updatedEditorInput = new SessionEditorInput(newURIForInput.get(),
							sessionEditorInput.getName(), sessionEditorInput.getSession());
					refreshEditor(updatedEditorInput);
				}

				// Reset the input to refresh the editor when auto refresh is
				// enabled.
				if (autoRefresh) {
					refreshEditor(updatedEditorInput);
				}
				
				if(viewerValuesSwitched){
					DiagramEditor diagramEditor = (DiagramEditor)dialectEditor;
					// The saved values are restored even when no input was set, but only when they
					// were switched above.
					diagramEditor.getWorkspaceViewerPreferenceStore().setValue("zoom", defaultZoomValue);
					diagramEditor.getWorkspaceViewerPreferenceStore().setValue("viewport.x", defaultScroll.x);
					diagramEditor.getWorkspaceViewerPreferenceStore().setValue("viewport.y", defaultScroll.y);
				}
			}
		}
	}

	/**
	 * Sets the updated input on the dialect editor if it is reusable.
	 * 
	 * @param updatedEditorInput
	 *            the updated editor input
	 */
	private void refreshEditor(IEditorInput updatedEditorInput) {
		// Non-reusable editors keep their current input.
		if (dialectEditor instanceof IReusableEditor) {
			IReusableEditor reusableEditor = (IReusableEditor)dialectEditor;
			reusableEditor.setInput(updatedEditorInput);
		}
	}

	/**
	 * Tests if this dialect editor is contained in opened editors.
	 * 
	 * @return true if this dialect editor is contained in opened editors, false
	 *         otherwise
	 */
	private boolean isOpened() {
		boolean isOpened = false;
		IWorkbenchPage activePage = EclipseUIUtil.getActivePage();
		if (activePage != null) {
			IEditorReference[] openedEditorReferenes = activePage.getEditorReferences();
			for (IEditorReference openedEditorReference : openedEditorReferenes) {
				// getEditor(false) does not restore editors, so references whose editor is not
				// instantiated never match.
				if (dialectEditor.equals(openedEditorReference.getEditor(false))) {
					isOpened = true;
					break;
				}

			}
		}
		return isOpened;
	}

	/**
	 * Returns the new URI for the editor input when a temporary dialect have
	 * just been released.
	 * 
	 * @param oldSessionEditorInput
	 *            the old {@link SessionEditorInput}
	 * @param dRepresentation
	 *            the dialect representation
	 * @return a new URI for the {@link SessionEditorInput} if the old URI is
	 *         temporary and the dialect is not temporary anymore
	 */
	private Option<URI> getNewURIForInput(SessionEditorInput oldSessionEditorInput,
			DRepresentation dRepresentation) {
		Option<URI> newURI = Options.newNone();
		CDOObject cdoObjectDRep = CDOUtil.getCDOObject(dRepresentation);

		// if the diagram was deleted we don't change the editor input
		if (cdoObjectDRep.eResource() != null) {
			String dRepresentationURIFragment = cdoObjectDRep.eResource().getURIFragment(
					cdoObjectDRep);
			String oldSessionEditorInputURIFragment = oldSessionEditorInput.getURI().fragment();
			// if the old URI is not already a final one
			if (oldSessionEditorInputURIFragment.startsWith("t")
					&& dRepresentationURIFragment.startsWith("L")) {

				String newFragment = null;

				if (dRepresentation instanceof DDiagram) {

					// we have to find the GMF diagram
					Collection<EObject> customData = oldSessionEditorInput
							.getSession()
							.getServices()
							.getCustomData(
									"GMF_DIAGRAMS",
									(EObject)((DDiagram)dRepresentation));

					Diagram gmfDiagram = getGMFDiagram(customData);

					if (gmfDiagram != null) {
						// For diagrams the input points at the GMF Diagram, not at the DDiagram.
						// If no GMF Diagram is found, newFragment stays null and none is returned.
						newFragment = dRepresentation.eResource().getURIFragment(gmfDiagram);
					}

				} else {
					newFragment = dRepresentation.eResource().getURIFragment(dRepresentation);

				}

				if (newFragment != null) {
					// The URI is the resource URI, "#" and the fragment, e.g. "<resource
					// URI>#<fragment>".
					final String newURITextual = dRepresentation.eResource().getURI() + "#"
							+ newFragment;
					newURI = Options.newSome(URI.createURI(newURITextual));
				}

			}
		}
		return newURI;
	}

	/**
	 * Gets the GMFDiagram from a collection of views (custom data).
	 * 
	 * @param customData
	 *            the collection of views
	 * @return the GMFDiagram if found in customData, null otherwise
	 */
	private Diagram getGMFDiagram(Collection<EObject> customData) {
		Diagram gmfDiagram = null;

		// The first Diagram in iteration order wins; other entries are skipped.
		for (Iterator<EObject> iterator = customData.iterator(); iterator.hasNext();) {
			EObject eObject = (EObject)iterator.next();
			if (eObject instanceof Diagram) {
				gmfDiagram = (Diagram)eObject;
				break;
			}
		}

		return gmfDiagram;
	}

	/**
	 * Returns the dialectEditor.
	 * 
	 * @return the dialectEditor
	 */
	public DialectEditor getDialectEditor() {
		return dialectEditor;
	}

	/**
	 * This method is to be called at the end of the dialect editor refresher
	 * lifecycle. It removes listeners and release the references on the cdo
	 * objects to avoid leaks.
	 */
	public void dispose() {
		// The adapter is removed before the fields are nulled, since that needs the
		// representation, and only while the view is open.
		if (this.viewpointsActivator != null) {
			if (!this.cdoView.isClosed()) {
				this.dialectEditor.getRepresentation().eAdapters().remove(this.viewpointsActivator);
			}
			this.viewpointsActivator = null;
		}
		RefreshActionListenerRegistry.INSTANCE.removeListener(this);
		if (!this.cdoView.isClosed()) {
			this.cdoView.removeListener(this);
		}
		// Nulling the fields makes a job that runs after dispose stop early, through the null
		// checks in refreshDialectEditor and refreshDialectEditorInput.
		this.cdoView = null;
		this.editingSession = null;
		this.dialectEditor = null;
		this.dialectEditorFreezer = null;
	}

}
