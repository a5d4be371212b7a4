package fr.brarivan.dsl.viewpoint.collab.model.cdoconfig;

import org.eclipse.emf.ecore.EObject;

/**
 * A resource held by a repository: the repository and the resource's path in it.
 */
public interface RemoteResourceConfig extends EObject {

	RepositoryConfig getRepositoryConfig();

	void setRepositoryConfig(RepositoryConfig value);

	String getResourcePath();

	void setResourcePath(String value);
}
