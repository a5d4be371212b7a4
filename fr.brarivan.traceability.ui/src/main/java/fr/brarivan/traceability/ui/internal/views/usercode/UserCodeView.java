/*
 * Navigator view that shows the traceability tree through a filtered tree with an expand-all
 * toolbar button. A workspace listener is registered when the view is constructed and removed on
 * dispose. The listener maps changed files to their projects and asks for a viewer refresh at most
 * once per project per event. Refreshes are queued onto the display thread and tolerate a missing
 * or disposed viewer.
 */
package fr.brarivan.traceability.ui.internal.views.usercode;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;

public class UserCodeView extends CommonNavigator {
    
    public static final String USER_CODE_VIEW_ID = "fr.brarivan.traceability.ui.usercode";
    
    /**
     * Created with the view so it exists when the constructor registers it, and the same instance
     * is removed again in dispose.
     */
    private final UserCodeResourceListener resourceListener = new UserCodeResourceListener();
    
    public UserCodeView() {
        // Registration happens before any viewer exists, which is why refresh checks for a null
        // common viewer.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceListener);
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.ui.navigator.CommonNavigator#createCommonViewerObject(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected CommonViewer createCommonViewerObject(Composite aParent) {
        // The filtered tree is built under the view id, and the expand-all action is bound to that
        // same tree viewer.
        CommonNavigatorFilteredTree filteredTree = new CommonNavigatorFilteredTree(aParent,
                USER_CODE_VIEW_ID);
        
        // create actions
        IActionBars actionBars = getViewSite().getActionBars();
        IToolBarManager toolBarManager = actionBars.getToolBarManager();
        ExpandAllAction expandAll = new ExpandAllAction(filteredTree.getTreeViewer());
        toolBarManager.add(expandAll);
        
        // Returning the inner tree viewer makes it the viewer the navigator manages and refresh
        // later reaches through getCommonViewer.
        return filteredTree.getTreeViewer();
    }
    
    /**
     * refresh the given element.
     */
    private void refresh(final Object element) {
        // Change events can arrive before the viewer is created; they are simply dropped then.
        if (getCommonViewer() == null) {
            return;
        }
        final Control ctrl = getCommonViewer().getControl();
        if (ctrl != null && !ctrl.isDisposed()) {
            // Resource events may be delivered off the display thread, and SWT widgets must only
            // be touched on it, so the refresh is queued with asyncExec.
            ctrl.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    // Checked again because the control can be disposed between queuing and
                    // running.
                    if (!ctrl.isDisposed()) {
                        // A project missing from the tree cannot be refreshed on its own;
                        // refreshing the root adds it.
                        if (element instanceof IProject
                                && getCommonViewer().testFindItem(element) == null) {
                            getCommonViewer().refresh(ResourcesPlugin.getWorkspace().getRoot());
                        } else {
                            getCommonViewer().refresh(element);
                        }
                    }
                }
            });
        }
    }
    
    @Override
    public void dispose() {
        super.dispose();
        // Without removal the workspace would keep notifying a listener bound to a disposed view.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceListener);
    }
    
    private class UserCodeResourceListener implements IResourceChangeListener {
        public void resourceChanged(IResourceChangeEvent event) {
            List<IFile> children = ResourcesUtil.deltaMembers(event.getDelta(), new String[0]);
            // Projects already handled in this event are skipped, so three changed files in one
            // accessible project give one refresh, not three.
            List<IProject> checkedProjects = new ArrayList<IProject>();
            
            try {
                for (IFile file : children) {
                    IProject project = file.getProject();
                    if (!checkedProjects.contains(project)) {
                        if (project.isAccessible()) {
                            checkedProjects.add(project);
                            
                            // The .project file records project natures, so a change there may add
                            // or remove a project from the filtered tree; refreshing the workspace
                            // root lets the filter judge every project again.
                            if (".project".equals(file.getName())) {
                                refresh(ResourcesPlugin.getWorkspace().getRoot());
                            } else if (project.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
                                // A project missing from the tree is handled on the display
                                // thread by refreshing the root instead.
                                refresh(project);
                            }
                        }
                    }
                }
            } catch (CoreException e) {
                // A failing nature lookup ends the loop, so remaining files of this event trigger
                // no refresh.
                TraceabilityUIPlugin.log(e, true);
            }
        }
    }
    
}
