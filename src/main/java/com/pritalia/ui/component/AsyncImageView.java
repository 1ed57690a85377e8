/*
 * Shows an image that is fetched by URL through the shared data loader, with a default drawable
 * and an optional spinner while it loads. Public setters change the URL, drawable or options and
 * call setState. A state change runs reloadUI, which moves from NULL to LOADING by starting a
 * fetch, or falls to DEFAULT when there is no URL. The callback then delivers a bitmap and the
 * state becomes LOADED. Detaching the view drops the drawable, and attaching it again starts a new
 * fetch.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.callback.DataCallback;

public class AsyncImageView extends RelativeLayout {

	/**
	 * These display states drive reloadUI. They are mutable statics, so the values shown are the
	 * ones compared against state.
	 */
	protected static int STATE_NULL =0;
	protected static int STATE_DEFAULT =1;
	protected static int STATE_LOADING =2;
	protected static int STATE_LOADED =3;

	/**
	 * This array is indexed by the imageScaleType attribute; indexes out of range are reset to 0
	 * (MATRIX) in initDefault.
	 */
	protected static final ImageView.ScaleType[] sScaleTypeArray = { ImageView.ScaleType.MATRIX, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_END, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE };

	protected Drawable defaultImg;
	protected String imgUrl;

	protected ProgressBar loadingProgress = null;
	protected ImageView iv = null;

	protected int viewWidth = 0;
	protected int rotation = 0;
	
	protected boolean showDefaultWhileLoading = true;
	protected boolean showLoader = true;
	protected int imageScaleType = 0;
	protected int ivWidth = -1;
	protected int ivHeight = -1;
	
	/**
	 * The value starts at -1, so the first setState(STATE_NULL) in initView counts as a change and
	 * runs reloadUI.
	 */
	protected int state = -1;
	/**
	 * This flag is set by setState and cleared at the end of reloadUI, so a call made without a
	 * state change only invalidates the view.
	 */
	protected boolean stateChanged = true;
	protected Drawable imgDrawable = null;
	
	public AsyncImageView(Context context) {
		super(context);
		init(null);
		initView(context,null);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
		initView(context,attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
		initView(context,attrs);
	}
	
	protected void initView(Context ctx, AttributeSet attrs) {
		// The inner ImageView and ProgressBar are built with the same attributes as this layout.
		iv = new ImageView(getContext(), attrs);
		loadingProgress = new ProgressBar(getContext(), attrs);

		loadingProgress.setIndeterminate(true);
		LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(CENTER_IN_PARENT, -1);
		loadingProgress.setLayoutParams(rlp);
		
		rlp = new LayoutParams(ivWidth, ivHeight);
		rlp.addRule(CENTER_IN_PARENT, -1);
		iv.setLayoutParams(rlp);
		iv.setPadding(0, 0, 0, 0);
		iv.setAdjustViewBounds(true);
		
		addView(iv);
		addView(loadingProgress);
		
		setSaveEnabled(false);
		iv.setSaveEnabled(false);
		loadingProgress.setSaveEnabled(false);
	
		setGravity(Gravity.CENTER);
		
		initDefault();
		// This call must come after both child views are added and initDefault has run, because
		// reloadUI uses iv, loadingProgress and defaultImg.
		setState(STATE_NULL);
	}
	
	protected void init(AttributeSet attrs){
		if (attrs != null) 
		{
			// Attributes are read by index within the AsyncImageView styleable: 0 default image, 1
			// URL, 2 scale type, 3 show default while loading, 4 show loader, 5 and 6 the inner
			// image width and height.
			TypedArray s = getContext().obtainStyledAttributes(attrs, R.styleable.AsyncImageView);
			defaultImg = s.getDrawable(0);
			imgUrl = s.getString(1);
			showDefaultWhileLoading = s.getBoolean(3, showDefaultWhileLoading);
			showLoader = s.getBoolean(4, showLoader);
			imageScaleType = s.getInt(2, imageScaleType);
			ivWidth = s.getLayoutDimension(5, ivWidth);
			ivHeight = s.getLayoutDimension(6, ivHeight);
			s.recycle();
		}
		
	}
	
	protected void initDefault(){
		if (defaultImg == null){
			// Without a default from the attributes, a dark gray color drawable is used, so the
			// DEFAULT and LOADING states always have something to draw.
			defaultImg = getResources().getDrawable(android.R.color.darker_gray);
		}
		if ((imageScaleType < 0) || (imageScaleType >= sScaleTypeArray.length)){
			imageScaleType = 0;
		}
		
		iv.setScaleType(sScaleTypeArray[imageScaleType]);
	}
	
	/**
	 * stateChanged stays true through the recursive calls, because it is reset only after the
	 * outermost call. So a NULL to LOADING step is drawn in the same pass that starts the fetch.
	 */
	protected void reloadUI(){
		invalidate();
		if (stateChanged) {
			if (imgDrawable == null) {
				if (state == STATE_NULL) {
                    if (imgUrl!=null) {
                        Datas.getInstance().loadImage(this.getContext(), imgUrl, viewWidth, new AsyncImageDataCallBack(this, imgUrl));
						state = STATE_LOADING;
						reloadUI();
					} else {
						state = STATE_DEFAULT;
						reloadUI();
					}
				} else if (state == STATE_DEFAULT){
					iv.setImageDrawable(defaultImg);
				} else if (state == STATE_LOADING){
					if(showDefaultWhileLoading){
						iv.setImageDrawable(defaultImg);
					} else {
						iv.setImageDrawable(null);
					}
					if (showLoader){
						loadingProgress.setVisibility(View.VISIBLE);
					} else {
						loadingProgress.setVisibility(View.GONE);
					}
				}
				else if (state == STATE_LOADED)
				{
                    // Reached only when imgDrawable is null, so a LOADED state with no drawable
                    // always falls back to DEFAULT.
                    if (imgDrawable == null) {
                        state = STATE_DEFAULT;
                        reloadUI();
                    }
                    else {
                        if (rotation == 0) {
                            iv.setImageDrawable(imgDrawable);
                        } else {
                            rotateAndSetImageDrawable(imgDrawable);
                        }
                    }
				}
			} else {
				// A drawable that is present overrides whatever state was set and is always shown
				// as LOADED.
				state = STATE_LOADED;
				if (rotation == 0){
					iv.setImageDrawable(imgDrawable);
				} else {
					rotateAndSetImageDrawable(imgDrawable);
				}
			}
			// The spinner is hidden in every state but LOADING, whatever the showLoader flag.
			if (state != STATE_LOADING)
            {
				loadingProgress.setVisibility(View.GONE);
			}
		}

		stateChanged = false;
	}
	
	/**
	 * The drawable must be a BitmapDrawable. The scale factors are both 1, so only the rotation in
	 * degrees is applied, and the image is then forced to FIT_CENTER.
	 */
	protected void rotateAndSetImageDrawable(Drawable drawable) {
		Bitmap bitmapOrg = ((BitmapDrawable) drawable).getBitmap();
		
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
	    int newWidth = width;
	    int newHeight = height;

	    // calculate the scale
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;

	    // create a matrix for the manipulation
	    Matrix matrix = new Matrix();
	    // resize the bit map
	    matrix.postScale(scaleWidth, scaleHeight);
	    // rotate the Bitmap
	    matrix.postRotate(rotation);

	    // recreate the new Bitmap
	    Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
	    BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
	    
	    iv.setImageDrawable(bmd );
	    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
	
	public void setDefaultImg(Drawable defaultImg) {
		this.defaultImg = defaultImg;
		setState(STATE_NULL);
	}

	public void setImgUrl(String imgUrl, int viewWidth) {
		this.viewWidth = viewWidth;
		setImgUrl(imgUrl);
	}
	
	public void setImgUrlWithRotation(String imgUrl, int rotation) {
		this.rotation = rotation;
		setImgUrl(imgUrl);
	}
	
	public void setImgUrl(String imgUrl) {
		// Clearing a set URL drops the drawable and shows the default without fetching. Setting
		// the same non-null URL again does nothing.
		if ((this.imgUrl != null) && (imgUrl == null)){
			if (imgUrl == null) {
				imgDrawable = null;
				this.imgUrl = null;
				setState(STATE_DEFAULT);
			}
		} else if ((this.imgUrl == null) || (!this.imgUrl.equals(imgUrl))) {
			imgDrawable = null;
			this.imgUrl = imgUrl;
			setState(STATE_NULL);
		}
	}
	
	public String getImgUrl() {
		return imgUrl;
	}
	
	public void setImgDrawable(Drawable imgDrawable) {
		this.imgDrawable = imgDrawable;
		setState(STATE_LOADED);
	}

	/**
	 * A null bitmap, such as a failed load delivered by the callback, shows the default instead of
	 * an empty view.
	 */
	public void setImgDrawable(android.graphics.Bitmap bitmap) {
		if (bitmap ==null ) {
			imgDrawable = null;
			setState(STATE_DEFAULT);
		}
		else {
			imgDrawable = new BitmapDrawable(getResources(), bitmap);
			setState(STATE_LOADED);
		}
	}

    public void setImageScaleType(ImageView.ScaleType scaleType){
        if( iv != null){
            iv.setScaleType(scaleType);
        }
    }
	
	/**
	 * The update is skipped when the state is unchanged. So the option setters that reset to NULL
	 * do not redraw while the view is already in NULL.
	 */
	protected void setState(int newState){
		if (state != newState){
			state = newState;
			stateChanged = true;
			reloadUI();
		}
	}
	
	public void setShowDefaultWhileLoading(boolean showDefaultWhileLoading) {
		this.showDefaultWhileLoading = showDefaultWhileLoading;
		setState(STATE_NULL);
	}
	
	public void setShowLoader(boolean showLoader) {
		this.showLoader = showLoader;
		setState(STATE_NULL);
	}

	/**
	 * New plain layout parameters replace the ones from initView, so the CENTER_IN_PARENT rule is
	 * lost.
	 */
	public void setIvWidth(int ivWidth) {
		this.ivWidth = ivWidth;
		if (iv != null){
			iv.setLayoutParams(new LayoutParams(ivWidth, ivHeight));
		}
	}
	
	public void setIvHeight(int ivHeight) {
		this.ivHeight = ivHeight;
		if (iv != null){
			iv.setLayoutParams(new LayoutParams(ivWidth, ivHeight));
		}
	}

	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		
		// The bitmap released on detach is loaded again.
		if ((imgDrawable == null) && (state == STATE_LOADED)){
			setState(STATE_NULL);
		}
	}
	
	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		
		imgDrawable = null;
		if (iv != null)
			iv.setImageDrawable(null);
	}
	
	public ImageView getImageView(){
		return iv;
	}

	/**
	 * Binds a fetch to the URL it was started for, so that a result arriving after the view has
	 * switched to another URL is ignored.
	 */
	public static class AsyncImageDataCallBack implements DataCallback<Bitmap>
	{
		
		protected String url = null;
		protected AsyncImageView caller;
		
		protected AsyncImageDataCallBack(AsyncImageView caller, String url){
			this.caller = caller;
			this.url = url;
		}

		@Override
		public void dataLoaded(Bitmap data)
        {
			if (url.equals(caller.getImgUrl()))
            {
				caller.setImgDrawable(data);
				// The reference to the view is dropped after delivery.
				caller = null;
			}
		}
		
		
	}
}
