package fr.brarivan.dsl.viewpoint.collab.model.cdoconfig;

import org.eclipse.emf.ecore.EObject;

/**
 * Where a repository is: "host:port" and the repository name. Two configurations with the same
 * values are equal.
 */
public interface RepositoryConfig extends EObject {

	String getHostLocation();

	void setHostLocation(String value);

	String getRepositoryName();

	void setRepositoryName(String value);
}
