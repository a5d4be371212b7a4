/*
 * Shared string constants, used by the region and Ecore helpers in this package.
 */
package fr.brarivan.traceability.core.utils;

/**
 * Traceability constants.
 * 
 */
public interface ITraceabilityConstants {

	/**
	 * Joins package names in qualified names, for example "pkg.sub.Class".
	 */
	String QUALIFIED_NAME_SEPARATOR = "."; //$NON-NLS-1$
	String URI_WORKSPACE_LOCATION_TAG = "WORKSPACE_LOCATION"; //$NON-NLS-1$
	String URI_INSTALL_LOCATION_TAG = "INSTALL_LOCATION"; //$NON-NLS-1$
	/**
	 * Sits between start and end in Region.toString, giving "[3,8]".
	 */
	String REGION_SEPARATOR = ","; //$NON-NLS-1$
	String PLATFORM_RESOURCE = "platform:/resource"; //$NON-NLS-1$
	String PLATFORM_PLUGIN = "platform:/plugin"; //$NON-NLS-1$
}
