// Stand-in for the modelling platform's SessionManagerListener (host program, not published): told
// when sessions open, close or change and when viewpoints are selected.
package fr.brarivan.dsl.viewpoint.business.api.session;

import fr.brarivan.dsl.viewpoint.description.Viewpoint;

public interface SessionManagerListener {

	void viewpointSelected(Viewpoint selectedViewpoint);

	void viewpointDeselected(Viewpoint deselectedViewpoint);

	void notifyAddSession(Session newSession);

	void notifyRemoveSession(Session removedSession);

	void notifyUpdatedSession(Session updated);
}
