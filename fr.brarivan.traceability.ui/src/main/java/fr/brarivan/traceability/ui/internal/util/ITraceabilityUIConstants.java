package fr.brarivan.traceability.ui.internal.util;

/**
 * Traceability UI constants.
 * 
 * 
 */
public interface ITraceabilityUIConstants {

	/**
	 * Related files dialog settings section.
	 */
	String RELATED_FILES_DIALOG_STORE_SECTION = "RelatedFiles";

	/**
	 * Cross-reference setting key for the related files dialog.
	 */
	String RELATED_FILES_DIALOG_SETTING_CROSS_REFERENCES = "ADD_CROSS_REFERENCES";

	/**
	 * Traceability toggle icon path in <code>buildpath</code>.
	 */
	String TRACEABILITY_TOGGLE_ICON_PATH = "images/icons/traceabilityToggle.gif";
	
	}
