/*
 * Manages one CDO repository connection: it lazily builds a Net4j TCP container, connector and
 * session configuration, opens a CDO session, then opens at most one CDO transaction per EMF
 * ResourceSet. A transaction can also get a push-transaction wrapper that stores uncommitted
 * changes in a file, and a detached-object locker; both are kept in maps and torn down together in
 * doCloseTransaction. Callers must go through getOrCreateTransaction first, since it is what opens
 * the session. Closing the last registered transaction closes the session, connector and
 * container, and drops this manager from CDORepositoryManagerRegistry, so the next request for the
 * same config builds a fresh manager.
 */
package fr.brarivan.dsl.viewpoint.collab.api;

import com.google.common.collect.Maps;

import fr.brarivan.dsl.common.tools.api.util.Option;
import fr.brarivan.dsl.common.tools.api.util.Options;
import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.collab.CDOViewpointActivator;
import fr.brarivan.dsl.viewpoint.collab.api.branch.CDOBranchSelectorRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.branch.IBranchSelector;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockListener;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.lock.DetachedObjectLocker;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOViewpointPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.internal.CDOViewpointStaleReferencePolicy;
import fr.brarivan.dsl.viewpoint.collab.internal.EMFTAwareInvalidCrossReferenceResolver;
import fr.brarivan.dsl.viewpoint.collab.internal.lock.DetachedObjectLockerImpl;
import fr.brarivan.dsl.viewpoint.collab.internal.session.ViewpointCloseSessionExceptionHandler;
import fr.brarivan.dsl.viewpoint.collab.internal.session.ViewpointRecoveringCDOSessionConfigurationImpl;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.CDOCommonSession;
import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.lock.IDurableLockingManager;
import org.eclipse.emf.cdo.common.revision.CDORevisionKey;
import org.eclipse.emf.cdo.common.util.CDOException;
import org.eclipse.emf.cdo.net4j.CDONet4jUtil;
import org.eclipse.emf.cdo.net4j.CDOSessionConfiguration;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.transaction.CDOPushTransaction;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.cdo.view.CDOInvalidationPolicy;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.internal.cdo.session.DelegatingSessionProtocol;
import org.eclipse.emf.spi.cdo.AbstractObjectConflictResolver;
import org.eclipse.emf.spi.cdo.InternalCDOObject;
import org.eclipse.emf.spi.cdo.InternalCDOSession;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.net4j.Net4jUtil;
import org.eclipse.net4j.channel.ChannelException;
import org.eclipse.net4j.connector.ConnectorException;
import org.eclipse.net4j.connector.IConnector;
import org.eclipse.net4j.signal.RemoteException;
import org.eclipse.net4j.tcp.TCPUtil;
import org.eclipse.net4j.util.concurrent.TimeoutRuntimeException;
import org.eclipse.net4j.util.container.ContainerUtil;
import org.eclipse.net4j.util.container.IManagedContainer;
import org.eclipse.net4j.util.factory.ProductCreationException;

/**
 * Declare a repository and expose the connection logic and transaction management logic.
 * 
 */
public final class CDORepositoryManager {
	/**
	 * Read once when the class is initialized, so later preference changes are not seen here. It
	 * is true only when both the durable locking and the save/commit decorrelation preferences are
	 * on.
	 */
	private final static boolean ENABLE_PUSH_TRANSACTIONS;

	static {
		ENABLE_PUSH_TRANSACTIONS = CDOViewpointActivator
				.getDefault()
				.getPreferenceStore()
				.getBoolean(CDOViewpointPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING.name())
				&& CDOViewpointActivator
						.getDefault()
						.getPreferenceStore()
						.getBoolean(
								CDOViewpointPreferenceKeys.PREF_ENABLE_SAVE_AND_COMMIT_DECORELATION
										.name());
	}

	private static final String REPOSITORY_CONNECTION_TIMEOUT_MESSAGE = "Cannot connect to the Repository. Make sure you have valid configuration informations and try again.\n";
	private static final String REPOSITORY_CONNECTION_CHANNEL_MESSAGE = "Cannot connect to the Repository. The channel seems invalid. Make sure you have valid configuration informations and try again.\n";
	/**
	 * Applied to every transaction opened here, so locks stay held after a commit.
	 */
	private static final boolean ENABLE_AUTO_RELEASE_LOCK = false;
	/**
	 * On invalidation the object's cached revision is cleared. Objects reported as invalid are
	 * left untouched.
	 */
	private static final CDOInvalidationPolicy VIEWPOINT_CDO_INVALIDATION_POLICY = new CDOInvalidationPolicy() {

		@Override
		public void handleInvalidObject(final CDOObject object) {
		}

		@Override
		public void handleInvalidation(final CDOObject object, final CDORevisionKey key) {
			((InternalCDOObject) object).cdoInternalSetRevision(null);
		}
	};

	/* CDO attributes */
	private IConnector connector;

	/**
	 * The container, connector, configuration and session are all null until the first
	 * getOrCreateSession call. They are reset to null again by closeSession.
	 */
	private IManagedContainer container;

	private CDOSessionConfiguration cdoSessionConfiguration;

	private CDOSession cdoSession;

	/**
	 * Set from the session resource URI or through the setter; getAirdResourceId maps null to an
	 * empty string.
	 */
	private String airdResourceId;

	private final RepositoryConfig repositoryConfig;

	/**
	 * Holds one transaction per resource set. The linked map keeps opening order, which
	 * closeAllActiveTransactions follows.
	 */
	private Map<ResourceSet, CDOTransaction> activeTransactions = Maps.newLinkedHashMap();

	/**
	 * Filled only by getOrCreatePushTransaction when push transactions are enabled, and keyed by
	 * the plain session transaction.
	 */
	private Map<CDOTransaction, CDOPushTransaction> transactionsToPushTransactions = Maps
			.newLinkedHashMap();

	/**
	 * Lockers are created lazily by getDetachedObjectLocker and removed and disposed by
	 * doCloseTransaction.
	 */
	private Map<ResourceSet, DetachedObjectLocker> resourceSetToDetachedObjectLockers = new LinkedHashMap<ResourceSet, DetachedObjectLocker>();

	private CDOLockListener sessionCDOLockListener;

	/**
	 * May stay null when no authentication manager is registered for this config; the
	 * security-failure retry then does nothing.
	 */
	private CDOAuthenticationManager authenticationManager;

	/**
	 * Package-private: CDORepositoryManagerRegistry creates one manager per RepositoryConfig and
	 * hands it out.
	 */
	CDORepositoryManager(final RepositoryConfig config) {
		repositoryConfig = config;
	}

	/**
	 * Get the RepositoryConfiguration.
	 * 
	 * @return the RepositoryConfig
	 */
	public RepositoryConfig getRepositoryConfiguration() {
		return repositoryConfig;
	}

	/**
	 * Get or create the CDO transaction to interact with the repository. The URI of the session
	 * resource is recorded as the AIRD resource id.
	 * 
	 * @param viewpointSession
	 *            the session to get the transaction for
	 * @return the CDOTransaction associated to the session
	 * @throws RepositoryConnectionException
	 *             if the repository cannot be reached
	 */
	public CDOTransaction getOrCreateTransaction(final Session viewpointSession)
			throws RepositoryConnectionException {
		final Resource sessionResource = viewpointSession.getSessionResource();
		// Without a session resource the previously recorded id is kept.
		if (sessionResource != null) {
			final URI sessionResourceURI = sessionResource.getURI();
			airdResourceId = sessionResourceURI.toString();
		}

		return getOrCreateTransaction(viewpointSession.getTransactionalEditingDomain()
				.getResourceSet());
	}

	/**
	 * Get or create the CDO transaction to interact with the repository.
	 * 
	 * @param resourceSet
	 *            the resourceSet to use in the transaction
	 * @return a new CDOTransaction using the given resourceSet to model data
	 * @throws RepositoryConnectionException
	 *             if the repository cannot be reached
	 */
	public CDOTransaction getOrCreateTransaction(final ResourceSet resourceSet)
			throws RepositoryConnectionException {
		// Passing no durable locking id makes the private overload pick a branch through the
		// branch selector instead.
		return getOrCreateTransaction(resourceSet, Options.<String> newNone());
	}

	/**
	 * Get or create the CDO transaction to interact with the repository using the given durable
	 * locking ID
	 * 
	 * @param resourceSet
	 *            the resourceSet to use in the transaction
	 * @param durableLockingID
	 *            the durable locking ID to recover in the given transaction
	 * @return a new CDODurableTransaction using the given resourceSet to model data
	 * @throws RepositoryConnectionException
	 *             if the repository cannot be reached
	 */
	public CDOTransaction getOrCreateTransaction(final ResourceSet resourceSet,
			final String durableLockingID) throws RepositoryConnectionException {
		// A null id is rejected before any connection is attempted. An unknown lock area on the
		// server is mapped to the same exception type.
		if (durableLockingID == null) {
			throw new InvalidDurableLockingIDException("Invalid durable locking ID");
		} else {
			try {
				return getOrCreateTransaction(resourceSet, Options.newSome(durableLockingID));
			} catch (final IDurableLockingManager.LockAreaNotFoundException e) {
				throw new InvalidDurableLockingIDException("Invalid durable locking ID");
			}
		}
	}

	private CDOTransaction getOrCreateTransaction(final ResourceSet resourceSet,
			final Option<String> durableLockingID) throws RepositoryConnectionException {
		// This may leave cdoSession null or closed, for example while a connection error is
		// pending. The check below then falls through to the failure branch.
		getOrCreateSession();

		CDOTransaction newTransaction = null;
		// An existing entry is reused as is; a new transaction is opened only when none is
		// registered and a session exists.
		if (activeTransactions.get(resourceSet) == null && cdoSession != null) {
			// A durable locking id reopens that lock area. Otherwise a selected branch is used, or
			// the session's default branch when the selector gives none.
			if (durableLockingID.some()) {
				newTransaction = cdoSession.openTransaction(durableLockingID.get(), resourceSet);
			} else {
				final Option<CDOBranch> branch = getBranchForNewTransaction(cdoSession);
				if (branch.some()) {
					newTransaction = cdoSession.openTransaction(branch.get(), resourceSet);
				} else {
					newTransaction = cdoSession.openTransaction(resourceSet);
				}
			}
			// The transaction is registered before its options are set, so that its detached object
			// locker is created with them; lock state is computed from it afterwards.
			activeTransactions.put(resourceSet, newTransaction);
			updateTransactionOptions(newTransaction);
			CDOLockManager.INSTANCE.computeLockedElementsFromDurableTransaction(newTransaction);
		}
		// The load-and-prefetch adapter is added on every call, including when an existing
		// transaction is reused.
		CDOResourceLoadAnPrefetchAdapter.addCDOResourceLoadAndPrefetchAdapter(resourceSet);
		// A missing or closed transaction, e.g. because the session could not be opened, tears the
		// whole connection down and raises the error.
		if (activeTransactions.get(resourceSet) != null
				&& !activeTransactions.get(resourceSet).isClosed()) {
			return activeTransactions.get(resourceSet);
		} else {
			closeSession(true);
			throw new RepositoryConnectionException(
					"Cannot connect to the repository "
							+ getRepositoryConfiguration().getRepositoryName() + " at "
							+ getRepositoryConfiguration().getHostLocation());
		}
	}

	/**
     * Get the session relative push transaction.
     * 
     * @param viewpointSession
     *            the session to get the transaction for
     * @return the CDOTransaction associated to the session
     * @throws RepositoryConnectionException
     *             if the repository cannot be reached or the local changes cannot be handled
     */
    public CDOPushTransaction getOrCreatePushTransaction(final Session viewpointSession)
            throws RepositoryConnectionException {
        // Non-collaborative sessions are rejected before any connection is made, even when push
        // transactions are disabled.
        if (!(viewpointSession instanceof CollaborativeSession)) {
            throw new IllegalArgumentException("Session should be a Collaborative Session");
        }

        // If push transactions are disabled, then the tx is null.
        if (ENABLE_PUSH_TRANSACTIONS) {
            // The push wrapper is created once per session transaction and then looked up from the
            // map.
            final CDOTransaction sessionTransaction = getOrCreateTransaction(viewpointSession);
            if (transactionsToPushTransactions.get(sessionTransaction) == null) {
                final File file = ((CollaborativeSession) viewpointSession)
                        .getFileForStoringChanges();
                // Without a storage file no wrapper is created, so the method returns null in that
                // case too.
                if (file != null) {
                    try {
                        final CDOPushTransaction pushTransaction = new CDOPushTransaction(
                                sessionTransaction, file, true);
                        transactionsToPushTransactions.put(sessionTransaction, pushTransaction);
                    } catch (IOException e) {
                        // Failures to write the change file and failures to reload stored
                        // non-committed changes are reported with distinct messages.
                        throw new RepositoryConnectionException("Impossible to save changes locally", e.getMessage());
                    } catch (IllegalStateException e) {
                        throw new RepositoryConnectionException("Error while loading non-committed changes", e.getMessage());
                    }
                }
            }
            return transactionsToPushTransactions.get(sessionTransaction);
        } else {
            // Callers must handle null here, because push transactions are disabled by preference.
            return null;
        }
    }

	/**
	 * Close the given transaction. The session is closed once no active transaction remains.
	 * 
	 * @param activeTransaction
	 *            the transaction to close
	 */
	public void closeTransaction(final CDOTransaction activeTransaction) {
		try {
			// Transactions are tracked by resource set, so a transaction that was never registered
			// here is ignored.
			if (activeTransactions.containsKey(activeTransaction.getResourceSet())) {
				activeTransactions.remove(activeTransaction.getResourceSet());
				doCloseTransaction(activeTransaction);
				// Closing the last tracked transaction also closes the session and deactivates the
				// container.
				if (activeTransactions.isEmpty()) {
					closeSession(true);
				}
			}
		} catch (final NullPointerException e) {
			// close what can still be closed
			if (activeTransaction != null && !activeTransaction.isClosed()) {
				doCloseTransaction(activeTransaction);
			}
			// If the session is already closed, only the registry mapping for this config is
			// dropped. Otherwise the session is closed once it has no views left.
			if (activeTransaction != null && activeTransaction.getSession().isClosed()) {
				CDORepositoryManagerRegistry.removeRepositoryManager(repositoryConfig);
			} else if (activeTransaction != null
					&& activeTransaction.getSession().getViews().length == 0) {
				closeSession(true);
			}
		}
	}

	/**
	 * Close the CDO transaction related to the given session.
	 * 
	 * @param collabSession
	 *            the remote session for which to close the transaction
	 */
	public void closeTransaction(final CollaborativeSession collabSession) {
		// Does nothing when the session's resource set has no transaction here.
		if (activeTransactions.containsKey(collabSession.getTransactionalEditingDomain()
				.getResourceSet())) {
			closeTransaction(activeTransactions.get(collabSession.getTransactionalEditingDomain()
					.getResourceSet()));
		}
	}

	/**
	 * Close all the currently open transactions, then close the session.
	 * 
	 * @param deactivateSession
	 *            if the connection container should be deactivated
	 */
	public void closeAllActiveTransactions(final boolean deactivateSession) {
		// doCloseTransaction never modifies activeTransactions, so iterating its values while
		// closing is allowed. The map is cleared only afterwards.
		for (final CDOTransaction activeTransaction : activeTransactions.values()) {
			doCloseTransaction(activeTransaction);
		}
		activeTransactions.clear();
		// The flag only decides whether the container is deactivated; the session and connector
		// are closed either way.
		closeSession(deactivateSession);
	}

	/**
	 * Returns null when the resource set has no registered transaction.
	 */
	public DetachedObjectLocker getDetachedObjectLocker(final ResourceSet resourceSet) {
		DetachedObjectLocker detachedObjectLocker = resourceSetToDetachedObjectLockers
				.get(resourceSet);
		if (detachedObjectLocker == null) {
			Object o = activeTransactions.get(resourceSet);
			// A push wrapper is preferred over the plain transaction. During transaction creation
			// no wrapper exists yet, so the locker cached then wraps the plain transaction and
			// later calls reuse it.
			CDOPushTransaction cdoPushTransaction = transactionsToPushTransactions.get(o);
			if (cdoPushTransaction != null) {
				o = cdoPushTransaction;
			}
			if (o != null) {
				detachedObjectLocker = new DetachedObjectLockerImpl((CDOTransaction) o);
				resourceSetToDetachedObjectLockers.put(resourceSet, detachedObjectLocker);
			}
		}
		return detachedObjectLocker;
	}

	private CDOSession getOrCreateSession() throws RepositoryConnectionException {
		try {
			// After closeSession has nulled the configuration, this rebuilds a new container,
			// connector and configuration.
			if (cdoSessionConfiguration == null) {
				createSessionConfiguration();
			}

			// A session whose protocol is not a DelegatingSessionProtocol with a non-null delegate
			// is closed here so that it is reopened below.
			if (cdoSession != null && !validateExistingSessionProtocolAsDelegate()) {
				cdoSession.close();
			}

			// No new session is opened while a connection error is pending, so cdoSession can stay
			// null or closed.
			if ((cdoSession == null || cdoSession.isClosed())
					&& !ViewpointCloseSessionExceptionHandler.isConnectionErrorPending()) {

				cdoSession = cdoSessionConfiguration.openSession();

				// Passive updates are enabled in ADDITIONS mode for each newly opened session.
				cdoSession.options().setPassiveUpdateEnabled(true);
				cdoSession.options().setPassiveUpdateMode(CDOCommonSession.Options.PassiveUpdateMode.ADDITIONS);

				sessionCDOLockListener = new CDOLockListener();
				cdoSession.getRemoteSessionManager().addListener(sessionCDOLockListener);

				/*
				 * Save a reference between the cdo session and the cdo server
				 */
				CDORepositoryManagerRegistry.registerCDORepositoryManager(this, cdoSession);
			}

			CDOUtil.setLegacyModeDefault(true);
		} catch (final TimeoutRuntimeException tre) {
			// Each connection failure releases the session, connector and container before it is
			// reported, so a later call starts from scratch.
			closeSession(true);
			throw new RepositoryConnectionException(REPOSITORY_CONNECTION_TIMEOUT_MESSAGE,
					tre.getMessage());
		} catch (final ChannelException ce) {
			closeSession(true);
			throw new RepositoryConnectionException(ce.getMessage(),
					REPOSITORY_CONNECTION_CHANNEL_MESSAGE);
		} catch (final CDOException cdoE) {
			closeSession(true);
			throw new RepositoryConnectionException(cdoE.getMessage(), cdoE.getMessage());
		} catch (final RemoteException net4je) {
			// On a security failure the session is reopened recursively for as long as the
			// authentication manager returns true. Otherwise the method returns the current
			// cdoSession without throwing.
			if (net4je.getCause() instanceof SecurityException) {
				if (authenticationManager != null) {
					if (authenticationManager.notifyAuthenticationFailed(net4je.getMessage())) {
						cdoSession = null;
						getOrCreateSession();
					}
				}
			} else {
				closeSession(true);
				// Other remote errors become an unchecked CDOException whose message has the
				// server's repository-not-found class prefix removed.
				throw new CDOException(net4je.getMessage().replace(
						"org.eclipse.emf.cdo.server.RepositoryNotFoundException:", ""));
			}
		} catch (ProductCreationException e) {
			closeSession(true);
			throw new RepositoryConnectionException(e.getMessage(), e.getMessage());
		} catch (ConnectorException e) {
			closeSession(true);
			throw new RepositoryConnectionException(e.getMessage(), e.getMessage());
		}

		return cdoSession;
	}

	/**
	 * True only for an internal session whose protocol is a DelegatingSessionProtocol with a
	 * non-null delegate.
	 */
	private boolean validateExistingSessionProtocolAsDelegate() {
		if (cdoSession instanceof InternalCDOSession) {
            if (((InternalCDOSession)cdoSession).getSessionProtocol() instanceof DelegatingSessionProtocol) {
				if (((DelegatingSessionProtocol) ((InternalCDOSession)cdoSession).getSessionProtocol())
                        .getDelegate() != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The Net4j, TCP and CDO factories must be registered and the container activated before the
	 * TCP connector is fetched from it.
	 */
	private void createSessionConfiguration() {
		CDOUtil.setLegacyModeDefault(true);
		container = ContainerUtil.createContainer();
		Net4jUtil.prepareContainer(container);
		TCPUtil.prepareContainer(container);
		CDONet4jUtil.prepareContainer(container);
		container.activate();

		connector = TCPUtil.getConnector(container, repositoryConfig.getHostLocation());
		cdoSessionConfiguration = new ViewpointRecoveringCDOSessionConfigurationImpl(this, container);
		cdoSessionConfiguration.setConnector(connector);
		cdoSessionConfiguration.setRepositoryName(repositoryConfig.getRepositoryName());

		// Credentials come from the authentication manager only when one is registered for this
		// config.
		authenticationManager = CDOAuthenticationManagerRegistry.getAuthenticationManager(repositoryConfig);
		if (authenticationManager != null) {
			authenticationManager.setRepositoryConfig(repositoryConfig);
			cdoSessionConfiguration.getAuthenticator().setCredentialsProvider(authenticationManager);
		}
	}

	private void updateTransactionOptions(CDOTransaction cdoTransaction) {

		cdoTransaction.options().setAutoReleaseLocksEnabled(ENABLE_AUTO_RELEASE_LOCK);

		// On conflicts, remote changes are taken first and the local changes are then reapplied.
		cdoTransaction.options().addConflictResolver(
				new AbstractObjectConflictResolver.TakeRemoteChangesThenApplyLocalChanges());

		cdoTransaction.options().setInvalidationPolicy(VIEWPOINT_CDO_INVALIDATION_POLICY);

		cdoTransaction.options().setStaleReferenceBehaviour(new CDOViewpointStaleReferencePolicy());

		// The cross-reference resolver is installed only when the resource set belongs to a
		// transactional editing domain.
		final TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(cdoTransaction
				.getResourceSet());
		if (domain != null) {
			cdoTransaction.options().setInvalidCrossReferenceResolver(
					new EMFTAwareInvalidCrossReferenceResolver(domain));
		}

		// Called for its side effect of creating and caching the locker. This relies on the
		// transaction already being in activeTransactions.
		this.getDetachedObjectLocker(cdoTransaction.getResourceSet());

		// Unlike ENABLE_PUSH_TRANSACTIONS, this preference is read again for each new transaction.
		cdoTransaction.enableDurableLocking(CDOViewpointActivator.getDefault().getPreferenceStore()
				.getBoolean(CDOViewpointPreferenceKeys.PREF_ENABLE_DURABLE_LOCKING.name()));
	}

	/**
	 * The session is unregistered before it is closed. The connector is always closed, and the
	 * container reference is dropped even when it is left active.
	 */
	private void closeSession(final boolean closeContainer) {
		if (cdoSession != null) {
			CDORepositoryManagerRegistry.unregisterRepositoryManager(cdoSession);
			cdoSession.close();
			cdoSession = null;
		}

		if (connector != null) {
			connector.close();
		}
		connector = null;
		if (closeContainer && container != null) {
			container.deactivate();
		}
		container = null;
		cdoSessionConfiguration = null;
		// Removing the config mapping makes the registry create a new manager for the same config
		// on the next request.
		CDORepositoryManagerRegistry.removeRepositoryManager(repositoryConfig);
	}

	private void doCloseTransaction(final CDOTransaction cdoTransaction) {
		// An already closed transaction returns here, so its locks, locker and adapter are not
		// cleaned up.
		if (cdoTransaction.isClosed()) {
			return;
		}

		try {
			// Rollback discards uncommitted changes. The implicit locks are released in the
			// finally block even when rollback fails.
			cdoTransaction.rollback();
		} catch (final IllegalStateException e) {
			if (CDOViewpointActivator.getDefault().isDebugging()) {
				CDOViewpointActivator.getDefault().getLog()
						.log(new Status(IStatus.WARNING, "fr.brarivan.dsl.viewpoint.collab",
								"Error while connecting to remote CDO server"));
			}
		} finally {
			CDOLockManager.INSTANCE.releaseAllImplicitLocksAcquiredByTransaction(cdoTransaction);
		}

		CDOLockManager.INSTANCE.dispose(cdoTransaction);

		// The locker and prefetch adapter are keyed by resource set, so they are removed only when
		// the transaction still has a view set.
		if (cdoTransaction.getViewSet() != null) {
			final DetachedObjectLocker detachedObjectLocker = resourceSetToDetachedObjectLockers
					.remove(cdoTransaction.getResourceSet());
			if (detachedObjectLocker != null) {
				detachedObjectLocker.dispose();
			}
			CDOResourceLoadAnPrefetchAdapter
					.removeCDOResourceLoadAndPrefetchAdapter(cdoTransaction.getResourceSet());
		}
		CDOTransaction cdoTransactionToClose = null;
		// When a push wrapper exists, the wrapper is closed and its mapping removed instead of
		// closing the plain transaction directly.
		CDOPushTransaction cdoPushTransaction = transactionsToPushTransactions.get(cdoTransaction);
		if (cdoPushTransaction != null) {
			cdoTransactionToClose = transactionsToPushTransactions.remove(cdoTransaction);
		} else {
			cdoTransactionToClose = cdoTransaction;
		}
		cdoTransactionToClose.close();
	}

	/**
	 * Returns none when no selector is registered, when the selector names no branch, or when the
	 * named branch does not exist. The last case is logged as an error.
	 */
	private Option<CDOBranch> getBranchForNewTransaction(final CDOSession activeSession) {
		final Option<IBranchSelector> branchSelector = CDOBranchSelectorRegistry
				.getBranchSelector(activeSession);
		if (branchSelector.some()) {
			final String branchName = branchSelector.get().getBranchToUse(activeSession);
			if (branchName != null) {
				// The lookup uses the cdoSession field; in the shown call it is the same object as
				// activeSession.
				final CDOBranch branch = cdoSession.getBranchManager().getBranch(branchName);
				if (branch != null) {
					return Options.newSome(branch);
				} else {
					CDOViewpointActivator
							.getDefault()
							.getLog()
							.log(new Status(
									IStatus.ERROR,
									"fr.brarivan.dsl.viewpoint.collab",
									new StringBuilder(
											"Error while connecting to Repository : Branch ")
											.append(branchName)
											.append(" does not exists. Default branch will be used.")
											.toString()));
				}
			}
		}
		return Options.newNone();
	}

	/**
	 * Get the Id of the AIRD resource for which this repository has been opened.
	 * 
	 * @return the Id of the AIRD Resource
	 */
	public String getAirdResourceId() {
		if (airdResourceId != null) {
			return airdResourceId;
		}
		return ""; //$NON-NLS-1$
	}

	public void setAirdResourceId(final String airdResourceId) {
		this.airdResourceId = airdResourceId;
	}

	/**
	 * May return null, or a closed session after a failed connection.
	 */
	public CDOSession getCurrentCDOSession() {
		return cdoSession;
	}

}
