/*
 * Base class for the app's fragments. It inflates the main layout, and for container fragments it
 * postpones afterSetContentView while a drawer menu is open. It reports screen views to Capptain
 * and Google Analytics on resume and pause, and saves URCache on stop. It also runs a
 * profile-picture flow: a dialog picks remove, camera or gallery, the chosen image goes to
 * CropActivity, and the crop result fills the avatar and a blurred background. onCreate sets the
 * Capptain agent that onResume and onPause depend on.
 */
package com.pritalia.ui.fragment.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ubikod.capptain.android.sdk.CapptainAgentUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ubikod.capptain.android.sdk.CapptainAgent;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.Utils;
import com.pritalia.cache.URCache;
import com.pritalia.datas.Centre;
import com.pritalia.datas.URConfig;
import com.pritalia.service.AnalyticsLocationProvider;
import com.pritalia.ui.URScreenComponent;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.CropActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.activity.common.URApplication;
import com.pritalia.ui.utils.ImageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

public abstract class URFragment extends Fragment implements URScreenComponent {

	private final static Logger logger = Logger.getLogger(URFragment.class);
	private View contentView_;
	/**
	 * Set by the drawer callbacks; isWaitingMenuClosed records that afterSetContentView was put
	 * off until the menu closes.
	 */
	private boolean isMenuOpened = false;
	private boolean isWaitingMenuClosed;
	protected Tracker mGaTracker;
	private CapptainAgent mCapptainAgent;

	// profil image management
	private final static int REQUEST_CODE_GALLERY = 1;
	/**
	 * Each request code routes a result in onActivityResult. The two crop codes also record where
	 * the image came from, so a crop result of 1 can reopen that same source.
	 */
	private final static int REQUEST_CODE_TAKE_PICTURE = 2;
	private final static int REQUEST_CODE_CROP_IMAGE_CAMERA = 3;
	private final static int REQUEST_CODE_CROP_IMAGE_GALLERY = 4;
	private CircleImageView mimage;
	private ImageView mbackground, mPlaceholder;
	private ProgressDialog mdialog;
	/**
	 * backgroundUri holds the uncropped source used for the blurred background, and imageUri holds
	 * the crop output; removing the photo clears both.
	 */
	private Uri backgroundUri, imageUri;
	private boolean isImageDeleted = false;
	private File picture;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the main layout when the superclass provides no view
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(getMainLayoutId(), container, false);
		}

		// A container fragment created while the drawer is open skips setup here;
		// onDrawerMenuClosed runs it later.
		if (this instanceof URContainerFragment && isMenuOpened) {
			isWaitingMenuClosed = true;
		} else {
			afterSetContentView();
		}
		return contentView_;
	}

	public View getMainLayout() {
		return contentView_;
	}

	public View findViewById(int id) {
		return contentView_ == null ? null : contentView_.findViewById(id);
	}

	public Centre getCentre() {
		return URConfig.getInstance(getActivity()).getCentre();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the agent assigned in onCreate.
		mCapptainAgent.startActivity(getActivity(), getCapptainActivityName(), getCapptainActivityExtra());

		if (mGaTracker != null) {
			mGaTracker.setScreenName(getCapptainActivityName());
			mGaTracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mCapptainAgent.endActivity();
	}

	@Override
	public void onStop() {
		super.onStop();
		// PagerFragment instances keep their download listener, while every fragment still saves
		// the cache.
		if (!(this instanceof PagerFragment)) {
			URCache.removeDownloadListener(getActivity());
		}
		URCache.saveCache();
	}

	protected void showErrorView() {
		// Only ContainerActivity and PreHomeActivity hosts react; a detached fragment or any other
		// host does nothing.
		if (getActivity() != null) {
			if (getActivity() instanceof ContainerActivity) {
				((ContainerActivity) getActivity()).showErrorView();
			} else if (getActivity() instanceof PreHomeActivity) {
				((PreHomeActivity) getActivity()).showErrorView();
			}
		}
	}

	protected void hideErrorView() {
		if (getActivity() != null) {
			if (getActivity() instanceof ContainerActivity) {
				((ContainerActivity) getActivity()).hideErrorView();
			} else if (getActivity() instanceof PreHomeActivity) {
				((PreHomeActivity) getActivity()).hideErrorView();
			}
		}
	}

	public boolean overrideBackPressed() {
		return false;
	}

	protected void onAnimationStarted() {

	}

	protected void onAnimationEnded() {

	}

	protected void onAnimationRepeated() {

	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
		// A nextAnim of 0 means no animation resource, so anim stays null and none of the three
		// hooks fire.
		if (anim == null && nextAnim != 0) {
			anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		}

		if (anim != null) {
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					onAnimationStarted();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					onAnimationRepeated();
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					onAnimationEnded();
				}
			});
		}

		return anim;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracker may be null, which is why onResume checks it before sending a hit.
		mGaTracker = ((URApplication) getActivity().getApplication()).getTracker(URApplication.TrackerName.APP_TRACKER);
		mCapptainAgent = CapptainAgent.getInstance(getActivity());
	}

	public final void runOnUiThread(Runnable action) {
		// When the fragment is detached the action is dropped, not queued, and errors from posting
		// are only logged.
		if (getActivity() != null && isAdded()) {
			try {
				getActivity().runOnUiThread(action);
			} catch (Exception e) {
				logger.e("runOnUiThread error ", e);
			}
		}
	}

	public final CapptainAgent getCapptainAgent() {
		return mCapptainAgent;
	}

	protected String getCapptainActivityName() {
		return CapptainAgentUtils.buildCapptainActivityName(getClass());
	}

	protected Bundle getCapptainActivityExtra() {
		return AnalyticsLocationProvider.getInstance().getGeolocBundle();
	}

	public void launchEventWhenShareDialogClose(String eventName, String[] analyticsInfos) {
		Utils.logEvent(getActivity(), eventName, analyticsInfos);
	}

	public void showProfilePictureDialog(ImageView background, CircleImageView image, ImageView placeholder, boolean hasImage) {
		// The views are kept in fields because the image arrives later in onActivityResult.
		mbackground = background;
		mimage = image;
		mPlaceholder = placeholder;
		CharSequence[] title;
		// The remove entry shifts every index: take photo is item 0 without an image but item 1
		// with one, so the click handler matches labels rather than positions.
		if (hasImage) {
			title = new CharSequence[] {
					getString(R.string.profil_picture_remove_photo),
					getString(R.string.profil_picture_take_photo),
					getString(R.string.profil_picture_pick_photo),
					getString(R.string.profil_picture_cancel)
			};
		} else {
			title = new CharSequence[] {
					getString(R.string.profil_picture_take_photo),
					getString(R.string.profil_picture_pick_photo),
					getString(R.string.profil_picture_cancel)
			};
		}
		final CharSequence[] sequences = title;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.profil_picture_title)).setItems(title, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Removal resets the views only; isImageDeleted stays true until
				// setImageDeleted(false) is called.
				if (sequences[which].equals(getString(R.string.profil_picture_remove_photo))) {
					mbackground.setImageDrawable(null);
					mimage.setImageResource(R.drawable.ico_photo_bulle_avatar);
					imageUri = null;
					backgroundUri = null;
					isImageDeleted = true;
				}

				if (sequences[which].equals(getString(R.string.profil_picture_take_photo)))
					takePicture();

				if (sequences[which].equals(getString(R.string.profil_picture_pick_photo)))
					openGallery();

				if (sequences[which].equals(getString(R.string.profil_picture_cancel)))
					dialog.dismiss();

			}
		}).show();
	}

	private void takePicture()
	{
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// If no camera app can handle the intent, nothing is started.
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			// Create the File where the photo should go
			picture = null;
			try {
				picture = ImageUtils.createImageFile(getActivity());
			} catch (IOException ex) {
				logger.e("Error occurred while creating the File : " + ex);
			}
			// Continue only if the File was successfully created
			if (picture != null) {
				Uri photoURI = Uri.fromFile(picture);
				// The camera writes the full image to this file, so the returned data intent is
				// not read for camera results.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);
			}
		}
	}

	private void openGallery()
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");

		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivityForResult(intent, REQUEST_CODE_GALLERY);
		}
	}

	private void cropImage(Uri img, int mode)
	{
		// The uncropped source is stored before cropping so the crop result can be paired with it
		// for the background.
		backgroundUri = img;

		Intent intent = new Intent(getActivity(), CropActivity.class);
		intent.setData(img);
		switch (mode)
		{
			case REQUEST_CODE_CROP_IMAGE_CAMERA:
				startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE_CAMERA);
				break;
			case REQUEST_CODE_CROP_IMAGE_GALLERY:
				startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE_GALLERY);
				break;
			// Any other mode starts nothing.
			default:
				break;
		}
	}

	private void displayImages(Bitmap img, Bitmap croppedImg)
	{
		mimage.setImageBitmap(croppedImg);
		// The blurred background is built from the uncropped image, while the circle shows the
		// cropped one.
		ImageUtils.blurImageWithEffect(false, 80, img, mbackground, getActivity());
		// The placeholder swap happens only when a placeholder view was passed to the dialog.
		if (mPlaceholder != null)
		{
			mPlaceholder.setVisibility(View.INVISIBLE);
			mimage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A result other than RESULT_OK is ignored, except a crop result of 1, handled below.
		if(requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode == android.app.Activity.RESULT_OK)
		{
			// The saved camera file is passed to galleryAddPic, and the Uri it returns is what
			// gets cropped.
			Uri uri = ImageUtils.galleryAddPic(picture, getActivity());
			cropImage(uri, REQUEST_CODE_CROP_IMAGE_CAMERA);
		}

		else if(requestCode == REQUEST_CODE_GALLERY && resultCode == android.app.Activity.RESULT_OK)
		{
			Uri selectedImage = data.getData();
			cropImage(selectedImage, REQUEST_CODE_CROP_IMAGE_GALLERY);
		}

		else if( (requestCode == REQUEST_CODE_CROP_IMAGE_CAMERA || requestCode == REQUEST_CODE_CROP_IMAGE_GALLERY ) && resultCode == android.app.Activity.RESULT_OK)
		{
			imageUri = data.getData();

			// backgroundUri comes from cropImage and imageUri from the crop result, so both must
			// be set before this point.
			Bitmap background = ImageUtils.getreducedBitmapFromUri(backgroundUri, getActivity());
			Bitmap croppedImg = ImageUtils.getreducedBitmapFromUri(imageUri, getActivity());
			displayImages(background, croppedImg);
		}

		else if( (requestCode == REQUEST_CODE_CROP_IMAGE_CAMERA && resultCode == 1))
			takePicture();

		else if( (requestCode == REQUEST_CODE_CROP_IMAGE_GALLERY && resultCode == 1))
			openGallery();
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public Uri getBackgroundUri() {
		return backgroundUri;
	}

	public boolean isImageDeleted() {
		return isImageDeleted;
	}

	public void setImageDeleted(boolean isImageDeleted) {
		this.isImageDeleted = isImageDeleted;
	}

	public void showProgress()
	{
		// Each call builds a new dialog and replaces the field, so hideProgress dismisses only the
		// most recent one.
		mdialog = new ProgressDialog(getActivity());
		mdialog.setMessage(getActivity().getResources().getString(R.string.waiting));
		mdialog.setCancelable(false);
		mdialog.show();
	}

	public void hideProgress()
	{
		if(mdialog!=null)
			mdialog.dismiss();
	}

	public void showWebServiceError(int errorCode, DialogInterface.OnClickListener listener)
	{
		// The dialog cannot be cancelled, so the user must press OK, which calls the listener.
		if(getActivity() != null)
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.prehome_webservice_error_title))
					.setMessage(getString(R.string.prehome_webservice_error_message) + "\n" + getString(R.string.prehome_webservice_error_code, errorCode))
					.setCancelable(false).setPositiveButton("OK", listener).show();
	}

	/**
	 * The deferred setup runs once, and the flag is cleared so a later close does not repeat it.
	 */
	public void onDrawerMenuClosed() {
		isMenuOpened = false;
		if (isWaitingMenuClosed) {
			afterSetContentView();
			isWaitingMenuClosed = false;
		}
	}

	public void onDrawerMenuOpened() {
		isMenuOpened = true;
	}

	/**
	 * Runs after the layout is inflated, either straight from onCreateView or when the drawer menu
	 * closes.
	 */
	protected abstract void afterSetContentView();

}
