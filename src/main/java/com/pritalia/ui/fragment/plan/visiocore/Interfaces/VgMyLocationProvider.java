/*
 * Only the status values are declared; their order fixes the ordinals that listeners receive, so
 * reordering them changes what listeners get.
 */
package com.pritalia.ui.fragment.plan.visiocore.Interfaces;

/** A source of positions; its listeners get its status as the ordinal of Status. */
public interface VgMyLocationProvider {
	enum Status {
		OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE, AVAILABLE
	}
}
