package fr.inria.oasis.vercors.vce.simpletypes.types;

import java.util.List;

/**
 * Record Type
 */
public class RecordType implements SimpleType 
{

    /**
     * Creation is limited to subclasses and this package; fields starts as null.
     */
    protected RecordType() {
    }

    /**
     * Returns the value of the '<em><b>Fields</b></em>' containment reference list.
     * 
     */
    public List<FieldType> getFields() {
        // Returns the list itself rather than a copy, so changes to it change this record.
        return fields;
    }

    /**
     * The cached value of the '{@link RecordType#getFields() <em>Fields</em>}' containment reference list.
     */
    protected List<FieldType> fields;

	@Override
	public String getPresentationName() {
		return null;
	}

	@Override
	public String getShortName() {
		return null;
	}

}
