/*
 * Scans barcodes from the camera preview and checks each decoded value against the card service.
 * afterSetContentView opens the camera, sets up a ZBar ImageScanner and wraps the camera in a
 * CameraPreview that sends frames to previewCb and focus results to autoFocusCB. onPause releases
 * the camera and onResume builds a fresh camera and preview. On a hit the preview stops and
 * checkCodebars walks the decoded symbols one at a time, asking the service about each 13-digit
 * value until one is accepted or none remain. The previewing flag is shared by the frame callback,
 * the focus loop and the camera lifecycle methods.
 */
package com.pritalia.ui.fragment.prehome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pritalia.Const;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.widget.CameraPreview;

import java.util.Iterator;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class CodeBarScannerFragment extends URFragment {

  /******************************************************************************
   * Constants / Variables
   *****************************************************************************/
    private static final Logger logger = Logger.getLogger(CodeBarScannerFragment.class);
    static {
        // Runs once when the class is initialized, so the native library is loaded before
        // afterSetContentView creates the ImageScanner.
        System.loadLibrary("iconv");
    }

    /**
     * Null when opening failed or after releaseCamera; onResume relies on that null to know the
     * camera must be reopened.
     */
    private Camera mCamera;
    @InjectView(R.id.prehome_codebar_camera_preview)
    FrameLayout mcameraPreview;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;

    private ImageScanner scanner;
    /**
     * Holds the symbols of the last successful scan across the asynchronous service calls, so the
     * next symbol can be tried after a rejection.
     */
    private Iterator<Symbol> symbolIterator;
    /**
     * Gates frame scanning and the focus loop: it is false from a hit or a release until
     * resetCamera or onResume sets it again.
     */
    private boolean previewing = true;


  /******************************************************************************
   * Override and to Lifecycle Methods
   *****************************************************************************/
  /*
   * (non-Javadoc)
   * @see com.pritalia.ui.fragment.common.URFragment#afterSetContentView()
   */
  @Override
  protected void afterSetContentView() {
    View v = getMainLayout();
    ButterKnife.inject(this, v);

    autoFocusHandler = new Handler();
    // Can be null if no camera could be opened, and that value is handed to CameraPreview as it
    // is.
    mCamera = getCameraInstance();

    /* Instance barcode scanner */
    scanner = new ImageScanner();
    // A density of 3 makes the scanner read every third pixel column and row rather than every
    // one, which trades thoroughness for speed.
    scanner.setConfig(0, Config.X_DENSITY, 3);
    scanner.setConfig(0, Config.Y_DENSITY, 3);

    // Create our Preview view and add it to the preview container.
    mPreview = new CameraPreview(getActivity(), mCamera, previewCb, autoFocusCB);
    mcameraPreview.addView(mPreview);
  }

  @Override
  public int getMainLayoutId() {
    return R.layout.prehome_codebar_scanner;
  }

  @Override
  public void onPause() {
    super.onPause();
    releaseCamera();
  }

  @Override
  public void onResume() {
    super.onResume();
    previewing = true;
    // onPause released the camera: a new one gets a new preview
    if (mCamera == null && mPreview != null) {
      mCamera = getCameraInstance();
      // The old preview is removed before the new one is added, so the container never shows a
      // view tied to the released camera.
      mcameraPreview.removeView(mPreview);
      mPreview = new CameraPreview(getActivity(), mCamera, previewCb, autoFocusCB);
      mcameraPreview.addView(mPreview);
    }
  }


  /******************************************************************************
   * Utils Methods
   *****************************************************************************/
  /**
   * A safe way to get an instance of the Camera object.
   */
  private static Camera getCameraInstance(){
    Camera c = null;
    try {
      // Camera.open() opens the first back-facing camera and returns null when there is none, so c
      // can be null without an exception.
      c = Camera.open();
    }
    catch (Exception e){
      logger.e("Error trying to open camera : " + e);
    }
    return c;
  }
  /**
   * Resumes scanning after previewCb stopped the preview; previewing is set before autoFocus so
   * the first doAutoFocus check passes again.
   */
  private void resetCamera() {
    if (mCamera != null) {
      mCamera.setPreviewCallback(previewCb);
      mCamera.startPreview();
      previewing = true;
      mCamera.autoFocus(autoFocusCB);
    }
  }
  private void releaseCamera() {
    if (mCamera != null) {
      // Cleared first so a doAutoFocus still queued on the handler does nothing.
      previewing = false;
      // The frame callback is removed before release so no frame reaches a freed camera.
      mCamera.setPreviewCallback(null);
      mPreview.getHolder().removeCallback(mPreview);
      mCamera.release();
      mCamera = null;
    }
  }
  private Runnable doAutoFocus = new Runnable() {
    public void run() {
      // Posted runs can arrive after a release or a hit, so this check prevents calling autoFocus
      // on a null or stopped camera.
      if (mCamera != null && previewing) {
        mCamera.autoFocus(autoFocusCB);
      }
    }
  };
  PreviewCallback previewCb = new PreviewCallback() {
    public void onPreviewFrame(byte[] data, Camera camera) {
      if (previewing) {
        Camera.Parameters parameters = camera.getParameters();
        Size size = parameters.getPreviewSize();

        // Y800 tells ZBar to read the buffer as 8-bit greyscale, one byte per pixel; a 640x480
        // preview gives a 307200-byte plane.
        Image barcode = new Image(size.width, size.height, "Y800");
        barcode.setData(data);

        int result = scanner.scanImage(barcode);

        if (result != 0) {
          // Scanning stops before the results are processed, so later frames cannot call scanImage
          // and replace the symbols while the service check runs.
          previewing = false;
          mCamera.setPreviewCallback(null);
          mCamera.stopPreview();

          SymbolSet symbolSet = scanner.getResults();
          symbolIterator = symbolSet.iterator();

          if (symbolIterator.hasNext()) {
            checkCodebars();
          } else {
            resetCamera();
          }
        }
      }
    }
  };
  // Mimic continuous auto-focusing
  AutoFocusCallback autoFocusCB = new AutoFocusCallback() {
    public void onAutoFocus(boolean success, Camera camera) {
      // Re-arms a focus attempt 1000 ms after each one, whether it succeeded or not; the loop ends
      // once doAutoFocus finds previewing false or the camera null.
      autoFocusHandler.postDelayed(doAutoFocus, 1000);
    }
  };
  /**
   * Called again each time a symbol is rejected, so the symbols are tried in order; when none are
   * left, a wrong-card dialog appears and its OK button restarts the camera.
   */
  private void checkCodebars() {
    if (symbolIterator.hasNext()) {
      Symbol sym = symbolIterator.next();
      checkCodebar(sym);
    }
    else {
      new AlertDialog.Builder(getActivity())
          .setTitle(getString(R.string.prehome_codebar_wrong_card_error_title))
          .setMessage(R.string.prehome_codebar_wrong_card_error_message)
          .setCancelable(false)
          .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
              resetCamera();
            }
          })
          .show();
    }
  }
  private void checkCodebar(Symbol sym) {
    final String value = sym.getData();
    logger.d("code bar = " + value);

    // Only exactly 13 digits go to the service: "3760123456789" is sent, while "12345" moves
    // straight on to the next symbol.
    if (value.length() > 0 && isEAN13(value)) {
      Datas.getInstance().getCardByNumber(getActivity(), value, new DataAndErrorCallback<String>() {

        @Override
        public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
          // The service answers asynchronously, so the fragment may already be detached and
          // getActivity unusable.
          if (isAdded()) {
            // When offline, a toast is shown and scanning resumes; any other failure shows an
            // error whose button navigates back, and the camera stays stopped.
            if (!isInternetConnected) {
              Toast.makeText(getActivity(), getString(R.string.prehome_codebar_toast_error), Toast.LENGTH_SHORT).show();
              resetCamera();
            }
            else {
              showWebServiceError(Const.UR_WEBSERVICE_ERROR_GET_CARD_BY_NUMBER,
                                      new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                          getActivity().onBackPressed();
                                        }
                                      });
            }
          }
        }

        @Override
        public void dataLoaded(String data) {
          if (!isAdded()) return;
          // Only the exact string "true" accepts the card and passes the scanned value to the
          // validation screen; any other answer tries the next symbol.
          if (data.equals("true")) {
            ((PreHomeActivity) getActivity())
            .changeMainFragment(new CodeBarValidationFragment(value), true, true);
          }
          else {
            checkCodebars();
          }
        }

      });
    }
    else {
      checkCodebars();
    }
  }


  private static boolean isEAN13(String str) {
    return str.matches("^\\d{13}$");
  }


  /******************************************************************************
   * Actions/Button click
   *****************************************************************************/
  @OnClick(R.id.prehome_register_form_button) void registerFormClick() {
    ((PreHomeActivity) getActivity()).changeMainFragment(new FormFragment(), true, true);
  }
  @OnClick(R.id.prehome_codebar_form_button) void codeFormClick() {
    ((PreHomeActivity) getActivity()).changeMainFragment(new CodeBarFormFragment(), true, true);
  }
  @OnClick(R.id.prehome_back_button) void backClick() {
    getActivity().onBackPressed();
  }


}
