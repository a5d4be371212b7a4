package fr.brarivan.dsl.viewpoint.collab.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * A model explorer whose viewer records the elements and properties it is asked to update, and the
 * double-click listeners added to it.
 */
public class RecordingNavigator extends CommonNavigator {

	/** The updates of given properties asked for, each the list of elements followed by the list of properties. */
	public final List<List<?>> updates = new ArrayList<List<?>>();

	public final List<IDoubleClickListener> doubleClickListeners = new ArrayList<IDoubleClickListener>();

	@Override
	protected CommonViewer createCommonViewerObject(Composite parent) {
		return new CommonViewer(getViewSite().getId(), parent, 0) {
			@Override
			public void update(Object[] elements, String[] properties) {
				if (properties != null) {
					updates.add(Arrays.asList(Arrays.asList(elements), Arrays.asList(properties)));
				}
				super.update(elements, properties);
			}

			@Override
			public void addDoubleClickListener(IDoubleClickListener listener) {
				doubleClickListeners.add(listener);
				super.addDoubleClickListener(listener);
			}
		};
	}
}
