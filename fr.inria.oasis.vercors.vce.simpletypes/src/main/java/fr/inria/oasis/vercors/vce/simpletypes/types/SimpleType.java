package fr.inria.oasis.vercors.vce.simpletypes.types;

/**
 *
 * Supertype of other simple types
 */
public interface SimpleType extends SupType 
{
}
