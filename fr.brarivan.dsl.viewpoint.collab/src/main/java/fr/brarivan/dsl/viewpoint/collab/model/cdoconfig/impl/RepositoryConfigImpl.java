/*
 * Stores a host location and a repository name with EMF notification, and compares and hashes
 * configurations by those two values. Two distinct objects with equal values count as the same
 * repository in equals, hashCode and hash-based maps. toString prints them as name@host.
 */
package fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.impl;

import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.CdoconfigPackage;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import java.util.Objects;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Where a repository is. Configurations are rebuilt on each lookup and used as map keys, so they
 * are compared by value.
 */
public class RepositoryConfigImpl extends MinimalEObjectImpl.Container implements RepositoryConfig {

	private String hostLocation;

	private String repositoryName;

	protected RepositoryConfigImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return CdoconfigPackage.eINSTANCE.getRepositoryConfig();
	}

	public String getHostLocation() {
		return hostLocation;
	}

	/**
	 * Sends a notification whenever a listener needs one, even when the value is unchanged.
	 */
	public void setHostLocation(final String newHostLocation) {
		final String old = hostLocation;
		hostLocation = newHostLocation;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, CdoconfigPackage.REPOSITORY_CONFIG__HOST_LOCATION,
					old, hostLocation));
		}
	}

	public String getRepositoryName() {
		return repositoryName;
	}

	public void setRepositoryName(final String newRepositoryName) {
		final String old = repositoryName;
		repositoryName = newRepositoryName;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, CdoconfigPackage.REPOSITORY_CONFIG__REPOSITORY_NAME,
					old, repositoryName));
		}
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// Any RepositoryConfig is accepted, not just this class, and its values are read through
		// the getters.
		if (!(obj instanceof RepositoryConfig)) {
			return false;
		}
		final RepositoryConfig other = (RepositoryConfig) obj;
		// Objects.equals makes two null fields match, so two empty configurations are equal.
		return Objects.equals(hostLocation, other.getHostLocation())
				&& Objects.equals(repositoryName, other.getRepositoryName());
	}

	@Override
	public int hashCode() {
		// Agrees with equals: a host "h:1" with a name "r" hashes the same on every instance.
		// Changing a field on a configuration that is a key in a hash map puts it in the wrong
		// bucket, so it can no longer be found.
		return Objects.hash(hostLocation, repositoryName);
	}

	@Override
	public Object eGet(final int featureID, final boolean resolve, final boolean coreType) {
		switch (featureID) {
		case CdoconfigPackage.REPOSITORY_CONFIG__HOST_LOCATION:
			return getHostLocation();
		case CdoconfigPackage.REPOSITORY_CONFIG__REPOSITORY_NAME:
			return getRepositoryName();
		default:
			return super.eGet(featureID, resolve, coreType);
		}
	}

	@Override
	public void eSet(final int featureID, final Object newValue) {
		switch (featureID) {
		case CdoconfigPackage.REPOSITORY_CONFIG__HOST_LOCATION:
			setHostLocation((String) newValue);
			return;
		case CdoconfigPackage.REPOSITORY_CONFIG__REPOSITORY_NAME:
			setRepositoryName((String) newValue);
			return;
		default:
			super.eSet(featureID, newValue);
		}
	}

	@Override
	public void eUnset(final int featureID) {
		switch (featureID) {
		case CdoconfigPackage.REPOSITORY_CONFIG__HOST_LOCATION:
			setHostLocation(null);
			return;
		case CdoconfigPackage.REPOSITORY_CONFIG__REPOSITORY_NAME:
			setRepositoryName(null);
			return;
		default:
			super.eUnset(featureID);
		}
	}

	@Override
	public boolean eIsSet(final int featureID) {
		switch (featureID) {
		case CdoconfigPackage.REPOSITORY_CONFIG__HOST_LOCATION:
			// A field counts as set whenever it is not null, whichever way it got its value.
			return hostLocation != null;
		case CdoconfigPackage.REPOSITORY_CONFIG__REPOSITORY_NAME:
			return repositoryName != null;
		default:
			return super.eIsSet(featureID);
		}
	}

	@Override
	public String toString() {
		// A null field prints as "null"; a configuration with host "h:1" and name "r" prints
		// "r@h:1".
		return repositoryName + "@" + hostLocation; //$NON-NLS-1$
	}
}
