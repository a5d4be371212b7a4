// Stand-in for GEF's GraphicalEditPart (the graphical editing framework, not served on Maven
// Central): an edit part shown in a graphical viewer.
package org.eclipse.gef;

public interface GraphicalEditPart extends EditPart {

	GraphicalViewer getViewer();
}
