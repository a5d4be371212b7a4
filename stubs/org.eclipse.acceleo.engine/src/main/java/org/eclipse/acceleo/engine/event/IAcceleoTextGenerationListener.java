// Stand-in for Acceleo's IAcceleoTextGenerationListener (org.eclipse.acceleo.engine, not served on
// Maven Central): told by the engine of each text it generates, each file path it computes, each file
// it writes and, if it asks for it, of the end of a generation.
package org.eclipse.acceleo.engine.event;

/**
 * Listener of a generation's text events.
 */
public interface IAcceleoTextGenerationListener {

	/**
	 * @param event
	 *            a piece of text appended to a generated file; its traceability information is the
	 *            GeneratedText of that piece
	 */
	void textGenerated(AcceleoTextGenerationEvent event);

	/**
	 * @param event
	 *            the path of a file about to be generated (its text); its traceability information is
	 *            the GeneratedFile
	 */
	void filePathComputed(AcceleoTextGenerationEvent event);

	/**
	 * @param event
	 *            a file written (its text is the whole file content); its traceability information is
	 *            the GeneratedFile with all its regions
	 */
	void fileGenerated(AcceleoTextGenerationEvent event);

	/**
	 * @param event
	 *            the end of a generation; no traceability information
	 */
	void generationEnd(AcceleoTextGenerationEvent event);

	/**
	 * @return true if {@link #generationEnd(AcceleoTextGenerationEvent)} is to be called
	 */
	boolean listensToGenerationEnd();
}
