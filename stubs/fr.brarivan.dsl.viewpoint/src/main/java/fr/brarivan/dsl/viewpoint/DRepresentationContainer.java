// Stand-in for the modelling platform's DRepresentationContainer (host program, not published): the container of the representations of one viewpoint.
package fr.brarivan.dsl.viewpoint;

public interface DRepresentationContainer extends DView {
}
