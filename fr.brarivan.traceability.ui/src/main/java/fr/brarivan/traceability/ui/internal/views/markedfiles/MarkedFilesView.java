package fr.brarivan.traceability.ui.internal.views.markedfiles;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.internal.views.CommonNavigatorFilteredTree;
import fr.brarivan.traceability.ui.internal.views.actions.ExpandAllAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.ICommonFilterDescriptor;

/**
 * Lists all files which have been marked as 'non generated'.
 * 
 * 
 */
@SuppressWarnings("restriction")
public class MarkedFilesView extends CommonNavigator {

	/** This view's ID. */
	public static final String MARKED_FILES_VIEW_ID = "fr.brarivan.traceability.ui.markedfiles"; //$NON-NLS-1$

	/** This view's filter's Id. */
	private static final String MARKED_FILES_FILTER_ID = "fr.brarivan.traceability.ui.markedfilesfilter"; //$NON-NLS-1$

	/**
	 * A listener which is used to detect resource changes within
	 * traceability enabled projects.
	 */
	private MarkedFilesResourceListener resourceListener = new MarkedFilesResourceListener();

	/**
	 * Constructor, installs our resource listener.
	 */
	public MarkedFilesView() {
		// The listener is added here and removed in dispose(). Those two calls must stay paired,
		// or the workspace keeps a reference to a closed view.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceListener);
	}

	/**
	 * {@inheritDoc}
	 */
	protected CommonViewer createCommonViewerObject(final Composite aParent) {
		CommonNavigatorFilteredTree filteredTree = new CommonNavigatorFilteredTree(aParent,
				MARKED_FILES_VIEW_ID);
		
		IActionBars actionBars = getViewSite().getActionBars();
		IToolBarManager toolBarManager = actionBars.getToolBarManager();
		toolBarManager.add(new ExpandAllAction(filteredTree.getTreeViewer()));
		
		return filteredTree.getTreeViewer();
	}

	/**
	 * Utility method to 'refresh' the given element.
	 * 
	 * @param element
	 *            the element we need to refresh.
	 */
	private void refresh(final Object element) {
		// Resource events may arrive off the UI thread, so the refresh is deferred to the display
		// thread. The control is checked again there because the view may close before the
		// runnable runs.
		final Control ctrl = getCommonViewer().getControl();
		if (ctrl != null && !ctrl.isDisposed()) {
			ctrl.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!ctrl.isDisposed()) {
						getCommonViewer().refresh(element);
					}
				}
			});
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
		super.dispose();
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceListener);
	}

	/**
	 * Returns the {@link MarkedFilesFilter} installed on this Navigator.
	 * 
	 * @return the {@link MarkedFilesFilter} installed on this Navigator.
	 */
	private MarkedFilesFilter getMarkedFilesFilter() {
		MarkedFilesFilter markedFilesFilter = null;
		ICommonFilterDescriptor[] filters = getNavigatorContentService().getFilterService()
				.getVisibleFilterDescriptors();
		// The search stops at the first matching descriptor. If the filter is not among the
		// visible descriptors, this returns null and no project is reset.
		for (int i = 0; i < filters.length && markedFilesFilter == null; i++) {
			if (MARKED_FILES_FILTER_ID.equals(filters[i].getId())) {
				ViewerFilter filter = getNavigatorContentService().getFilterService()
						.getViewerFilter(filters[i]);
				if (filter instanceof MarkedFilesFilter) {
					markedFilesFilter = (MarkedFilesFilter)filter;
				}
			}
		}
		return markedFilesFilter;
	}

	/**
	 * An instance of this listener looks for changes in the files of
	 * traceability enabled projects, and updates this view's content if needed.
	 * 
	 */
	private class MarkedFilesResourceListener implements IResourceChangeListener {

		/**
		 * {@inheritDoc}
		 */
		public void resourceChanged(IResourceChangeEvent event) {
			// Before the view's controls are created there is no filter or tree to update.
			if (getCommonViewer() == null) {
				return;
			}
			List<IFile> children = ResourcesUtil.deltaMembers(event.getDelta(), new String[0]);
			List<IProject> checkedProjects = new ArrayList<IProject>();
			try {
				for (IFile file : children) {
					final IProject project = file.getProject();
					// Each project is reset at most once per event. Inaccessible projects are
					// skipped.
					if (!checkedProjects.contains(project) && project.isAccessible()) {
						checkedProjects.add(project);
						MarkedFilesFilter markedFilesFilter = getMarkedFilesFilter();
						if (markedFilesFilter != null) {
							markedFilesFilter.reset(project);
						}
						// A change to .project means the project was opened or closed, so the
						// whole tree is refreshed.
						if (".project".equals(file.getName())) {
							// Project has been opened or closed.
							refresh(ResourcesPlugin.getWorkspace().getRoot());
						} else if (project.hasNature("fr.brarivan.traceability.TraceabilityNature")) { //$NON-NLS-1$
							// Look for the project's item in the tree
							final Widget item = Display.getCurrent() != null ? getCommonViewer()
									.testFindItem(project) : null;
							// Both branches refresh the root. Handling continues with files of
							// later projects in the same delta.
							if (item == null) {
								// The project is not displayed yet, refresh
								// the root so that it appears.
								refresh(ResourcesPlugin.getWorkspace().getRoot());
							} else {
								// The project is already rendered, refresh the root
								refresh(ResourcesPlugin.getWorkspace().getRoot());
							}
						}
					}
				}
			} catch (CoreException e) {
				// An exception is logged and ends handling of the event.
				TraceabilityUIPlugin.log(e, true);
			}
		}
	}
}
