package fr.inria.oasis.vercors.vce.simpletypes.types;

import fr.inria.oasis.vercors.vce.simpletypes.expressions.Expression;

public class ArrayType implements SimpleType 
{
	/**
	 * Leaves size and element type null.
	 */
	public ArrayType(){}
	
	public ArrayType(Expression size, SimpleType type){
		this.size = size;
		this.type = type;
	}
    /**
     * Returns the value of the 'size' containment reference.
     * 
     */
    public Expression getSize() {
        return size;
    }

    /**
     * Sets the 'size' containment reference.
     * 
     */
    public void setSize(Expression newSize) {
        size = newSize;
    }

    /**
     * Returns the value of the 'type' reference.
     * 
     */
    public SimpleType getType() {
        return type;
    }

    /**
     * Sets the 'type' reference.
     * 
     */
    public void setType(SimpleType newType) {
        type = newType;
    }

    /**
     * An expression rather than an int, so the length may refer to variables.
     */
    protected Expression size;

    /**
     * Element type of the array.
     */
    protected SimpleType type;

	@Override
	public String getPresentationName() {
		return null;
	}

	@Override
	public String getShortName() {
		return null;
	}

}
