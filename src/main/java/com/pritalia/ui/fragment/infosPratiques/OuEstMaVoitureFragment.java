/*
 * Lets the user record where the car is parked with a free-text note and a camera photo, both kept
 * in URCache under fixed keys and shown again when the view is rebuilt. afterSetContentView wires
 * the buttons and image views and restores any cached values. enregistrerTexte stores the note and
 * locks the field. gererPhoto either toggles the large preview or starts image capture, whose
 * result comes back through onActivityResult. reinitialiserValeurs clears the views and both cache
 * entries.
 */
package com.pritalia.ui.fragment.infosPratiques;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pritalia.R;
import com.pritalia.cache.URCache;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.widget.ClearableEditText;

public class OuEstMaVoitureFragment extends URContainerFragment 
{

	private int PRENDRE_PHOTO_ACTION_CODE = 1;
	/**
	 * The same key is used to read, save and remove the photo, so changing it would leave earlier
	 * saved photos unreachable.
	 */
	private String PHOTO_FILENAME = "ouEstMaVoiturePhoto";
	/**
	 * The text key likewise serves restore, save and remove alike.
	 */
	private String TEXT_FILENAME = "ouEstMaVoitureText";

	@Override
	public String getTitle(Context ctx) {
		return ctx.getString(R.string.infosPratiques_whereIsMyCar_titre);
	}
	@Override
	protected String getCapptainActivityName() {
		return "Find my car";
	}
	
	@Override
	protected void afterSetContentView() 
	{
		// Declared final because the text watcher below captures it to restyle it.
		final Button enregistrer = (Button) findViewById(R.id.ou_est_ma_voiture_button_enregistrer);
		enregistrer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enregistrerTexte(v);
			}
		});
		final Button supprimer = (Button) findViewById(R.id.ou_est_ma_voiture_button_reset);
		supprimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reinitialiserValeurs(v);
			}
		});
		
		// All three image views share gererPhoto, which picks its action from the visibility of
		// photo_avec, not from the clicked view.
		ImageView photoVide = (ImageView) findViewById(R.id.ou_est_ma_voiture_photo_vide);
		photoVide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gererPhoto(v);
			}
		});
		ImageView photoAvec = (ImageView) findViewById(R.id.ou_est_ma_voiture_photo_avec);
		photoAvec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gererPhoto(v);
			}
		});
		ImageView photoGrand = (ImageView) findViewById(R.id.ou_est_ma_voiture_photo_grand);
		photoGrand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gererPhoto(v);
			}
		});
		
		final ClearableEditText text = (ClearableEditText) findViewById(R.id.ou_est_ma_voiture_texte);
		// A ClearableEditText instance serves as the TextWatcher; it calls super first, then
		// styles the save button by length: any character gives the cyan style, an empty field
		// gives the grey one.
		text.addTextChangedListener(new ClearableEditText(text.getContext()) {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				super.onTextChanged(s, start, before, count);
				if (s.length()>0) {
					enregistrer.setBackgroundResource(R.drawable.btn_cyan);
					enregistrer.setTextColor(Color.parseColor("#FFDAE7ED"));
				}
				else {
					enregistrer.setBackgroundResource(R.drawable.btn_light_grey);
					enregistrer.setTextColor(Color.parseColor("#FF7E7E7E"));
				}
			}
		});
		
		/* Si il y a une image en cache on l'affiche */
		Bitmap imageActuelle = URCache.getImage(PHOTO_FILENAME);
		if (imageActuelle!=null)
			changeImagesInView(imageActuelle);
		
		/* Si il y a un texte en cache on l'affiche */
		String texteEnCache = (String) URCache.getObject(TEXT_FILENAME);
		// setText fires the watcher, so the button is restyled before enregistrerTexte hides it
		// and disables the field.
		if (texteEnCache!=null) {
			text.setText(texteEnCache);
			enregistrerTexte(null);
		}
		// Reset is offered as soon as either value was restored.
		if (imageActuelle!=null || texteEnCache!=null) {
			findViewById(R.id.ou_est_ma_voiture_button_reset).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_ou_est_ma_voiture;
	}
	
	/**
	 * Does nothing when the field is empty, so an empty note is never cached and the field stays
	 * editable; v is unused, so callers pass null.
	 */
	public void enregistrerTexte(View v) {
		EditText text = ((EditText)findViewById(R.id.ou_est_ma_voiture_texte));
		if (text.length()!=0) {
			URCache.putObject(TEXT_FILENAME, text.getText().toString());
			findViewById(R.id.ou_est_ma_voiture_button_enregistrer).setVisibility(View.INVISIBLE);
			findViewById(R.id.ou_est_ma_voiture_button_reset).setVisibility(View.VISIBLE);
			ClearableEditText cetext = (ClearableEditText) findViewById(R.id.ou_est_ma_voiture_texte);
			cetext.hideClearIcon();
			cetext.setEnabled(false);
		}
	}
	
	public void gererPhoto(View v) {
		// photo_avec is visible only once a bitmap has been shown, so a click then toggles the
		// large preview instead of taking another photo.
		if (findViewById(R.id.ou_est_ma_voiture_photo_avec).getVisibility()==View.VISIBLE) {
			if (findViewById(R.id.ou_est_ma_voiture_photo_grand_layout).getVisibility()==View.VISIBLE) {
				findViewById(R.id.ou_est_ma_voiture_photo_grand_layout).setVisibility(View.INVISIBLE);
			}
			else {
				findViewById(R.id.ou_est_ma_voiture_photo_grand_layout).setVisibility(View.VISIBLE);
			}
		}
		else {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(takePictureIntent, PRENDRE_PHOTO_ACTION_CODE);
		}
	}
	
	public void reinitialiserValeurs(View v) {
		// changeImagesInView(null) clears both bitmaps but also hides the placeholder and shows
		// photo_avec, so the two visibility lines after it must run last.
		changeImagesInView(null);
		findViewById(R.id.ou_est_ma_voiture_photo_vide).setVisibility(View.VISIBLE);
		findViewById(R.id.ou_est_ma_voiture_photo_avec).setVisibility(View.GONE);
		
		ClearableEditText text = (ClearableEditText) findViewById(R.id.ou_est_ma_voiture_texte);
		// The emptied text fires the watcher, which already greys the button; the explicit styling
		// below matches that state.
		text.setText("");
		text.setEnabled(true);
		Button enregistrer = (Button) findViewById(R.id.ou_est_ma_voiture_button_enregistrer);
		enregistrer.setVisibility(View.VISIBLE);
		enregistrer.setBackgroundResource(R.drawable.btn_light_grey);
		enregistrer.setTextColor(Color.parseColor("#FF7E7E7E"));
		
		URCache.removeImage(PHOTO_FILENAME);
		URCache.removeObject(TEXT_FILENAME);
		findViewById(R.id.ou_est_ma_voiture_button_reset).setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (data.hasExtra("data")) 
			{
				// Without an output location, the capture activity returns a small bitmap under
				// the "data" extra.
				Bitmap mImageBitmap = (Bitmap) data.getExtras().get("data");
				
				changeImagesInView(mImageBitmap);
				URCache.saveImage(PHOTO_FILENAME, mImageBitmap);
				findViewById(R.id.ou_est_ma_voiture_button_reset).setVisibility(View.VISIBLE);
				// Taking a photo also stores and locks any note already typed.
				enregistrerTexte(null);
			}
		}
		catch (Exception e) {
		}
	}
	
	private void changeImagesInView(Bitmap bitmap) {
		findViewById(R.id.ou_est_ma_voiture_photo_vide).setVisibility(View.GONE);
		ImageView photoAvec = (ImageView) findViewById(R.id.ou_est_ma_voiture_photo_avec);
		photoAvec.setImageBitmap(bitmap);
		photoAvec.setVisibility(View.VISIBLE);
		
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			photoAvec.setBackgroundDrawable(null);
		}
		else {
			photoAvec.setBackground(null);
		}
		
		ImageView photoGrand = (ImageView) findViewById(R.id.ou_est_ma_voiture_photo_grand);
		// The large preview gets the same bitmap, so the toggle in gererPhoto always shows the
		// current photo.
		photoGrand.setImageBitmap(bitmap);
	}


}
