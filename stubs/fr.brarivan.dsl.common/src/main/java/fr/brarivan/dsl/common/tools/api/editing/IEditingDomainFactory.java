// Stand-in for the modelling platform's editing-domain factory (host program, not published):
// creates the transactional editing domain of a session.
package fr.brarivan.dsl.common.tools.api.editing;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public interface IEditingDomainFactory {

	TransactionalEditingDomain createEditingDomain();

	TransactionalEditingDomain createEditingDomain(ResourceSet resourceSet);
}
