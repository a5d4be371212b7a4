package fr.inria.oasis.vercors.vce.simpletypes.expressions.literals;

/**
 * A constant string, held without its quotes.
 */
public class StringLiteral extends ValueLiteral<String> {

	public StringLiteral(String value) {
		super(value);
	}

	/**
	 * The text between double quotes, as it is written in a label.
	 */
	@Override
	public String toString() {
		return "\"" + value + "\""; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
