// Stand-in for Acceleo's FileBlock (org.eclipse.acceleo.model, not served on Maven Central): the text
// of its body goes to the file its expression names, relative to the target folder.
package org.eclipse.acceleo.model.mtl;

/**
 * A block writing its body to a file.
 */
public class FileBlock extends MtlNode {

	/**
	 * @param startPosition
	 *            the offset of the block's opening tag
	 */
	public FileBlock(int startPosition) {
		super(startPosition);
	}
}
