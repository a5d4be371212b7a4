// Stand-in for a CDO server repository (not served on Maven Central): stores revisions in memory, hands out
// read/write locks per object, keeps durable lock areas and tells the sessions about each commit.
package org.eclipse.emf.cdo.internal.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.id.CDOIDUtil;
import org.eclipse.emf.cdo.common.lock.IDurableLockingManager;
import org.eclipse.emf.cdo.server.IRepository;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.internal.cdo.session.CDOSessionImpl;
import org.eclipse.emf.internal.cdo.transaction.CDOTransactionImpl;
import org.eclipse.net4j.internal.tcp.TCPAcceptor;
import org.eclipse.net4j.util.concurrent.IRWLockManager.LockType;
import org.eclipse.net4j.util.concurrent.TimeoutRuntimeException;
import org.eclipse.net4j.util.security.IPasswordCredentials;
import org.eclipse.net4j.util.security.IPasswordCredentialsProvider;

public final class Repository implements IRepository {
	private static final List<Repository> ALL = new CopyOnWriteArrayList<Repository>();

	private static final SecureRandom RANDOM = new SecureRandom();

	private final String host;

	private final int port;

	private final String name;

	private final Map<String, String> users;

	private final TCPAcceptor acceptor;

	private final CDOBranch mainBranch = new BranchImpl();

	private volatile boolean active = true;

	private long lastID;

	private long lastCommitTime;

	private int lastSessionID;

	private final CDOID rootID;

	private final Map<CDOID, Rev> revisions = new HashMap<CDOID, Rev>();

	/** For each stored object: its container object, or its resource for a root. */
	private final Map<CDOID, CDOID> containerOf = new HashMap<CDOID, CDOID>();

	private final List<CDOSessionImpl> sessions = new CopyOnWriteArrayList<CDOSessionImpl>();

	private final Map<CDOID, LockEntry> locks = new HashMap<CDOID, LockEntry>();

	private final Map<String, LockOwner> lockAreas = new HashMap<String, LockOwner>();

	private Repository(String host, int port, String name, Map<String, String> users, TCPAcceptor acceptor) {
		this.host = host;
		this.port = port;
		this.name = name;
		this.users = users == null ? null : new HashMap<String, String>(users);
		this.acceptor = acceptor;
		rootID = CDOIDUtil.createLong(++lastID);
		revisions.put(rootID, new Rev(rootID, Rev.Kind.ROOT, null, 1, "", null, null, null, mainBranch)); //$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	public static synchronized Repository create(String host, int port, String name, Map<String, String> users) {
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException("A repository needs a name"); //$NON-NLS-1$
		}
		String[] hostPort = TCPAcceptor.parse(host + ":" + port); //$NON-NLS-1$
		TCPAcceptor acceptor = TCPAcceptor.lookup(hostPort[0], port);
		if (acceptor == null || !acceptor.isActive()) {
			acceptor = TCPAcceptor.create(hostPort[0] + ":" + port); //$NON-NLS-1$
			acceptor.setServer(new LinkedHashMap<String, Repository>());
			acceptor.activate();
		}
		Map<String, Repository> served = (Map<String, Repository>) acceptor.getServer();
		synchronized (served) {
			Repository existing = served.get(name);
			if (existing != null && existing.isActive()) {
				throw new IllegalStateException("Repository " + name + " already exists at " + hostPort[0] + ":" + port); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			Repository repository = new Repository(hostPort[0], port, name, users, acceptor);
			served.put(name, repository);
			ALL.add(repository);
			return repository;
		}
	}

	public static Repository lookup(String host, int port, String name) {
		TCPAcceptor acceptor = TCPAcceptor.lookup(host, port);
		return acceptor == null ? null : lookup(acceptor, name);
	}

	/** The active repository of that name behind the acceptor, or null. */
	@SuppressWarnings("unchecked")
	public static Repository lookup(TCPAcceptor acceptor, String name) {
		Object server = acceptor.getServer();
		if (!(server instanceof Map<?, ?>)) {
			return null;
		}
		Map<String, Repository> served = (Map<String, Repository>) server;
		synchronized (served) {
			Repository repository = served.get(name);
			return repository != null && repository.isActive() ? repository : null;
		}
	}

	public static List<Repository> getAll() {
		return new ArrayList<Repository>(ALL);
	}

	public String getName() {
		return name;
	}

	public String getUUID() {
		return name;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public boolean isActive() {
		return active;
	}

	public CDOBranch getMainBranch() {
		return mainBranch;
	}

	@SuppressWarnings("unchecked")
	public void deactivate() {
		synchronized (this) {
			if (!active) {
				return;
			}
			active = false;
			notifyAll();
		}
		ALL.remove(this);
		Map<String, Repository> served = (Map<String, Repository>) acceptor.getServer();
		boolean last;
		synchronized (served) {
			if (served.get(name) == this) {
				served.remove(name);
			}
			last = served.isEmpty();
		}
		for (CDOSessionImpl session : sessions) {
			session.connectionLost();
		}
		sessions.clear();
		if (last) {
			acceptor.deactivate();
		}
		synchronized (this) {
			revisions.clear();
			containerOf.clear();
			locks.clear();
			lockAreas.clear();
		}
	}

	/**
	 * Checks the credentials; returns the user id (null when the repository asks for none).
	 * 
	 * @throws SecurityException
	 *             if the credentials are missing or wrong
	 */
	public String authenticate(IPasswordCredentialsProvider provider) {
		if (users == null) {
			if (provider != null) {
				IPasswordCredentials credentials = provider.getCredentials();
				return credentials == null ? null : credentials.getUserID();
			}
			return null;
		}
		if (provider == null) {
			throw new SecurityException("No credentials provider configured"); //$NON-NLS-1$
		}
		IPasswordCredentials credentials = provider.getCredentials();
		if (credentials == null || credentials.getUserID() == null) {
			throw new SecurityException("Authentication cancelled"); //$NON-NLS-1$
		}
		String expected = users.get(credentials.getUserID());
		char[] password = credentials.getPassword();
		if (expected == null || password == null || !expected.equals(new String(password))) {
			throw new SecurityException("Access denied"); //$NON-NLS-1$
		}
		return credentials.getUserID();
	}

	public synchronized int addSession(CDOSessionImpl session) {
		sessions.add(session);
		return ++lastSessionID;
	}

	public void removeSession(CDOSessionImpl session) {
		sessions.remove(session);
	}

	public List<CDOSessionImpl> getSessions() {
		return new ArrayList<CDOSessionImpl>(sessions);
	}

	public CDOID getRootID() {
		return rootID;
	}

	public synchronized Rev get(CDOID id) {
		return id == null ? null : revisions.get(id);
	}

	public synchronized CDOID newID() {
		return CDOIDUtil.createLong(++lastID);
	}

	/** The resource node holding the object (through its containers), or null. */
	public synchronized CDOID getResourceID(CDOID objectID) {
		CDOID current = objectID;
		Set<CDOID> seen = new HashSet<CDOID>();
		while (current != null && seen.add(current)) {
			Rev rev = revisions.get(current);
			if (rev != null && rev.isNode()) {
				return current;
			}
			current = containerOf.get(current);
		}
		return null;
	}

	/** The path of a node ("/" for the root), or null if there is none. */
	public synchronized String getPath(CDOID nodeID) {
		Rev rev = revisions.get(nodeID);
		if (rev == null || !rev.isNode()) {
			return null;
		}
		if (rev.getKind() == Rev.Kind.ROOT) {
			return "/"; //$NON-NLS-1$
		}
		String parentPath = getPath(rev.getContainerID());
		if (parentPath == null) {
			return null;
		}
		return ("/".equals(parentPath) ? "" : parentPath) + "/" + rev.getName(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** The child node of that name under the node, or null. */
	public synchronized CDOID getChildNode(CDOID parentID, String childName) {
		Rev parent = revisions.get(parentID);
		if (parent == null || parent.getKind() == Rev.Kind.RESOURCE || !parent.isNode()) {
			return null;
		}
		for (CDOID child : parent.getContents()) {
			Rev rev = revisions.get(child);
			if (rev != null && childName.equals(rev.getName())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Stores a commit. Changed revisions carry the version they were based on, new ones version 0.
	 * 
	 * @throws CommitException
	 *             if another commit changed or removed one of the objects meanwhile, or a new
	 *             node's path is taken
	 */
	public CommitInfo commit(List<Rev> revs, Map<CDOID, Integer> detached) throws CommitException {
		CommitInfo info;
		synchronized (this) {
			if (!active) {
				throw new CommitException("Repository " + name + " is not active"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			for (Rev rev : revs) {
				if (rev.getVersion() > 0) {
					Rev current = revisions.get(rev.getID());
					if (current == null) {
						throw new CommitException("Object " + rev.getID() + " was removed by another commit"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					if (current.getVersion() != rev.getVersion()) {
						throw new CommitException("Attempt to modify historical revision: " + rev.getID() + "v" //$NON-NLS-1$ //$NON-NLS-2$
								+ rev.getVersion() + " (now v" + current.getVersion() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			for (Map.Entry<CDOID, Integer> entry : detached.entrySet()) {
				Rev current = revisions.get(entry.getKey());
				if (current != null && current.getVersion() != entry.getValue().intValue()) {
					throw new CommitException("Attempt to detach historical revision: " + entry.getKey()); //$NON-NLS-1$
				}
			}
			Map<CDOID, List<CDOID>> newChildNodes = new LinkedHashMap<CDOID, List<CDOID>>();
			Map<CDOID, Set<String>> newNames = new HashMap<CDOID, Set<String>>();
			for (Rev rev : revs) {
				if (rev.getVersion() == 0 && rev.isNode()) {
					CDOID parent = rev.getContainerID();
					Set<String> names = newNames.get(parent);
					if (names == null) {
						names = new HashSet<String>();
						newNames.put(parent, names);
					}
					if (!names.add(rev.getName()) || getChildNode(parent, rev.getName()) != null) {
						throw new CommitException("Duplicate resource node " + rev.getName()); //$NON-NLS-1$
					}
					List<CDOID> children = newChildNodes.get(parent);
					if (children == null) {
						children = new ArrayList<CDOID>();
						newChildNodes.put(parent, children);
					}
					children.add(rev.getID());
				}
			}
			long timeStamp = Math.max(System.currentTimeMillis(), lastCommitTime + 1);
			lastCommitTime = timeStamp;
			Set<CDOID> newIDs = new LinkedHashSet<CDOID>();
			Set<CDOID> changedIDs = new LinkedHashSet<CDOID>();
			Map<CDOID, Rev> stored = new LinkedHashMap<CDOID, Rev>();
			for (CDOID id : detached.keySet()) {
				revisions.remove(id);
				containerOf.remove(id);
				locks.remove(id);
			}
			for (Rev rev : revs) {
				for (CDOID child : getContainedIDs(rev)) {
					containerOf.put(child, rev.getID());
				}
			}
			for (Rev rev : revs) {
				CDOID container = rev.isNode() ? rev.getContainerID() : containerOf.get(rev.getID());
				Rev toStore = rev.withVersion(rev.getVersion() + 1, container);
				revisions.put(rev.getID(), toStore);
				stored.put(rev.getID(), toStore);
				(rev.getVersion() == 0 ? newIDs : changedIDs).add(rev.getID());
			}
			for (Map.Entry<CDOID, List<CDOID>> entry : newChildNodes.entrySet()) {
				Rev parent = revisions.get(entry.getKey());
				List<CDOID> contents = new ArrayList<CDOID>(parent.getContents());
				contents.addAll(entry.getValue());
				Rev toStore = parent.withContents(contents, parent.getVersion() + 1);
				revisions.put(parent.getID(), toStore);
				stored.put(parent.getID(), toStore);
				if (!newIDs.contains(parent.getID())) {
					changedIDs.add(parent.getID());
				}
			}
			info = new CommitInfo(timeStamp, newIDs, changedIDs, new LinkedHashSet<CDOID>(detached.keySet()), stored);
			notifyAll();
		}
		return info;
	}

	/** Tells every session of the repository about a commit (the committing one included). */
	public void distribute(CommitInfo info, CDOSessionImpl committer, CDOTransactionImpl transaction) {
		for (CDOSessionImpl session : sessions) {
			try {
				session.handleCommit(info, committer, transaction);
			} catch (RuntimeException ex) {
				// A session failing to take the changes does not undo the commit.
				ex.printStackTrace();
			}
		}
	}

	private static List<CDOID> getContainedIDs(Rev rev) {
		List<CDOID> result = new ArrayList<CDOID>();
		if (rev.getKind() == Rev.Kind.RESOURCE) {
			result.addAll(rev.getContents());
		}
		for (Map.Entry<EStructuralFeature, Object> entry : rev.getValues().entrySet()) {
			if (entry.getKey() instanceof EReference && ((EReference) entry.getKey()).isContainment()) {
				Object value = entry.getValue();
				if (value instanceof CDOID) {
					result.add((CDOID) value);
				} else if (value instanceof List<?>) {
					for (Object element : (List<?>) value) {
						if (element instanceof CDOID) {
							result.add((CDOID) element);
						}
					}
				}
			}
		}
		return result;
	}

	/* Locks */

	private static final class LockEntry {
		LockOwner writeOwner;

		final Set<LockOwner> readOwners = new HashSet<LockOwner>();

		boolean isEmpty() {
			return writeOwner == null && readOwners.isEmpty();
		}
	}

	private boolean grantable(LockOwner owner, CDOID id, LockType type) {
		LockEntry entry = locks.get(id);
		if (entry == null) {
			return true;
		}
		if (entry.writeOwner != null && entry.writeOwner != owner) {
			return false;
		}
		if (type == LockType.WRITE) {
			for (LockOwner reader : entry.readOwners) {
				if (reader != owner) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Grants the locks on all the ids to the owner at once, waiting until no other owner holds
	 * a conflicting lock. A timeout of 0 waits without end, a negative one does not wait.
	 */
	public synchronized void lock(LockOwner owner, Collection<CDOID> ids, LockType type, long timeout)
			throws InterruptedException {
		long deadline = timeout > 0 ? System.currentTimeMillis() + timeout : 0;
		for (;;) {
			checkActive();
			boolean all = true;
			for (CDOID id : ids) {
				if (!grantable(owner, id, type)) {
					all = false;
					break;
				}
			}
			if (all) {
				for (CDOID id : ids) {
					LockEntry entry = locks.get(id);
					if (entry == null) {
						entry = new LockEntry();
						locks.put(id, entry);
					}
					if (type == LockType.WRITE) {
						entry.writeOwner = owner;
					} else {
						entry.readOwners.add(owner);
					}
				}
				return;
			}
			long wait = 0;
			if (timeout < 0) {
				throw new TimeoutRuntimeException("Could not lock objects within " + timeout + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (timeout > 0) {
				wait = deadline - System.currentTimeMillis();
				if (wait <= 0) {
					throw new TimeoutRuntimeException("Could not lock objects within " + timeout + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			wait(wait);
		}
	}

	public synchronized void unlock(LockOwner owner, Collection<CDOID> ids, LockType type) {
		for (CDOID id : ids) {
			LockEntry entry = locks.get(id);
			if (entry != null) {
				if (type == null || type == LockType.WRITE) {
					if (entry.writeOwner == owner) {
						entry.writeOwner = null;
					}
				}
				if (type == null || type == LockType.READ) {
					entry.readOwners.remove(owner);
				}
				if (entry.isEmpty()) {
					locks.remove(id);
				}
			}
		}
		notifyAll();
	}

	public synchronized void unlockAll(LockOwner owner) {
		unlock(owner, new ArrayList<CDOID>(locks.keySet()), null);
	}

	public synchronized boolean isLocked(LockOwner owner, CDOID id, LockType type) {
		LockEntry entry = locks.get(id);
		if (entry == null) {
			return false;
		}
		return type == LockType.WRITE ? entry.writeOwner == owner : entry.readOwners.contains(owner);
	}

	public synchronized boolean isLockedByOthers(LockOwner owner, CDOID id, LockType type) {
		LockEntry entry = locks.get(id);
		if (entry == null) {
			return false;
		}
		if (type == LockType.WRITE) {
			return entry.writeOwner != null && entry.writeOwner != owner;
		}
		for (LockOwner reader : entry.readOwners) {
			if (reader != owner) {
				return true;
			}
		}
		return false;
	}

	/** Makes the owner's locks durable; returns the id of its lock area. */
	public synchronized String createLockArea(LockOwner owner) {
		if (owner.getDurableLockingID() != null) {
			return owner.getDurableLockingID();
		}
		byte[] bytes = new byte[12];
		RANDOM.nextBytes(bytes);
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			builder.append(String.format("%02x", b & 0xff)); //$NON-NLS-1$
		}
		String id = builder.toString();
		owner.setDurableLockingID(id);
		lockAreas.put(id, owner);
		return id;
	}

	/** The owner's locks are no longer durable (they stay held by its view). */
	public synchronized void deleteLockArea(LockOwner owner) {
		if (owner.getDurableLockingID() != null) {
			lockAreas.remove(owner.getDurableLockingID());
			owner.setDurableLockingID(null);
		}
	}

	/**
	 * @throws IDurableLockingManager.LockAreaNotFoundException
	 *             if there is no lock area of that id
	 */
	public synchronized LockOwner getLockArea(String durableLockingID) {
		LockOwner owner = lockAreas.get(durableLockingID);
		if (owner == null) {
			throw new IDurableLockingManager.LockAreaNotFoundException(durableLockingID);
		}
		return owner;
	}

	private void checkActive() {
		if (!active) {
			throw new IllegalStateException("Repository " + name + " is not active"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public String toString() {
		return "Repository[" + name + "@" + host + ":" + port + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * This stub has only the main branch, while a CDO repository can also hold sub-branches.
	 */
	private static final class BranchImpl implements CDOBranch {
		public int getID() {
			return MAIN_BRANCH_ID;
		}

		public String getName() {
			return MAIN_BRANCH_NAME;
		}

		public String getPathName() {
			return MAIN_BRANCH_NAME;
		}

		public boolean isMainBranch() {
			return true;
		}

		@Override
		public String toString() {
			return "Branch[MAIN]"; //$NON-NLS-1$
		}
	}
}
