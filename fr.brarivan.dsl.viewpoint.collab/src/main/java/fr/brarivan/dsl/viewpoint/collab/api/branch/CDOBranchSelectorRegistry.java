package fr.brarivan.dsl.viewpoint.collab.api.branch;

import fr.brarivan.dsl.common.tools.api.util.Option;
import fr.brarivan.dsl.common.tools.api.util.Options;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.cdo.session.CDOSession;

/**
 * Holds the branch selectors. The first registered selector is used.
 */
public final class CDOBranchSelectorRegistry {

	private static final List<IBranchSelector> SELECTORS = new CopyOnWriteArrayList<IBranchSelector>();

	private CDOBranchSelectorRegistry() {
		// prevent instantiation
	}

	/**
	 * The selector choosing the branch of the given session's transactions.
	 * 
	 * @param session
	 *            the session
	 * @return the selector, or none when no selector is registered
	 */
	public static Option<IBranchSelector> getBranchSelector(final CDOSession session) {
		if (SELECTORS.isEmpty()) {
			return Options.newNone();
		}
		return Options.newSome(SELECTORS.get(0));
	}

	public static void registerBranchSelector(final IBranchSelector selector) {
		SELECTORS.add(selector);
	}

	public static void unregisterBranchSelector(final IBranchSelector selector) {
		SELECTORS.remove(selector);
	}
}
