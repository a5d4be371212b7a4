package fr.brarivan.dsl.viewpoint.collab.internal;

import fr.brarivan.dsl.viewpoint.collab.CDOViewpointActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.session.CDOSessionInvalidationEvent;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.net4j.util.event.IEvent;
import org.eclipse.net4j.util.event.IListener;

/**
 * This class flushes the session command stack when a commit is done by the transaction of the
 * session.
 */
public class CDOSessionCommitListener implements IListener {

    private CollaborativeSession session;

    /**
     * Volatile so that isRegistered sees flag changes made by register or unregister on another
     * thread.
     */
    private volatile boolean registered;

    /**
     * Default constructor.
     * 
     * @param aSession
     *            the remote session
     */
    public CDOSessionCommitListener(CollaborativeSession aSession) {
        session = aSession;
        registered = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.net4j.util.event.IListener#notifyEvent(org.eclipse.net4j.util.event.IEvent)
     */
    public void notifyEvent(IEvent event) {
        if (event instanceof CDOSessionInvalidationEvent) {
            CDOSessionInvalidationEvent sessionEvent = (CDOSessionInvalidationEvent)event;
            try {
                CDORepositoryManager repositoryManager = CDORepositoryManagerRegistry
                        .getRepositoryManager(session);

                // If the event is not remote and triggered by the current session, we need to
                // clear the session command stack.
                if (!sessionEvent.isRemote()
                        && sessionEvent.getLocalTransaction().equals(
                                repositoryManager.getOrCreateTransaction(session))) {
                    // Committed changes are now in the repository, so the commands that made them
                    // are dropped from the undo history.
                    session.getTransactionalEditingDomain().getCommandStack().flush();
                }
            } catch (RepositoryConnectionException exception) {
                CDOViewpointActivator.getDefault().log(IStatus.ERROR,
                        "Error when flushing current session command stack", exception);
            }
        }
    }

    /**
     * Returns true if this listener is registered to the current session.
     * 
     * @return true if registered
     */
    public boolean isRegistered() {
        return registered;
    }

    /**
     * Adds this listener to the CDO session of the transaction corresponding to the current session.
     */
    public void register() {
        // Prevents the listener from being added twice to the CDO session, which would flush once
        // per registration.
        if (registered) {
            return;
        }
        try {
            CDORepositoryManager repositoryManager = CDORepositoryManagerRegistry
                    .getRepositoryManager(session);
            CDOTransaction transaction = repositoryManager.getOrCreateTransaction(session);
            // Without a transaction the flag stays false, so a later call can retry.
            if (transaction != null) {
                CDOSession cdoSession = transaction.getSession();
                cdoSession.addListener(this);
                registered = true;
            }
        } catch (RepositoryConnectionException exception) {
            CDOViewpointActivator.getDefault().log(IStatus.ERROR,
                    "Error when adding a commit listener to current session.", exception);
            registered = false;
        }
    }

    /**
     * Removes this listener from the current CDO session.
     */
    public void unregister() {
        try {
            // Looks up the session's current CDO session rather than going through
            // getOrCreateTransaction as register does. If there is no current session, the flag is
            // left unchanged.
            CDORepositoryManager repositoryManager = session.getRepositoryManager();
            CDOSession cdoSession = repositoryManager.getCurrentCDOSession();
            if (cdoSession != null) {
                cdoSession.removeListener(this);
                registered = false;
            }
        } catch (RepositoryConnectionException e) {
            CDOViewpointActivator.getDefault().getLog().log(
                    new Status(IStatus.WARNING, "fr.brarivan.dsl.viewpoint.collab",
                            "Error when removing a commit listener from current session."));
            // Reset even on failure, so a later register call tries to add the listener again.
            registered = false;
        }
    }
}
