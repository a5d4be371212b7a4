// Stand-in for the modelling platform's NodeStyle (host program, not published): the style a node is drawn with.
package fr.brarivan.dsl.viewpoint;

import org.eclipse.emf.ecore.EObject;

public interface NodeStyle extends EObject {
}
