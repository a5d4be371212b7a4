// Stand-in for the modelling platform's AnnotationEntry (host program, not published): custom data kept in a representation under a key (its source).
package fr.brarivan.dsl.viewpoint;

import org.eclipse.emf.ecore.EObject;

public interface AnnotationEntry extends EObject {

	String getSource();

	void setSource(String value);

	EObject getData();

	void setData(EObject value);
}
