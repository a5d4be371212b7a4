/*
 * Holds a repository configuration and a resource path with EMF notification. The configuration is
 * contained: setting it updates the container link on both the old and the new value, and all
 * resulting notifications are collected and sent once. The reflective methods route feature ids to
 * the typed getters and setters, so both ways of access behave the same.
 */
package fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.impl;

import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.CdoconfigPackage;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RemoteResourceConfig;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * A resource held by a repository.
 */
public class RemoteResourceConfigImpl extends MinimalEObjectImpl.Container implements RemoteResourceConfig {

	/**
	 * A contained object; only one container may hold it at a time.
	 */
	private RepositoryConfig repositoryConfig;

	private String resourcePath;

	protected RemoteResourceConfigImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return CdoconfigPackage.eINSTANCE.getRemoteResourceConfig();
	}

	public RepositoryConfig getRepositoryConfig() {
		return repositoryConfig;
	}

	/**
	 * Sets the field and queues a notification without touching the other end. setRepositoryConfig
	 * and eInverseRemove both use it, after the container links are already dealt with.
	 */
	private NotificationChain basicSetRepositoryConfig(final RepositoryConfig newRepositoryConfig,
			final NotificationChain notifications) {
		NotificationChain msgs = notifications;
		final RepositoryConfig old = repositoryConfig;
		repositoryConfig = newRepositoryConfig;
		if (eNotificationRequired()) {
			final ENotificationImpl notification = new ENotificationImpl(this, Notification.SET,
					CdoconfigPackage.REMOTE_RESOURCE_CONFIG__REPOSITORY_CONFIG, old, newRepositoryConfig);
			if (msgs == null) {
				msgs = notification;
			} else {
				msgs.add(notification);
			}
		}
		return msgs;
	}

	public void setRepositoryConfig(final RepositoryConfig newRepositoryConfig) {
		// Compares by identity, not equals: a distinct RepositoryConfig with the same host and
		// name still replaces the current one and moves containers.
		if (newRepositoryConfig != repositoryConfig) {
			NotificationChain msgs = null;
			if (repositoryConfig != null) {
				// EOPPOSITE_FEATURE_BASE minus the feature id (here minus 0) is how EMF names a
				// containment without an opposite; this drops the old config's link to this
				// container.
				msgs = ((InternalEObject) repositoryConfig).eInverseRemove(this, EOPPOSITE_FEATURE_BASE
						- CdoconfigPackage.REMOTE_RESOURCE_CONFIG__REPOSITORY_CONFIG, null, msgs);
			}
			if (newRepositoryConfig != null) {
				// The new config takes this object as its container and leaves any container it
				// had before.
				msgs = ((InternalEObject) newRepositoryConfig).eInverseAdd(this, EOPPOSITE_FEATURE_BASE
						- CdoconfigPackage.REMOTE_RESOURCE_CONFIG__REPOSITORY_CONFIG, null, msgs);
			}
			msgs = basicSetRepositoryConfig(newRepositoryConfig, msgs);
			if (msgs != null) {
				// Every notification from the old config, the new config and this field goes out
				// together in one dispatch.
				msgs.dispatch();
			}
		} else if (eNotificationRequired()) {
			// Setting the same object again still sends a SET notification whose old and new
			// values are equal.
			eNotify(new ENotificationImpl(this, Notification.SET,
					CdoconfigPackage.REMOTE_RESOURCE_CONFIG__REPOSITORY_CONFIG, newRepositoryConfig,
					newRepositoryConfig));
		}
	}

	public String getResourcePath() {
		return resourcePath;
	}

	/**
	 * Unlike the reference setter, this sends a notification even when the path does not change.
	 */
	public void setResourcePath(final String newResourcePath) {
		final String old = resourcePath;
		resourcePath = newResourcePath;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					CdoconfigPackage.REMOTE_RESOURCE_CONFIG__RESOURCE_PATH, old, resourcePath));
		}
	}

	@Override
	public NotificationChain eInverseRemove(final InternalEObject otherEnd, final int featureID,
			final NotificationChain msgs) {
		// Reached when the contained config is moved into another container; the field is cleared
		// with no further inverse calls, since the other side already handled them.
		if (featureID == CdoconfigPackage.REMOTE_RESOURCE_CONFIG__REPOSITORY_CONFIG) {
			return basicSetRepositoryConfig(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(final int featureID, final boolean resolve, final boolean coreType) {
		switch (featureID) {
		case CdoconfigPackage.REMOTE_RESOURCE_CONFIG__REPOSITORY_CONFIG:
			return getRepositoryConfig();
		case CdoconfigPackage.REMOTE_RESOURCE_CONFIG__RESOURCE_PATH:
			return getResourcePath();
		default:
			return super.eGet(featureID, resolve, coreType);
		}
	}

	@Override
	public void eSet(final int featureID, final Object newValue) {
		switch (featureID) {
		case CdoconfigPackage.REMOTE_RESOURCE_CONFIG__REPOSITORY_CONFIG:
			setRepositoryConfig((RepositoryConfig) newValue);
			return;
		case CdoconfigPackage.REMOTE_RESOURCE_CONFIG__RESOURCE_PATH:
			setResourcePath((String) newValue);
			return;
		default:
			super.eSet(featureID, newValue);
		}
	}

	@Override
	public void eUnset(final int featureID) {
		switch (featureID) {
		case CdoconfigPackage.REMOTE_RESOURCE_CONFIG__REPOSITORY_CONFIG:
			// Unsetting stores null, and eIsSet treats null as unset, so an unset feature and one
			// set to null cannot be told apart.
			setRepositoryConfig(null);
			return;
		case CdoconfigPackage.REMOTE_RESOURCE_CONFIG__RESOURCE_PATH:
			setResourcePath(null);
			return;
		default:
			super.eUnset(featureID);
		}
	}

	@Override
	public boolean eIsSet(final int featureID) {
		switch (featureID) {
		case CdoconfigPackage.REMOTE_RESOURCE_CONFIG__REPOSITORY_CONFIG:
			return repositoryConfig != null;
		case CdoconfigPackage.REMOTE_RESOURCE_CONFIG__RESOURCE_PATH:
			return resourcePath != null;
		default:
			return super.eIsSet(featureID);
		}
	}
}
