package fr.brarivan.traceability.phantom.connector;

/**
 * Interface for elements providing the traceability data of a generation.
 */
public interface ITraceabilityElement {

	/**
	 * The cached generated files contents.
	 * @return The Object containing a map whose keys are {generator ID, parameters} and values are the encoded forms of
	 *         the
	 *         generated files' paths.
	 */
	Object getContent();

	/**
	 * The cached inputs outputs mapping of the generated files relative to all the input elements of the whole
	 * generation.
	 * @return The Object containing a map whose keys are the input elements encoded forms and values are the encoded
	 *         forms of the generated files' paths.
	 */
	Object getInOutMapping();

	/**
	 * The cached generator outputs mapping.
	 * @return The Object containing a map whose keys are the generator ID and parameters to the encoded forms of the
	 *         generated files' paths.
	 */
	Object getGeneratorOutMapping();
}
