/*
 * Hosts a common navigator view for generated files whose viewer comes from
 * CommonNavigatorFilteredTree, so the tree gets a pattern filter and an expand-all toolbar button.
 * A static lookup collects the already created instances of this view from the active page.
 * setInput ignores empty lists, so an existing tree is not cleared by one.
 */
package fr.brarivan.traceability.ui.internal.views.generatedfiles;

import fr.brarivan.traceability.ui.internal.views.CommonNavigatorFilteredTree;
import fr.brarivan.traceability.ui.internal.views.actions.ExpandAllAction;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * A navigator view listing generated files.
 * 
 * 
 */
public class GeneratedFilesView extends CommonNavigator {

    /** This view's ID. */
    public static final String GENERATED_FILES_VIEW_ID = "fr.brarivan.traceability.ui.generatedfiles"; //$NON-NLS-1$

    /**
     * Utility method to return every instance of {@link GeneratedFilesView}
     * present in the active page of the workbench's active window.
     * 
     * @return every instance of {@link GeneratedFilesView} active.
     */
    public static Set<GeneratedFilesView> findActiveGeneratedFilesViews() {
        // LinkedHashSet keeps the views in the order in which the page reports their references.
        final Set<GeneratedFilesView> result = new LinkedHashSet<GeneratedFilesView>();
        // Without an active window or an active page, the empty set is returned.
        if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
                && PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null) {
            IViewReference[] allViewRefs = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getActivePage().getViewReferences();
            for (IViewReference viewRef : allViewRefs) {
                if (viewRef.getId().equals(GENERATED_FILES_VIEW_ID)) {
                    // Passing false does not restore a view that has not been created yet, so such
                    // a reference yields null and is skipped by the instanceof check.
                    IViewPart view = viewRef.getView(false);
                    if (view instanceof GeneratedFilesView) {
                        result.add((GeneratedFilesView)view);
                    }
                }
            }
            return result;
        } else {
            return result;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setInput(Object input) {
        // An empty list leaves the current input in place, while null, a non-empty list or any
        // other object is passed on to the viewer.
        if (input instanceof List<?> && ((List<?>)input).isEmpty()) {
            // NOOP
        } else {
            getCommonViewer().setInput(input);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected CommonViewer createCommonViewerObject(final Composite aParent) {
        CommonNavigatorFilteredTree filteredTree = new CommonNavigatorFilteredTree(aParent,
                GENERATED_FILES_VIEW_ID);
        
        IActionBars actionBars = getViewSite().getActionBars();
        IToolBarManager toolBarManager = actionBars.getToolBarManager();
        // The action is bound to the same CommonViewer returned below, which becomes this
        // navigator's viewer.
        toolBarManager.add(new ExpandAllAction(filteredTree.getTreeViewer()));
        
        return filteredTree.getTreeViewer();
    }
}
