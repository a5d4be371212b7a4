package fr.brarivan.dsl.viewpoint.collab.internal;

import java.util.Collection;
import java.util.Map;

import org.eclipse.emf.cdo.transaction.CDOInvalidCrossReferenceResolver;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * Before a commit, removes the references to objects no longer in the repository. The removal is
 * run as a command of the editing domain, so it happens inside a write transaction and the
 * elements it modifies are locked like any other change.
 */
public class EMFTAwareInvalidCrossReferenceResolver implements CDOInvalidCrossReferenceResolver {

	private final TransactionalEditingDomain domain;

	/**
	 * Constructor.
	 * 
	 * @param domain
	 *            the editing domain of the transaction's resource set
	 */
	public EMFTAwareInvalidCrossReferenceResolver(final TransactionalEditingDomain domain) {
		this.domain = domain;
	}

	public void resolveInvalidCrossReferences(final CDOTransaction transaction,
			final Map<EObject, Collection<EStructuralFeature.Setting>> invalidCrossReferences) {
		if (invalidCrossReferences.isEmpty()) {
			return;
		}
		domain.getCommandStack().execute(new RecordingCommand(domain, "Remove invalid references") { //$NON-NLS-1$
			@Override
			protected void doExecute() {
				for (final Map.Entry<EObject, Collection<EStructuralFeature.Setting>> entry : invalidCrossReferences
						.entrySet()) {
					for (final EStructuralFeature.Setting setting : entry.getValue()) {
						EcoreUtil.remove(setting, entry.getKey());
					}
				}
			}
		});
	}
}
