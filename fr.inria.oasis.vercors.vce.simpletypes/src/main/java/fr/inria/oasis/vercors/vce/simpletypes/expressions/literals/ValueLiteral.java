package fr.inria.oasis.vercors.vce.simpletypes.expressions.literals;

/**
 * A literal holding its constant value; prints as the value.
 */
public abstract class ValueLiteral<T> extends Literal {

	protected T value;

	protected ValueLiteral(T value) {
		this.value = value;
	}

	/**
	 * Always false, like the other expressions.
	 */
	@Override
	public boolean evaluate() {
		return false;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

}
