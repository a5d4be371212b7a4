// Stand-in for the modelling platform's WorkspaceImage implementation (host program, not published): a node style drawing an image file of the workspace, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import fr.brarivan.dsl.viewpoint.WorkspaceImage;

public class WorkspaceImageImpl extends ViewpointObjectImpl implements WorkspaceImage {

	public WorkspaceImageImpl() {
		super(ViewpointPackage.Literals.WORKSPACE_IMAGE);
	}
}
