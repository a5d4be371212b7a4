// Stand-in for Acceleo's Template (org.eclipse.acceleo.model, not served on Maven Central): a
// template with one parameter, applied to the model elements of the parameter's type.
package org.eclipse.acceleo.model.mtl;

/**
 * A template: a name, one typed parameter and a body.
 */
public class Template extends MtlNode {

	private final String name;

	private final String parameterName;

	private final String parameterType;

	/**
	 * @param name
	 *            the template name
	 * @param parameterName
	 *            the name of the parameter variable
	 * @param parameterType
	 *            the name of the parameter's type (an EClass name)
	 * @param startPosition
	 *            the offset of the template declaration
	 */
	public Template(String name, String parameterName, String parameterType, int startPosition) {
		super(startPosition);
		this.name = name;
		this.parameterName = parameterName;
		this.parameterType = parameterType;
	}

	public String getName() {
		return name;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getParameterType() {
		return parameterType;
	}
}
