// Stand-in for GEF's GraphicalViewer (the graphical editing framework, not served on Maven
// Central): the viewer of a diagram, with its properties (e.g. zoom and scroll position).
package org.eclipse.gef;

public interface GraphicalViewer {

	Object getProperty(String key);

	void setProperty(String key, Object value);
}
