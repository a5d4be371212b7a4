// Stand-in for the modelling platform's GraphicalHelper (host program, not published): the zoom and
// scroll position of the viewer an edit part is shown in, kept as the viewer's properties
// ZOOM_PROPERTY (Double) and SCROLL_PROPERTY (draw2d Point).
package fr.brarivan.dsl.viewpoint.diagram.ui.tools.api.layout;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;

public final class GraphicalHelper {

	public static final String ZOOM_PROPERTY = "zoom"; //$NON-NLS-1$

	public static final String SCROLL_PROPERTY = "scroll"; //$NON-NLS-1$

	private GraphicalHelper() {
	}

	/** The zoom of the part's viewer; 1 when it has none. */
	public static double getZoom(IGraphicalEditPart part) {
		GraphicalViewer viewer = part == null ? null : part.getViewer();
		Object zoom = viewer == null ? null : viewer.getProperty(ZOOM_PROPERTY);
		return zoom instanceof Number ? ((Number) zoom).doubleValue() : 1.0;
	}

	/** The scroll position of the part's viewer; (0, 0) when it has none. */
	public static Point getScrollSize(IGraphicalEditPart part) {
		GraphicalViewer viewer = part == null ? null : part.getViewer();
		Object scroll = viewer == null ? null : viewer.getProperty(SCROLL_PROPERTY);
		return scroll instanceof Point ? new Point(((Point) scroll).x, ((Point) scroll).y) : new Point(0, 0);
	}
}
