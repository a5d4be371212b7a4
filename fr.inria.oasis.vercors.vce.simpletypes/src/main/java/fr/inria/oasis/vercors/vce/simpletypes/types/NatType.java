/*
 * Singleton Nat basic type; both of its names are Nat.
 */
package fr.inria.oasis.vercors.vce.simpletypes.types;

public class NatType extends BasicType 
{

    private static NatType instance = new NatType();

    /**
     * Private constructor keeps the eager instance unique.
     */
    private NatType() {
    }

	@Override
	public String getPresentationName() {
		return "Nat";
	}

	@Override
	public String getShortName() {
		return "Nat";
	}

	public static NatType getInstance() {
		return instance;
	}
}
