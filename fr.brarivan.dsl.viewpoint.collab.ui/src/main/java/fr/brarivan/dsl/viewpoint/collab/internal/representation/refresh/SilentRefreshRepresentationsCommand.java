package fr.brarivan.dsl.viewpoint.collab.internal.representation.refresh;

import fr.brarivan.dsl.viewpoint.DRepresentation;
import fr.brarivan.dsl.viewpoint.DSemanticDecorator;

import java.util.ArrayList;
import org.eclipse.emf.common.util.TreeIterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * Refreshes representations after remote changes, without asking or telling the user: the
 * representation elements whose semantic element is unset or gone from the model are removed.
 */
public class SilentRefreshRepresentationsCommand extends RecordingCommand {

	private final DRepresentation[] representations;

	/**
	 * Constructor.
	 * 
	 * @param domain
	 *            the editing domain of the representations
	 * @param representations
	 *            the representations to refresh
	 */
	public SilentRefreshRepresentationsCommand(TransactionalEditingDomain domain, DRepresentation[] representations) {
		super(domain, "Refresh representations"); //$NON-NLS-1$
		this.representations = representations;
	}

	@Override
	protected void doExecute() {
		for (DRepresentation representation : representations) {
			List<EObject> staleElements = new ArrayList<EObject>();
			for (TreeIterator<EObject> contents = representation.eAllContents(); contents.hasNext();) {
				EObject element = contents.next();
				if (element instanceof DSemanticDecorator && isGone(((DSemanticDecorator) element).getTarget())) {
					staleElements.add(element);
					contents.prune();
				}
			}
			for (EObject staleElement : staleElements) {
				EcoreUtil.delete(staleElement, true);
			}
		}
	}

	/** No target, or one that no resource holds any more (detached, or deleted on the repository). */
	private boolean isGone(EObject target) {
		return target == null || !target.eIsProxy() && target.eResource() == null;
	}
}
