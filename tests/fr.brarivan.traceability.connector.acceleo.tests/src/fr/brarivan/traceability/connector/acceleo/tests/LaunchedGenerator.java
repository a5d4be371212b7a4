package fr.brarivan.traceability.connector.acceleo.tests;

/**
 * The generator a launch configuration of the tests names: a class with a public no-argument constructor,
 * applying the template generateClass of the module set in {@link #module}.
 */
public class LaunchedGenerator extends TestGenerator {

	/** The location of the module of the next launches, without its extension. */
	static String module;

	public LaunchedGenerator() {
		super(module, "generateClass"); //$NON-NLS-1$
	}
}
