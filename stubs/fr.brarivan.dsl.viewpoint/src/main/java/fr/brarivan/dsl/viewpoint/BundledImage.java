// Stand-in for the modelling platform's BundledImage (host program, not published): a node style drawing an image shipped with the platform.
package fr.brarivan.dsl.viewpoint;

public interface BundledImage extends NodeStyle {
}
