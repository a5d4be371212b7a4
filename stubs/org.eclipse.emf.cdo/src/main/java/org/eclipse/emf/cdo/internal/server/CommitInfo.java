// Stand-in for CDO's commit info (not served on Maven Central): what one commit changed in the repository.
package org.eclipse.emf.cdo.internal.server;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.cdo.common.id.CDOID;

public final class CommitInfo {
	private final long timeStamp;

	private final Set<CDOID> newIDs;

	private final Set<CDOID> changedIDs;

	private final Set<CDOID> detachedIDs;

	private final Map<CDOID, Rev> revisions;

	public CommitInfo(long timeStamp, Set<CDOID> newIDs, Set<CDOID> changedIDs, Set<CDOID> detachedIDs,
			Map<CDOID, Rev> revisions) {
		this.timeStamp = timeStamp;
		this.newIDs = Collections.unmodifiableSet(newIDs);
		this.changedIDs = Collections.unmodifiableSet(changedIDs);
		this.detachedIDs = Collections.unmodifiableSet(detachedIDs);
		this.revisions = Collections.unmodifiableMap(revisions);
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public Set<CDOID> getNewIDs() {
		return newIDs;
	}

	public Set<CDOID> getChangedIDs() {
		return changedIDs;
	}

	public Set<CDOID> getDetachedIDs() {
		return detachedIDs;
	}

	/** The stored revisions of the new and changed ids. */
	public Map<CDOID, Rev> getRevisions() {
		return revisions;
	}
}
