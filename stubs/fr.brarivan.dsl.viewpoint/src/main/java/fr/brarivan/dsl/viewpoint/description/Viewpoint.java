// Stand-in for the modelling platform's Viewpoint (host program, not published): a viewpoint: a set of representation descriptions.
package fr.brarivan.dsl.viewpoint.description;

import org.eclipse.emf.ecore.EObject;

public interface Viewpoint extends EObject {

	String getName();

	void setName(String value);
}
