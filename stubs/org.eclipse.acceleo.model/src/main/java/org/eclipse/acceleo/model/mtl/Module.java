// Stand-in for Acceleo's Module (org.eclipse.acceleo.model, not served on Maven Central): the root
// of a parsed module, holding its templates.
package org.eclipse.acceleo.model.mtl;

/**
 * A module: a named set of templates.
 */
public class Module extends MtlNode {

	private final String name;

	/**
	 * @param name
	 *            the module name
	 * @param startPosition
	 *            the offset of the module declaration
	 */
	public Module(String name, int startPosition) {
		super(startPosition);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * @param templateName
	 *            a template name
	 * @return the first template of this module with that name, or null
	 */
	public Template getTemplate(String templateName) {
		for (MtlNode node : getBody()) {
			if (node instanceof Template && ((Template)node).getName().equals(templateName)) {
				return (Template)node;
			}
		}
		return null;
	}
}
