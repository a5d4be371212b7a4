package fr.brarivan.dsl.viewpoint.collab.model.xmiids;

import org.eclipse.emf.ecore.EObject;

/**
 * Keeps the XMI id an element had in its original file.
 */
public interface IdHolder extends EObject {

	EObject getEObject();

	void setEObject(EObject value);

	String getId();

	void setId(String value);
}
