package fr.brarivan.traceability.ui.resources;

import fr.brarivan.traceability.core.utils.Region;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.ui.IEditorInput;

/**
 * Describes how to open and reveal traceability resources.
 * 
 */
public interface ITraceabilityEclipseResourcesHandler  {
	/**
	 * Open and reveal the element described by the given URI.
	 * 
	 * @param textResource
	 *            {@link IFile} where to find the text.
	 * @param uri
	 *            {@link URI} of the element to reveal.
	 * @return true if the element was revealed, false if not.
	 */
	boolean openAndReveal(IFile textResource, URI uri);

	/**
	 * Open and reveal the element described by the given URI.
	 * 
	 * @param editorInputWithUri
	 *            {@link IEditorInput} where to find the text.
	 * @param uri
	 *            {@link URI} of the element to reveal.
	 * @return true if the element was revealed, false if not.
	 */
	boolean openAndReveal(IEditorInput editorInputWithUri, URI uri);

	/**
	 * Open and reveal the element described by the given {@link Region}.
	 * 
	 * @param textResource
	 *            {@link IFile} where to find the text.
	 * @param region
	 *            {@link Region} of the element to reveal.
	 * @return true if the element was revealed, false if not.
	 */
	boolean openAndReveal(IFile textResource, Region region);

	/**
	 * Open and reveal the element described by the given {@link Region}.
	 * 
	 * @param editorInputWithUri
	 *            {@link IEditorInput} where to find the text.
	 * @param region
	 *            {@link Region} of the element to reveal.
	 * @return true if the element was revealed, false if not.
	 */
	boolean openAndReveal(IEditorInput editorInputWithUri, Region region);

	/**
	 * Open the given {@link IFile}.
	 * 
	 * @param textResource
	 *            {@link IFile} to open.
	 * @return true if the file was opened, false if not.
	 */
	boolean open(IFile textResource);

	/**
	 * Open the given {@link IEditorInput}.
	 * 
	 * @param editorInputWithUri
	 *            {@link IEditorInput} to open.
	 * @return true if the editor input was opened, false if not.
	 */
	boolean open(IEditorInput editorInputWithUri);
}
