/*
 * Checks the bundled map end to end under Robolectric. installAndLoad runs InstallHelper and polls
 * the main looper for its listener. It then reads the configuration path the install left in
 * shared preferences and loads it on the map view's event thread. The two tests query the loaded
 * application through its module manager: one checks the layers and a place's floor, the other a
 * route between floors and its instructions in French. Modules are queried only after
 * installAndLoad has asserted a successful load.
 */
package com.pritalia.ui.fragment.plan.visiocore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.pritalia.ui.fragment.plan.visiocore.Blocks.VgMyNavigationHelper;
import com.pritalia.ui.fragment.plan.visiocore.Utils.InstallHelper;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgINavigationConstRefPtr;
import com.renlevex.libVisioMove.VgIRoutingModule;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.libVisioMove;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BundledMapTest {

    /** Installs the bundled map as PlanFragment does and loads it on a map view's event thread. */
    private VgMySurfaceView installAndLoad(Activity activity) throws Exception {
        // A one-element array lets the anonymous listener write the result code. It starts at -1.
        final int[] result = {-1};
        Intent intent = new Intent(activity, InstallHelper.class).putExtra("preferenceID", "preferenceFile");
        new InstallHelper(activity, new InstallHelper.MapInstallListener() {
            @Override
            public void installFinished(int resultCode, Intent data) {
                result[0] = resultCode;
            }
        }).startInstall(intent);
        // Sleeps and idles the main looper for at most 200 rounds of 10 ms, about two seconds. The
        // loop ends early once installFinished has stored a value other than -1.
        for (int i = 0; i < 200 && result[0] == -1; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Activity.RESULT_OK, result[0]);
        // Reads the path under vg_config_xml from the file named by the preferenceID extra above.
        // Mode 0 is MODE_PRIVATE, and a missing key gives null.
        final String file = activity.getSharedPreferences("preferenceFile", 0).getString("vg_config_xml", null);
        final VgMySurfaceView view = new VgMySurfaceView(activity);
        // The load is wrapped in a FutureTask so it runs on the view's thread through queueEvent
        // while this thread waits for its Boolean.
        FutureTask<Boolean> load = new FutureTask<Boolean>(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getApplication().editEngine().editDatabase().loadConfiguration(file, 0, null);
            }
        });
        view.queueEvent(load);
        // get blocks until the queued task has run. The test fails if the load returns false or
        // throws.
        assertTrue(load.get());
        return view;
    }

    @Test
    public void bundledMapInstallsWithItsFloorsAndPlaces() throws Exception {
        VgIApplication application = installAndLoad(Robolectric.buildActivity(Activity.class).setup().get()).getApplication();

        // The map must hold exactly two layers.
        assertEquals(2, application.editEngine().editLayerManager().getLayers().size());
        VgPlaceDescriptor place = new VgPlaceDescriptor();
        // queryPlaceDescriptor fills the descriptor passed in and returns whether the place
        // exists. The descriptor's layer name then gives the floor.
        assertTrue(libVisioMove.castToIMapModule(application.editModuleManager().queryModule("Map")).queryPlaceDescriptor("B003", place));
        assertEquals("1", place.getMLayerName());
    }

    @Test
    public void routeToAnotherFloorTellsToGoUpThenArrive() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VgMySurfaceView view = installAndLoad(activity);
        VgIApplication application = view.getApplication();
        VgPlaceDescriptor start = new VgPlaceDescriptor();
        VgPlaceDescriptor end = new VgPlaceDescriptor();
        libVisioMove.castToIMapModule(application.editModuleManager().queryModule("Map")).queryPlaceDescriptor("A001", start);
        libVisioMove.castToIMapModule(application.editModuleManager().queryModule("Map")).queryPlaceDescriptor("B003", end);
        VgIRoutingModule routing = libVisioMove.castToIRoutingModule(application.editModuleManager().queryModule("Routing"));
        // The route runs from A001's viewpoint position on layer "0" to B003's on layer "1". The
        // helper turns it into a navigation whose instructions are read below.
        VgINavigationConstRefPtr navigation = new VgMyNavigationHelper(activity, view)
                .createNavigation(routing.computeRoute(start.getMViewpoint().getMPosition(), "0", end.getMViewpoint().getMPosition(), "1"));

        String[] messages = new String[(int) navigation.getNumInstructions()];
        for (int i = 0; i < messages.length; i++) {
            VgMyNavigationHelper.VgTranslatedInstruction translated = new VgMyNavigationHelper.VgTranslatedInstruction();
            // Each instruction goes into a fresh VgTranslatedInstruction with the fr_FR language
            // id, and only the message is kept.
            VgMyNavigationHelper.translateInstruction(navigation.getInstruction(i), navigation, translated, null, VgMyNavigationHelper.getLangId("fr_FR"));
            messages[i] = translated.mMessage;
        }
        assertEquals("Montez au niveau 1", messages[0]);
        assertEquals("Vous êtes arrivé à destination", messages[messages.length - 1]);
    }
}
