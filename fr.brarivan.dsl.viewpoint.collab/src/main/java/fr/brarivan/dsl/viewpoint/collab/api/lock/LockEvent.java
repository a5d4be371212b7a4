package fr.brarivan.dsl.viewpoint.collab.api.lock;

import java.util.List;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.net4j.util.event.IEvent;
import org.eclipse.net4j.util.event.INotifier;

/**
 * Sent to the listeners of a session when elements have been locked or unlocked.
 */
public class LockEvent implements IEvent {

	private final List<CDOID> lockedElements;

	private final CDOSession session;

	/**
	 * Constructor.
	 * 
	 * @param lockedElements
	 *            the ids of the elements whose lock changed
	 * @param session
	 *            the session the event is sent to
	 */
	public LockEvent(final List<CDOID> lockedElements, final CDOSession session) {
		this.lockedElements = lockedElements;
		this.session = session;
	}

	public INotifier getSource() {
		return session;
	}

	public List<CDOID> getLockedElements() {
		return lockedElements;
	}
}
