/*
 * Holds only the surface view, which createNavigation uses to reach the navigation module;
 * getLangId and translateInstruction are static and need no instance. A caller computes a
 * navigation for a route, then passes each instruction with that navigation and a language id to
 * translateInstruction. A go-up or go-down sentence reads the next instruction's layer to name the
 * level reached.
 */
package com.pritalia.ui.fragment.plan.visiocore.Blocks;

import android.app.Activity;

import com.pritalia.ui.fragment.plan.visiocore.VgMySurfaceView;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgINavigationConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationModule;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgManeuverType;
import com.renlevex.libVisioMove.libVisioMove;

/**
 * Turns a route into navigation instructions, and an instruction into a sentence in French or
 * English.
 */
public class VgMyNavigationHelper {

	private static final int LANG_FR = 0;
	private static final int LANG_EN = 1;

	public static class VgTranslatedInstruction {
		public String mMessage;
	}

	private VgMySurfaceView mSurfaceView;

	public VgMyNavigationHelper(Activity pActivity, VgMySurfaceView pSurfaceView) {
		mSurfaceView = pSurfaceView;
	}

	public VgINavigationConstRefPtr createNavigation(VgIRouteRefPtr pRoute) {
		VgINavigationModule lModule = libVisioMove.castToINavigationModule(mSurfaceView.getApplication().editModuleManager().queryModule("Navigation"));
		// A missing "Navigation" module gives an empty ref pointer rather than null, so callers
		// get an object back either way.
		return lModule == null ? new VgINavigationConstRefPtr() : lModule.computeNavigation(pRoute);
	}

	/** French for a French locale ("fr", "fr_FR"...), else English. */
	public static int getLangId(String pLocale) {
		// Case is ignored and null is allowed: "FR_be" gives LANG_FR, while null or "en" gives
		// LANG_EN.
		return pLocale != null && pLocale.toLowerCase().startsWith("fr") ? LANG_FR : LANG_EN;
	}

	/** Puts into pTranslated the sentence of pInstruction: what to do, how far, to which level. */
	public static void translateInstruction(VgINavigationInstructionConstRefPtr pInstruction, VgINavigationConstRefPtr pNavigation,
			VgTranslatedInstruction pTranslated, VgIMapModule pMapModule, int pLangId) {
		boolean lFr = pLangId == LANG_FR;
		// Rounded to whole metres: 12.5 gives 13 and 12.4 gives 12.
		long lMetres = Math.round(pInstruction.getLength());
		long lNext = pInstruction.getIndex() + 1;
		// The level reached is the next instruction's layer; the last instruction falls back to
		// its own. With 4 instructions, index 3 gives lNext 4, which is not below 4, so index 3
		// uses its own layer.
		String lNextLayer = lNext < pNavigation.getNumInstructions() ? pNavigation.getInstruction(lNext).getLayer() : pInstruction.getLayer();
		VgManeuverType lType = pInstruction.getManeuverType();
		String lMessage;
		if (lType == VgManeuverType.eVgManeuverTypeEnd) {
			lMessage = lFr ? "Vous êtes arrivé à destination" : "You have arrived";
		} else if (lType == VgManeuverType.eVgManeuverTypeGoUp) {
			lMessage = lFr ? "Montez au niveau " + lNextLayer : "Go up to level " + lNextLayer;
		} else if (lType == VgManeuverType.eVgManeuverTypeGoDown) {
			lMessage = lFr ? "Descendez au niveau " + lNextLayer : "Go down to level " + lNextLayer;
		} else if (lType == VgManeuverType.eVgManeuverTypeStart) {
			lMessage = lFr ? "Partez tout droit sur " + lMetres + " m" : "Start straight ahead for " + lMetres + " m";
		} else {
			// Every other maneuver type lands here and is told as straight ahead for the
			// instruction's length.
			lMessage = lFr ? "Continuez tout droit sur " + lMetres + " m" : "Go straight ahead for " + lMetres + " m";
		}
		pTranslated.mMessage = lMessage;
	}
}
