/*
 * Base for short-lived activities: onCreate makes a Facebook CallbackManager for subclasses, and
 * each activity result goes to it before the activity finishes.
 */
package com.customer.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;

public abstract class BaseActivity extends Activity {
  public static final String ACTIVITY_PARAMS = "activity_params";

  protected CallbackManager mCallbackManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.mCallbackManager = CallbackManager.Factory.create();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    this.mCallbackManager.onActivityResult(requestCode, resultCode, data);

    // Finishing on any result ends the screen after one login round trip.
    finish();
  }
}
