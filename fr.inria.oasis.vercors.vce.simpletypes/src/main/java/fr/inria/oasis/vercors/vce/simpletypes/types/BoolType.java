/*
 * Singleton Bool basic type; both of its names are Bool.
 */
package fr.inria.oasis.vercors.vce.simpletypes.types;

public class BoolType extends BasicType 
{
    private static BoolType instance = new BoolType();

    /**
     * Private constructor keeps the eager instance unique.
     */
    private BoolType() {
    }


	@Override
	public String getPresentationName() {
		return "Bool";
	}

	@Override
	public String getShortName() {
		return "Bool";
	}

	public static BoolType getInstance() {
		return instance;
	}
}
