/*
 * Runs a Facebook login and reports its outcome. onCreate reads the mode and session flag, and
 * onViewCreated wires the back button, hides the view and starts the base class's login flow with
 * step 309. When shareContent receives that step, it shows progress and checks the current token
 * with the account API on a background task. The resulting status goes to handleLoginResult on the
 * main thread. Success is forwarded to the parent fragment or activity implementing
 * LoginSelectionListener, in that order, and the fragment closes; other statuses show an error
 * dialog.
 */
package com.velbevik.view.fragment.login;

import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.facebook.login.LoginManager;
import com.velbevik.api.AccountApi;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.BaseShareFragment;

public final class LoginSelectionFragment extends BaseShareFragment
{
  /**
   * Stays 0 without arguments and is -1 when its key is missing; it is passed unchanged to the
   * listener on success.
   */
  private int mode;
  private int facebookSession;

  public LoginSelectionFragment()
  {
  }

  @Override
  public final void onCreate(Bundle arguments)
  {
    super.onCreate(arguments);
    arguments = getArguments();
    if(arguments != null) {
      mode = arguments.getInt("MODE_KEY", -1);
      facebookSession = arguments.getInt("facebook-session", -1);
      // 309 is the same step that shareContent checks and onViewCreated passes to shareWithLogin.
      requestCode = 309;
    }
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    boolean sessionActive = BaseShareFragment.hasAccessToken();
    if(sessionActive)
    {
      LoginManager.getInstance().logOut();
    }
  }

  @Override
  protected final void shareContent(int step)
  {
    if(step == 309)
    {
      ((BaseMtripActivity) getActivity()).showProgress(93);
      new AsyncTask()
      {
        @Override
        protected final Object doInBackground(Object[] params)
        {
          return this.loginWithFacebook();
        }
        @Override
        protected final void onPostExecute(Object value)
        {
          Integer result = (Integer)value;
          // The result is applied only while the activity still exists, because the task can
          // finish after the fragment has gone.
          if(!LoginSelectionFragment.this.isActivityGone())
          {
            ((BaseMtripActivity) LoginSelectionFragment.this.getActivity()).hideProgress(93);
            // Both 200 and 208 count as a successful login, here for tracking and in
            // handleLoginResult.
            if(result.intValue() == 200 || result.intValue() == 208) {
              LoginSelectionFragment.this.getContext();
              new EventParamsBuilder().putString("method", "facebook");
              TrackingHelper.sendEvent("Account", "Login", "Facebook", true, false, LoginSelectionFragment.this.getContext());
            }

            LoginSelectionFragment.this.handleLoginResult(result.intValue());
          }

        }

        private Integer loginWithFacebook()
        {
          try
          {
            Context context = LoginSelectionFragment.this.getContext();
            String token = BaseShareFragment.getCurrentToken();
            TripDao dao = TripDao.getInstance(LoginSelectionFragment.this.getContext());
            return Integer.valueOf(AccountApi.verifyFacebookLogin(context, token, dao));
          }
          catch(Exception e)
          {
            AppUtils.logThrowable(e, false);
            // Any exception becomes -1, which handleLoginResult treats as a generic authentication
            // failure.
            return Integer.valueOf(-1);
          }
        }
      }
              .execute(new Void[0]);
    }
    else
    {
      ((BaseMtripActivity) this.getActivity()).hideProgress(93);
    }

    super.shareContent(step);
  }

  /**
   * Maps the status from verifyFacebookLogin to the UI. 203 and 205 show specific messages, and
   * any other status except 200 and 208 (for example -1) asks the user to retry; each of these
   * returns the status. For 208 the flow passes all three checks, notifies the listener, closes
   * the fragment and returns 0.
   */
  protected final int handleLoginResult(int status)
  {
    if(status != 200) {
      if(status == 203) {
        ((BaseMtripActivity)this.getActivity()).showMessageDialog(R.string.The_login_information_corresponds_to_an_account_but_the_password_is_incorrect, R.string.If_you_want_to_create_a_new_account_modify_the_username_and_email_address___If_you_have_forgotten_your_password_we_can_send_you_a_link_to_reset_your_password);
        return status;
      }

      if(status == 205) {
        ((BaseMtripActivity)this.getActivity()).showMessageDialog(R.string.An_account_with_the_same_email_address_already_exists, R.string.Please_provide_another_email_address);
        return status;
      }

      if(status != 208) {
        ((BaseMtripActivity) this.getActivity()).showMessageDialog(R.string.Authentication_failed, R.string.Please_retry);
        return status;
      }
    }

    if(this.getParentFragment() instanceof LoginSelectionFragment.LoginSelectionListener) {
      ((LoginSelectionFragment.LoginSelectionListener)this.getParentFragment()).onLoginResult(mode,facebookSession);
    }
    else if(this.getActivity() instanceof LoginSelectionFragment.LoginSelectionListener) {
      ((LoginSelectionFragment.LoginSelectionListener)this.getActivity()).onLoginResult(mode,facebookSession);
    }

    this.closeFragment();
    return 0;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.login_selection_fragment, container, false);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.backBtn).setOnClickListener(new BackButtonListener(this));
    new DarkTypefaceSpan();
    View instructionView = view.findViewById(R.id.instruction1TV);
    instructionView.setVisibility(View.GONE);
    view.setVisibility(View.INVISIBLE);
    shareWithLogin(309);
  }

  /**
   * Span that sets the paint colour to the dark grey resource both when drawing and when measuring
   * text.
   */
  private class DarkTypefaceSpan extends TypefaceSpan {
    public DarkTypefaceSpan(){
      super("");
    }
    @Override
    public void updateDrawState(TextPaint ds) {
      applyDarkColor(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
      applyDarkColor(paint);
    }

    private void applyDarkColor(Paint paint) {
      paint.setColor(AppUtils.getColorValue(LoginSelectionFragment.this.getContext(), R.color.darkGreyColor));
    }
  }

  /**
   * Callback for the login outcome; LoginDialogFragment implements it and relays it further.
   */
  public interface LoginSelectionListener
  {
    void onLoginResult(int where, int resultCode);
  }
}
