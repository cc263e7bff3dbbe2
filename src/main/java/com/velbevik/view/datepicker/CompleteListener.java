package com.velbevik.view.datepicker;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.velbevik.view.BaseMtripActivity;

/**
 * Forwards a completed Play services task to FirebaseTokenCallback together with the activity it was
 * created for.
 */
final class CompleteListener implements OnCompleteListener {
  private final BaseMtripActivity activity;
  
  public CompleteListener(BaseMtripActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onComplete(Task result) {
    // The result is passed on unchanged; this listener adds no handling of its own.
    FirebaseTokenCallback.handleSignInResult(activity, result);
  }
}
