// Stand-in for the modelling platform's EditingDomainFactoryService (host program, not published):
// gives the factory of transactional editing domains (EMF Transaction's own).
package fr.brarivan.dsl.common.tools.api.editing;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public final class EditingDomainFactoryService {

	public static final EditingDomainFactoryService INSTANCE = new EditingDomainFactoryService();

	private final IEditingDomainFactory factory = new IEditingDomainFactory() {
		public TransactionalEditingDomain createEditingDomain() {
			return TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
		}

		public TransactionalEditingDomain createEditingDomain(ResourceSet resourceSet) {
			return TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain(resourceSet);
		}
	};

	private EditingDomainFactoryService() {
	}

	public IEditingDomainFactory getEditingDomainFactory() {
		return factory;
	}
}
