package fr.inria.oasis.vercors.vce.simpletypes.types;

/**
 * A field of a RecordType; nothing reads its members yet.
 */
public class FieldType {
}
