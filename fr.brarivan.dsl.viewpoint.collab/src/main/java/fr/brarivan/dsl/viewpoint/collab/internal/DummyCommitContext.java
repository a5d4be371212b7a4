package fr.brarivan.dsl.viewpoint.collab.internal;

import java.util.Collections;
import java.util.Map;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.transaction.CDOCommitContext;
import org.eclipse.emf.cdo.transaction.CDOTransaction;

/**
 * An empty commit context, given when savepoints are collapsed outside any commit.
 */
public final class DummyCommitContext implements CDOCommitContext {

	/** The shared empty context. */
	public static final DummyCommitContext INSTANCE = new DummyCommitContext();

	private DummyCommitContext() {
		// shared instance
	}

	public CDOTransaction getTransaction() {
		return null;
	}

	public Map<CDOID, CDOObject> getNewObjects() {
		return Collections.emptyMap();
	}

	public Map<CDOID, CDOObject> getDirtyObjects() {
		return Collections.emptyMap();
	}

	public Map<CDOID, CDOObject> getDetachedObjects() {
		return Collections.emptyMap();
	}
}
