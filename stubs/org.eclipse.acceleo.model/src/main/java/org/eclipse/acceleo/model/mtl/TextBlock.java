// Stand-in for the static text of an Acceleo module (org.eclipse.acceleo.model, not served on Maven
// Central): text written as it is.
package org.eclipse.acceleo.model.mtl;

/**
 * Static text of a template body.
 */
public class TextBlock extends MtlNode {

	private final String text;

	/**
	 * @param text
	 *            the text
	 * @param startPosition
	 *            the offset of the text in the module
	 */
	public TextBlock(String text, int startPosition) {
		super(startPosition);
		this.text = text;
		setEndPosition(startPosition + text.length());
	}

	public String getText() {
		return text;
	}
}
