package fr.inria.oasis.vercors.vce.simpletypes.types;

/**
 * Supertype of all types
 */
public interface SupType 
{
    /**
     * BasicType also uses this value as its toString.
     */
    String getPresentationName();

	String getShortName();
}
