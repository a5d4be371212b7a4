// Stand-in for the modelling platform's WorkspaceImage (host program, not published): a node style drawing an image file of the workspace.
package fr.brarivan.dsl.viewpoint;

public interface WorkspaceImage extends NodeStyle {
}
