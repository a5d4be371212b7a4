// Stand-in for the modelling platform's DRepresentation (host program, not published): a representation (diagram, table) of semantic elements.
package fr.brarivan.dsl.viewpoint;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface DRepresentation extends EObject {

	String getName();

	void setName(String value);

	EList<AnnotationEntry> getOwnedAnnotationEntries();
}
