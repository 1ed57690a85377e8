// Stand-in for the Capptain SDK's com.ubikod.capptain.android.sdk.activity.CapptainActivity (not on
// Maven Central): an Activity that reports its resume and pause to CapptainAgent.
package com.ubikod.capptain.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ubikod.capptain.android.sdk.CapptainAgent;
import com.ubikod.capptain.android.sdk.CapptainAgentUtils;

public class CapptainActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        CapptainAgent.getInstance(this).startActivity(this, getCapptainActivityName(), getCapptainActivityExtra());
    }

    @Override
    protected void onPause() {
        super.onPause();
        CapptainAgent.getInstance(this).endActivity();
    }

    protected String getCapptainActivityName() {
        return CapptainAgentUtils.buildCapptainActivityName(getClass());
    }

    protected Bundle getCapptainActivityExtra() {
        return null;
    }
}
