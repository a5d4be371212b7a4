package fr.brarivan.traceability.ui.internal.views.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * A tool bar action expanding every node of a tree viewer.
 */
public class ExpandAllAction extends Action {

	/** The viewer to expand. */
	private final TreeViewer viewer;

	/**
	 * Creates the action expanding the given viewer.
	 * 
	 * @param viewer
	 *            the viewer to expand.
	 */
	public ExpandAllAction(TreeViewer viewer) {
		super("Expand All"); //$NON-NLS-1$
		this.viewer = viewer;
		setToolTipText("Expand All"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		viewer.expandToLevel(AbstractTreeViewer.ALL_LEVELS);
	}
}
