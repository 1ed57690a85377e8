// Stand-in for the VisioMove native map engine (com.renlevex.libVisioMove): a plain map in Java, no drawing.
package com.renlevex.libVisioMove;

import java.util.ArrayList;

public class VgIEngine {
    final VgLayerManager mLayerManager = new VgLayerManager();
    final VgIModuleManager mModuleManager = new VgIModuleManager();
    final VgIDatabase mDatabase = new VgIDatabase(this);
    final VgLicenseManager mLicenseManager = new VgLicenseManager();
    final VgPositionToolbox mPositionToolbox = new VgPositionToolbox();
    final VgICamera mCamera = new VgICamera();
    final VgInstanceFactory mInstanceFactory = new VgInstanceFactory(this);
    final VgTextureManager mTextureManager = new VgTextureManager();
    final ArrayList<VgIEnginePostDrawCallback> mPostDrawCallbacks = new ArrayList<VgIEnginePostDrawCallback>();
    final ArrayList<VgAnimation> mAnimations = new ArrayList<VgAnimation>();
    VgErrorCode mLastError = VgErrorCode.eSuccess;

    VgIEngine() {
    }

    public VgLayerManager editLayerManager() { return mLayerManager; }
    public VgLicenseManager editLicenseManager() { return mLicenseManager; }
    public VgIDatabase editDatabase() { return mDatabase; }
    public VgErrorCode getLastError() { return mLastError; }

    public String getErrorString(VgErrorCode pErrorCode) {
        return pErrorCode == null ? "" : pErrorCode.toString();
    }

    public VgPositionToolbox getPositionToolbox() { return mPositionToolbox; }
    public VgICamera editCamera() { return mCamera; }
    public VgInstanceFactory editInstanceFactory() { return mInstanceFactory; }
    public VgTextureManager editTextureManager() { return mTextureManager; }

    public synchronized void addPostDrawCallback(VgIEnginePostDrawCallbackRefPtr pCallback) {
        if (pCallback != null && pCallback.isValid()) mPostDrawCallbacks.add(pCallback.get());
    }

    public synchronized void removePostDrawCallback(VgIEnginePostDrawCallbackRefPtr pCallback) {
        if (pCallback != null) mPostDrawCallbacks.remove(pCallback.get());
    }

    /** Sets the size of the view that the camera shows, in pixels. */
    public void resize(int pWidth, int pHeight) {
        mCamera.setViewport(pWidth, pHeight);
    }

    /** One frame: the animations move on to pTime (in seconds), then the post-draw callbacks run. */
    public void draw(double pTime) {
        ArrayList<VgIEnginePostDrawCallback> lCallbacks;
        synchronized (this) {
            for (VgAnimation lAnimation : new ArrayList<VgAnimation>(mAnimations)) {
                if (!lAnimation.update(pTime)) mAnimations.remove(lAnimation);
            }
            lCallbacks = new ArrayList<VgIEnginePostDrawCallback>(mPostDrawCallbacks);
        }
        VgIEngineContext lContext = new VgIEngineContext();
        for (VgIEnginePostDrawCallback lCallback : lCallbacks) lCallback.postDraw(lContext);
    }
}
