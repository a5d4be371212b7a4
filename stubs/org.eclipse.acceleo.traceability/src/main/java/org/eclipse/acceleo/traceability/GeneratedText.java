// Stand-in for Acceleo's GeneratedText (org.eclipse.acceleo.traceability, not served on Maven
// Central): a region of a generated file with the module element and the model element that produced
// it.
package org.eclipse.acceleo.traceability;

/**
 * A region [startOffset, endOffset) of a generated file.
 */
public class GeneratedText extends TraceElement {

	private final int startOffset;

	private final int endOffset;

	private final ModuleElement moduleElement;

	private final InputElement sourceElement;

	/**
	 * @param startOffset
	 *            the first offset of the region
	 * @param endOffset
	 *            the offset after the region
	 * @param moduleElement
	 *            the module element that produced the text
	 * @param sourceElement
	 *            the model element the text was produced for, or null
	 */
	public GeneratedText(int startOffset, int endOffset, ModuleElement moduleElement,
			InputElement sourceElement) {
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.moduleElement = moduleElement;
		this.sourceElement = sourceElement;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	public ModuleElement getModuleElement() {
		return moduleElement;
	}

	public InputElement getSourceElement() {
		return sourceElement;
	}
}
