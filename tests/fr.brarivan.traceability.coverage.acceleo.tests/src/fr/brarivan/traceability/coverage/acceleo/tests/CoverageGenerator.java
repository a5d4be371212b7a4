package fr.brarivan.traceability.coverage.acceleo.tests;

import org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator;

/**
 * The generator the launch configurations of the tests name: a class with a public no-argument
 * constructor, whose module is a compiled module file of the test workspace.
 */
public class CoverageGenerator extends AbstractAcceleoGenerator {

	/** The location of the module of the next launches, without its extension. */
	static String moduleName;

	@Override
	public String getModuleName() {
		return moduleName;
	}

	@Override
	public String[] getTemplateNames() {
		return new String[] {"generateClass" }; //$NON-NLS-1$
	}
}
