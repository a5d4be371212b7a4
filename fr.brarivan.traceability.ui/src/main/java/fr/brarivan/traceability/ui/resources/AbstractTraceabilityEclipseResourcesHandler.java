/*
 * Gives each open and reveal operation of the handler interface a default that does nothing and
 * returns false, so a subclass overrides only the variants it supports while the rest report
 * failure.
 */
package fr.brarivan.traceability.ui.resources;

import fr.brarivan.traceability.core.utils.Region;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.ui.IEditorInput;

public abstract class AbstractTraceabilityEclipseResourcesHandler implements
		ITraceabilityEclipseResourcesHandler {

	/**
	 * {@inheritDoc}
	 */
	public boolean openAndReveal(IFile file, URI uri) {
		// Every default here returns false, which the interface documents as meaning not revealed
		// or not opened.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean openAndReveal(IEditorInput editorInput, URI uri) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean openAndReveal(IFile file, Region region) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean openAndReveal(IEditorInput editorInput, Region region) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean open(IFile file) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean open(IEditorInput editorInput) {
		return false;
	}
}
