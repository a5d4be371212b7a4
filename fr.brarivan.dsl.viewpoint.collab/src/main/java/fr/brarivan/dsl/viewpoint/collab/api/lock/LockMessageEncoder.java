package fr.brarivan.dsl.viewpoint.collab.api.lock;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.id.CDOIDUtil;
import org.eclipse.emf.cdo.session.remote.CDORemoteSessionMessage;

/**
 * Writes and reads the messages telling other sessions which elements were locked or unlocked.
 * The message data is the list of ids, comma separated.
 */
public final class LockMessageEncoder {

	/** The shared encoder. */
	public static final LockMessageEncoder INSTANCE = new LockMessageEncoder();

	private static final String SEPARATOR = ","; //$NON-NLS-1$

	private LockMessageEncoder() {
		// shared instance
	}

	/**
	 * Creates a message of the given type carrying the given ids.
	 * 
	 * @param type
	 *            the message type
	 * @param ids
	 *            the ids
	 * @return the message
	 */
	public CDORemoteSessionMessage createLockMessage(final String type, final Set<CDOID> ids) {
		final StringBuilder builder = new StringBuilder();
		for (final CDOID id : ids) {
			if (builder.length() > 0) {
				builder.append(SEPARATOR);
			}
			CDOIDUtil.write(builder, id);
		}
		final CDORemoteSessionMessage message = new CDORemoteSessionMessage(type);
		message.setData(builder.toString().getBytes(StandardCharsets.UTF_8));
		return message;
	}

	/**
	 * Reads the ids carried by a message.
	 * 
	 * @param message
	 *            the message
	 * @return the ids
	 */
	public Set<CDOID> decodeIDs(final CDORemoteSessionMessage message) {
		final Set<CDOID> ids = new LinkedHashSet<CDOID>();
		final byte[] data = message.getData();
		if (data != null && data.length > 0) {
			for (final String fragment : new String(data, StandardCharsets.UTF_8).split(SEPARATOR)) {
				final CDOID id = CDOIDUtil.readOrNull(fragment);
				if (id != null) {
					ids.add(id);
				}
			}
		}
		return ids;
	}

	/**
	 * The ids of the given objects.
	 * 
	 * @param objects
	 *            the objects
	 * @return their ids
	 */
	public Set<CDOID> getIDs(final Set<CDOObject> objects) {
		final Set<CDOID> ids = new LinkedHashSet<CDOID>();
		for (final CDOObject object : objects) {
			ids.add(object.cdoID());
		}
		return ids;
	}
}
