package fr.brarivan.traceability.ui;

import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Contract used by the traceability plugin to reproduce the body generation of a given file.
 */
public interface IGenerationLauncher {

	/**
	 * Returns if the generator relaunch is feasible.
	 * @param generatorId the generator's ID
	 * @return if the generator relaunch is feasible.
	 */
	boolean canRelaunch(String generatorId);

	/**
	 * Relaunch the generation of the given files handled by the given generator ID.
	 * @param generatorId the generator's ID
	 * @param files the files regenerated
	 * @param monitor monitor used by the traceability plugin
	 * @return if the generation was effectively relaunched
	 */
	boolean relaunch(String generatorId, Set<IResource> files, IProgressMonitor monitor);

	/**
	 * Launch a generation in preview mode.
	 * @param generatorId  the generator's ID
	 * @param files the files to preview
	 * @param monitor monitor used by the traceability plugin
	 * @return The container containing the generated files in preview mode
	 */
	IContainer launchPreview(String generatorId, Set<IResource> files, IProgressMonitor monitor);
	
}
