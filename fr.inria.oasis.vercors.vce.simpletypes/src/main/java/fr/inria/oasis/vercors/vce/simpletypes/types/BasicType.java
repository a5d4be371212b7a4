package fr.inria.oasis.vercors.vce.simpletypes.types;

/**
 * @brief Abstract class which define behavior of basic types
 */
public abstract class  BasicType implements SimpleType
{
    /**
     * Prints as the presentation name that each singleton subclass supplies, e.g. "Int".
     */
    @Override
    public String toString() {
        return this.getPresentationName();
    }
}
