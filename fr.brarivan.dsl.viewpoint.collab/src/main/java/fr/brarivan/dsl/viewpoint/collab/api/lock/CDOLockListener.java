/*
 * Relays lock and unlock announcements from other repository sessions to this session. notifyEvent
 * keeps only received messages of the two lock types and decodes their ids. For each view of the
 * local session, it hands the objects that view holds to the permission authority of the view's
 * resource set. It then sends one LockEvent with the same ids to the local session's listeners, so
 * views are told before listeners.
 */
package fr.brarivan.dsl.viewpoint.collab.api.lock;

import fr.brarivan.mda.ecore.extender.business.api.permission.IPermissionAuthority;
import fr.brarivan.mda.ecore.extender.business.api.permission.PermissionAuthorityRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.session.remote.CDORemoteSessionEvent;
import org.eclipse.emf.cdo.session.remote.CDORemoteSessionMessage;
import org.eclipse.emf.cdo.util.ObjectNotFoundException;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.net4j.util.event.IEvent;
import org.eclipse.net4j.util.event.IListener;

/**
 * Listens to the messages other sessions send when they lock or unlock elements, tells the
 * permission authorities of the local views holding these elements, then the local session's
 * listeners.
 */
public class CDOLockListener implements IListener {

	/** The type of the messages announcing locks. */
	public static final String LOCK_MESSAGE_TYPE = "fr.brarivan.dsl.viewpoint.collab.lock_message_type"; //$NON-NLS-1$

	/** The type of the messages announcing unlocks. */
	public static final String UNLOCK_MESSAGE_TYPE = "fr.brarivan.dsl.viewpoint.collab.unlock_message_type"; //$NON-NLS-1$

	public void notifyEvent(final IEvent event) {
		if (event instanceof CDORemoteSessionEvent.MessageReceived) {
			final CDORemoteSessionMessage message = ((CDORemoteSessionEvent.MessageReceived) event).getMessage();
			// A false value means unlock once the next check passes; messages of any other type
			// are ignored.
			final boolean lock = LOCK_MESSAGE_TYPE.equals(message.getType());
			if (lock || UNLOCK_MESSAGE_TYPE.equals(message.getType())) {
				// The event's source is the remote session manager, which leads back to the
				// session owning the views.
				final CDOSession localSession = ((CDORemoteSessionEvent) event).getSource().getLocalSession();
				final Set<CDOID> ids = LockMessageEncoder.INSTANCE.decodeIDs(message);
				for (final CDOView view : localSession.getViews()) {
					notifyPermissionAuthority(view, ids, lock);
				}
				// LockEvent takes a List, so the decoded set is copied in its insertion order,
				// with duplicate ids already dropped.
				final LockEvent lockEvent = new LockEvent(new ArrayList<CDOID>(ids), localSession);
				for (final IListener listener : localSession.getListeners()) {
					listener.notifyEvent(lockEvent);
				}
			}
		}
	}

	private void notifyPermissionAuthority(final CDOView view, final Set<CDOID> ids, final boolean lock) {
		final Collection<CDOObject> objects = new ArrayList<CDOObject>();
		for (final CDOID id : ids) {
			try {
				// Passing false asks for no loading, so an id the view does not already hold gives
				// null or the caught exception and is skipped.
				final CDOObject object = view.getObject(id, false);
				if (object != null) {
					objects.add(object);
				}
			} catch (final ObjectNotFoundException e) {
				// not in this view
			} catch (final IllegalStateException e) {
				// closed view
			}
		}
		// A view holding none of the ids, or having no resource set, gets no authority call.
		if (!objects.isEmpty() && view.getResourceSet() != null) {
			final IPermissionAuthority authority = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(
					view.getResourceSet());
			if (lock) {
				authority.notifyLock(objects);
			} else {
				authority.notifyUnlock(objects);
			}
		}
	}
}
