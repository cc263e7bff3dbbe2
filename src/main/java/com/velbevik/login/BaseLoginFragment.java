/*
 * Base fragment that sets up Facebook login. onCreate creates a CallbackManager and registers a
 * LoginManager callback, onCreateView inflates the login layout and wires its LoginButton to the
 * same manager, and onActivityResult hands results back to it. If SDK setup throws, a private flag
 * turns off the later Facebook steps in this class and the error message is shown in an OK dialog.
 * A cancelled or failed button login calls onLoginFailed, which, like onLoginReady, is an empty
 * hook for subclasses.
 */
package com.velbevik.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.velbevik.AppNavigator;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.MtripBaseFragment;

public class BaseLoginFragment extends MtripBaseFragment {
	
    private CallbackManager callbackManager;

	/**
	 * Private, so ProfileHeaderFragment keeps its own separate flag.
	 */
	private boolean facebookUnavailable = false;

	private boolean isFacebookEnabled(){
    	if (facebookUnavailable) return false;
    	return true;
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		// callbackManager is set only in onCreate, which the fragment lifecycle runs before any
		// activity result arrives.
		if (isFacebookEnabled()) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A failure here or in registerCallback is handled the same way by both catch blocks
			// below.
			callbackManager = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
	
				@Override
				public void onSuccess(LoginResult loginResult) {

				}
	
				@Override
				public void onCancel() {
				}
	
				@Override
				public void onError(FacebookException e) {
				}
			});
		} catch(ExceptionInInitializerError eiie){
			facebookUnavailable = true;
			// The cast requires the host activity to be a BaseMtripActivity.
			AppNavigator.showOkDialogOne((BaseMtripActivity) getActivity(), eiie.getMessage());
		} catch(Throwable t){
			facebookUnavailable = true;
			AppNavigator.showOkDialogOne((BaseMtripActivity) getActivity(), t.getMessage());
		}
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the SDK objects so the destroyed fragment no longer holds them.
		callbackManager = null;
		loginButton = null;
	}
	
	private LoginButton loginButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.session_login_fragment, container, false);
		setupLoginButton(view);
		return view;
	}

	protected void setupLoginButton(View view) {
		if (!isFacebookEnabled()) return;
		// The inflated layout must contain login_button, or the next line fails on null.
		loginButton = (LoginButton) view.findViewById(R.id.login_button);
		// Ties the button to this fragment so its login result comes back through this fragment's
		// onActivityResult.
		loginButton.setFragment(this);
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				
			}

			@Override
			public void onCancel() {
				// Cancel and error share one path; a successful login triggers nothing here.
				onLoginFailed();
			}

			@Override
			public void onError(FacebookException e) {
				onLoginFailed();
			}
		});
	}
	
	/**
	 * Empty hook; ProfileHeaderFragment overrides it to refresh the avatar.
	 */
	protected void onLoginReady(){
		
	}

	protected void onLoginFailed() {
		
	}

	
}
