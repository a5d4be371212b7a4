package fr.inria.oasis.vercors.vce.simpletypes.expressions;

/**
 * The protected constructor limits creation to subclasses and this package.
 */
public class LocalVariable extends Variable {

	protected LocalVariable() {
	}

	/**
	 * Returns the value of the 'initializer' containment reference.
	 * 
	 */
	public Expression getInitializer() {
		return initializer;
	}

	/**
	 * Sets the 'initializer' containment reference.
	 * 
	 */
	public void setInitializer(Expression newInitializer) {
		// May stay null, for a variable declared without an initial value.
		initializer = newInitializer;
	}

	protected Expression initializer;

}
