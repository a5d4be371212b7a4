// Stand-in for Acceleo's AcceleoTextGenerationEvent (org.eclipse.acceleo.engine, not served on Maven
// Central): one text event of a generation.
package org.eclipse.acceleo.engine.event;

import org.eclipse.emf.ecore.EObject;

/**
 * A text event: the text, the module element and model element that produced it, and its trace.
 */
public class AcceleoTextGenerationEvent {

	private final String text;

	private final EObject block;

	private final EObject source;

	private final EObject traceabilityInformation;

	/**
	 * @param text
	 *            the generated text (or file path, or file content)
	 * @param block
	 *            the module element that produced it
	 * @param source
	 *            the model element it was produced for
	 * @param traceabilityInformation
	 *            its trace (GeneratedText or GeneratedFile)
	 */
	public AcceleoTextGenerationEvent(String text, EObject block, EObject source,
			EObject traceabilityInformation) {
		this.text = text;
		this.block = block;
		this.source = source;
		this.traceabilityInformation = traceabilityInformation;
	}

	public String getText() {
		return text;
	}

	public EObject getSource() {
		return source;
	}

	public EObject getTraceabilityInformation() {
		return traceabilityInformation;
	}
}
