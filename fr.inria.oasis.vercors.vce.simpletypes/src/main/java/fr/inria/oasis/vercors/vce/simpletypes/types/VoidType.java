/*
 * Singleton void type outside SimpleType whose names are both null.
 */
package fr.inria.oasis.vercors.vce.simpletypes.types;

/**
 * Emulating of void type
 */
public class VoidType implements SupType  {
    
	private static VoidType instance = new VoidType();

    private VoidType() {}
    
    /**
     * Private, so only this class can reach the instance.
     */
    private static VoidType getInstance() {
    	return instance;
    }

	@Override
	public String getPresentationName() {
		return null;
	}

	@Override
	public String getShortName() {
		return null;
	}
}
