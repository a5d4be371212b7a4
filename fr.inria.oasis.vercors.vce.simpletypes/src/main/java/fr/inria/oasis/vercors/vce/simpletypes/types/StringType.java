/*
 * Singleton String basic type; both of its names are String.
 */
package fr.inria.oasis.vercors.vce.simpletypes.types;

public class StringType extends BasicType 
{
	
    private static StringType instance = new StringType();

    /**
     * Private constructor keeps the eager instance unique and shared.
     */
    private StringType() {
    }

	@Override
	public String getPresentationName() {
		return "String";
	}

	@Override
	public String getShortName() {
		return "String";
	}

	public static StringType getInstance() {
		return instance;
	}
}
