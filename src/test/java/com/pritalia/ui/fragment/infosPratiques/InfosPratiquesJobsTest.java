/*
 * Exercises the practical information screen for member 1: its list, the traffic and parking pages
 * reached by row position, and the find-my-car page opened by a link. Find my car saves a note,
 * which locks the field, and a photo taken through the camera intent, whose result is fed back by
 * hand. Leaving and reopening the page shows both again. The cached note text and photo are
 * removed after the test together with the sign-in, so a later run starts with an empty page.
 */
package com.pritalia.ui.fragment.infosPratiques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.cache.URCache;
import com.pritalia.ui.component.ZoomableAsyncImageView;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.Content2Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Practical information, its traffic and parking pages, and the traffic link; find my car keeps its note and photo. */
@RunWith(RobolectricTestRunner.class)
public class InfosPratiquesJobsTest {

    @After
    public void signOut() {
        URCache.removeObject("ouEstMaVoitureText");
        URCache.removeImage("ouEstMaVoiturePhoto");
        Content2Host.signOut();
    }

    @Test
    public void hoursThenTrafficThenParking() {
        AppHost host = Content2Host.open(1, "practicalInformation");
        assertTrue(host.screen(), host.screen().contains("de 10h à 20h du lundi au jeudi"));

        // Row 2 of the list opens the traffic page, and row 3, reached after going back, opens the
        // parking page.
        Content2Host.tapRow(host, R.id.infos_pratiques_lv, 2);
        assertTrue(host.screen(), host.screen().contains("Autoroute E22"));
        ZoomableAsyncImageView traffic = host.current().findViewById(R.id.imageView);
        // The traffic image counts as loaded only when a bitmap drawable is set; the image's URL
        // is used as the failure message.
        assertTrue(traffic.getImgUrl(), traffic.getImageView().getDrawable() instanceof BitmapDrawable);

        Content2Host.back(host);
        Content2Host.tapRow(host, R.id.infos_pratiques_lv, 3);
        assertTrue(host.screen(), host.screen().contains("P2 Sud"));
    }

    private static void findMyCar(AppHost host) {
        ((ContainerActivity) host.current()).goToURL("pritalia://detail?target=practicalInformation&item=findMyCar");
        host.settle();
    }

    @Test
    public void findMyCarKeepsNoteAndPhoto() {
        AppHost host = Content2Host.open(1, "practicalInformation");
        findMyCar(host);
        EditText note = host.current().findViewById(R.id.ou_est_ma_voiture_texte);
        note.setText("P2, allée C");
        host.current().findViewById(R.id.ou_est_ma_voiture_button_enregistrer).performClick();
        // Saving locks the note field.
        assertFalse(note.isEnabled());

        host.current().findViewById(R.id.ou_est_ma_voiture_photo_vide).performClick();
        host.settle();
        // The camera intent is the last intent the host saw leave the app.
        Intent camera = host.outside().get(host.outside().size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(host.current()).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        host.settle();

        Content2Host.back(host);
        findMyCar(host);
        note = host.current().findViewById(R.id.ou_est_ma_voiture_texte);
        assertEquals("P2, allée C", note.getText().toString());
        // After reopening, the note keeps both its text and its locked state, and the
        // photo-present view is shown instead of the empty one.
        assertFalse(note.isEnabled());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.ou_est_ma_voiture_photo_avec).getVisibility());
    }
}
