// Stand-in for the modelling platform's IRefreshActionListener (host program, not published): told
// before a representation is refreshed.
package fr.brarivan.dsl.viewpoint.ui.business.api.action;

import fr.brarivan.dsl.viewpoint.DRepresentation;

public interface IRefreshActionListener {

	void notifyRepresentationIsAboutToBeRefreshed(DRepresentation refreshedRepresentation);
}
