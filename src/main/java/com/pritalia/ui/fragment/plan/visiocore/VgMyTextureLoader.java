/*
 * Turns images into engine textures and keeps them by name, alongside icon markers that show them.
 * Each marker remembers the name of its image. Calling setImage with an existing name therefore
 * also gives every marker using that name the new texture, and a marker may be set before its
 * image. Textures are created on the calling thread through the surface view's engine.
 */
package com.pritalia.ui.fragment.plan.visiocore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.renlevex.libVisioMove.VgBinaryBuffer;
import com.renlevex.libVisioMove.VgBinaryBufferConstRefPtr;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgIconMarkerDescriptor;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Keeps the engine textures made from images, and the icon markers made from those textures,
 * each under a name.
 */
public class VgMyTextureLoader {

	private Context mContext;
	private VgMySurfaceView mSurfaceView;
	private final HashMap<String, VgITextureRefPtr> mImages = new HashMap<String, VgITextureRefPtr>();
	private final HashMap<String, VgMarkerDescriptorRefPtr> mMarkers = new HashMap<String, VgMarkerDescriptorRefPtr>();

	public VgMyTextureLoader(Context pContext, VgMySurfaceView pSurfaceView) {
		mContext = pContext;
		mSurfaceView = pSurfaceView;
	}

	public boolean isImageSet(String pName) {
		return mImages.containsKey(pName);
	}

	/** The image of drawable pResourceId under pName. */
	public void setImage(String pName, int pResourceId) {
		Drawable lDrawable = mContext.getResources().getDrawable(pResourceId);
		// Drawables without an intrinsic size report −1, so they are drawn into a 1×1 bitmap.
		int lWidth = Math.max(1, lDrawable.getIntrinsicWidth());
		int lHeight = Math.max(1, lDrawable.getIntrinsicHeight());
		Bitmap lBitmap = Bitmap.createBitmap(lWidth, lHeight, Bitmap.Config.ARGB_8888);
		lDrawable.setBounds(0, 0, lWidth, lHeight);
		lDrawable.draw(new Canvas(lBitmap));
		setImage(pName, lBitmap);
	}

	public void setImage(String pName, Bitmap pBitmap) {
		ByteArrayOutputStream lStream = new ByteArrayOutputStream();
		// PNG is lossless, so quality 100 has no effect and transparency is kept.
		pBitmap.compress(Bitmap.CompressFormat.PNG, 100, lStream);
		VgBinaryBufferConstRefPtr lBuffer = new VgBinaryBufferConstRefPtr();
		lBuffer.set(new VgBinaryBuffer(lStream.toByteArray(), false));
		VgITextureRefPtr lTexture = mSurfaceView.getApplication().editEngine().editTextureManager().createTexture(lBuffer);
		// Replaces any texture already stored under this name.
		mImages.put(pName, lTexture);
		// a marker made from this image shows the new one
		for (VgMarkerDescriptorRefPtr lMarker : mMarkers.values()) {
			if (lMarker.get() instanceof ImageMarker && pName.equals(((ImageMarker) lMarker.get()).mImageName)) {
				((ImageMarker) lMarker.get()).setMIcon(lTexture);
			}
		}
	}

	public boolean isMarkerSet(String pName) {
		return mMarkers.containsKey(pName);
	}

	/** An icon marker under pMarkerName showing image pImageName. */
	public void setMarker(String pMarkerName, String pImageName) {
		ImageMarker lMarker = new ImageMarker(pImageName);
		VgITextureRefPtr lTexture = mImages.get(pImageName);
		// When pImageName has no image yet, the marker starts with a null icon. It receives one
		// when setImage is later called with that name.
		lMarker.setMIcon(lTexture);
		// Reusing a marker name replaces the earlier marker.
		mMarkers.put(pMarkerName, new VgMarkerDescriptorRefPtr(lMarker));
	}

	/** The marker set under pName; an icon marker without image when there is none. */
	public VgMarkerDescriptorRefPtr getMarker(String pName) {
		VgMarkerDescriptorRefPtr lMarker = mMarkers.get(pName);
		// The fallback is built on each call and never stored, so isMarkerSet stays false for that
		// name.
		return lMarker != null ? lMarker : new VgMarkerDescriptorRefPtr(new ImageMarker(null));
	}

	public void release() {
		// After this the loader cannot make images, since setImage needs the context and the
		// surface view.
		mImages.clear();
		mMarkers.clear();
		mContext = null;
		mSurfaceView = null;
	}

	private static class ImageMarker extends VgIconMarkerDescriptor {
		/**
		 * Null for the fallback marker, which setImage therefore never updates.
		 */
		final String mImageName;

		ImageMarker(String pImageName) {
			mImageName = pImageName;
		}
	}
}
