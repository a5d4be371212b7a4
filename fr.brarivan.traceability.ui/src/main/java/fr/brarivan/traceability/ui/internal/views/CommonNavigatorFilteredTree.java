package fr.brarivan.traceability.ui.internal.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * A class which handles common navigator trees that are associated with a
 * non-empty filter.
 * 
 * Instances of this class may be created:
 * 
 * <pre>
 * CommonNavigatorFilteredTree filteredTree = new CommonNavigatorFilteredTree(parentComposite,
 *         commonNavigatorId);
 * </pre>
 * 
 */
public class CommonNavigatorFilteredTree {

    private String navigatorID;

    private PatternFilter filter;

    private FilteredTree delegate;

    /**
     * Returns a PatternFilter which will be used to constrain the navigator
     * tree.
     * 
     * @return the filter which will be used to build the navigator tree.
     */
    protected PatternFilter getFilter() {
        // The filter is created once and the same instance is returned on every call, so
        // setFilters can find it in the filter array with contains().
        if (filter == null) {
            filter = new PatternFilter();
        }
        return filter;
    }

    /**
     * Returns the identifier under which the tree is registered within the CNF.
     * <p>
     * 
     * @return the navigator identifier.
     */
    protected String getNavigatorID() {
        return navigatorID;
    }

    /**
     * Returns this tree's {@link CommonViewer}.
     * 
     * @return this tree's {@link CommonViewer}.
     */
    public CommonViewer getTreeViewer() {
        // The cast holds because doCreateTreeViewer always builds a FilteredCommonViewer, which is
        // a CommonViewer.
        return (CommonViewer)delegate.getViewer();
    }

    /**
     * Creates a new instance using the given parentComposite.
     * 
     * @param parentComposite
     *            the {@link Composite} in which this filtered tree is created.
     * @param commonNavigatorID
     *            the common navigator identifier.
     */
    public CommonNavigatorFilteredTree(Composite parentComposite, String commonNavigatorID) {
        navigatorID = commonNavigatorID;
        // The navigator ID must be assigned first: the FilteredTree constructor builds the viewer,
        // and FilteredCommonViewer reads getNavigatorID() while it is being built.
        delegate = new CommonFilteredTree(parentComposite);
    }

    /**
     * A {@link FilteredTree} subclass which overrides
     * {@link #doCreateTreeViewer(Composite, int)} so that its viewer is a
     * {@link FilteredCommonViewer}.
     */
    private class CommonFilteredTree extends FilteredTree {

        /**
         * {@inheritDoc}
         */
        public CommonFilteredTree(Composite parent) {
            super(parent, SWT.MULTI | SWT.BORDER, getFilter());
        }

        /**
         * {@inheritDoc}
         */
        protected TreeViewer doCreateTreeViewer(Composite parentComposite, int style) {
            return new FilteredCommonViewer(parentComposite);
        }
    }

    /**
     * A {@link CommonViewer} subclass automatically installing a
     * {@link PatternFilter} on it's {@link ViewerFilter}s collection.
     * 
     */
    private class FilteredCommonViewer extends CommonViewer {

        /**
         * {@inheritDoc}
         */
        public FilteredCommonViewer(Composite parent) {
            super(getNavigatorID(), parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        }

        /**
         * {@inheritDoc}
         */
        public void setFilters(ViewerFilter[] filters) {
            // The array is copied into an ArrayList because the list from Arrays.asList has a
            // fixed size and add() would throw.
            List<ViewerFilter> filterList = new ArrayList<ViewerFilter>(Arrays.asList(filters));
            // Callers that replace the whole filter array would otherwise drop the pattern filter.
            // Adding it back only when it is absent keeps it from being added twice.
            if (!filterList.contains(getFilter())) {
                filterList.add(getFilter());
                super.setFilters(filterList.toArray(new ViewerFilter[filterList.size()]));
            } else {
                super.setFilters(filters);
            }
        }
    }
}
