/*
 * Generation launcher for the tests that can relaunch every generator, never reports a relaunch as
 * done, and records each preview request without building a preview.
 */
package fr.brarivan.traceability.ui.tests;

import fr.brarivan.traceability.ui.IGenerationLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Generation launcher of the tests: records the launch IDs it is asked to preview.
 */
public class RecordingLauncher implements IGenerationLauncher {

	/**
	 * Static and shared across tests, so callers clear it before relying on its content.
	 */
	public static final List<String> PREVIEWS = new ArrayList<String>();

	public boolean canRelaunch(String generatorId) {
		return true;
	}

	public boolean relaunch(String generatorId, Set<IResource> files, IProgressMonitor monitor) {
		return false;
	}

	/**
	 * Records the ID and returns null, as no preview container is ever created.
	 */
	public IContainer launchPreview(String generatorId, Set<IResource> files, IProgressMonitor monitor) {
		PREVIEWS.add(generatorId);
		return null;
	}
}
