/*
 * Singleton Int basic type; both of its names are Int.
 */
package fr.inria.oasis.vercors.vce.simpletypes.types;

public class IntType extends BasicType  
{

    private static IntType instance = new IntType();

    /**
     * Private constructor keeps the eager instance unique.
     */
    private IntType() {
    }


	@Override
	public String getPresentationName() {
		return "Int";
	}

	@Override
	public String getShortName() {
		return "Int";
	}

	public static IntType getInstance() {
		return instance;
	}

}
