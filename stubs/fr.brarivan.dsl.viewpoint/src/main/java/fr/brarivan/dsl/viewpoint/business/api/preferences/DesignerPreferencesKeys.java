// Stand-in for the modelling platform's DesignerPreferencesKeys (host program, not published): the
// keys of the preferences of the node fr.brarivan.dsl.viewpoint (a key is the constant's name).
package fr.brarivan.dsl.viewpoint.business.api.preferences;

public enum DesignerPreferencesKeys {
	/** Whether representations are refreshed after each change (Boolean, default false). */
	PREF_AUTO_REFRESH
}
