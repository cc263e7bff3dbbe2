/*
 * Login header that shows the user's avatar beside the Facebook login button and keeps it in step
 * with the current Facebook profile. On top of the base setup, onCreate creates a ProfileTracker
 * whose profile changes rerun updateProfile; a failure there sets this class's own unavailable
 * flag. When that flag is set the view is a bare TextView carrying a notice. Otherwise
 * onViewCreated wires the button and avatar, then calls onLoginReady, which runs updateProfile.
 * updateProfile reads the stored UserProfile, may copy the first name and a Graph picture URL into
 * AppPreferences, and loads the avatar through ImageLoader.
 */
package com.velbevik.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.compass.FacebookHelper;
import com.velbevik.model.UserProfile;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.CircleImageView;
import com.velbevik.view.component.ImageLoader;

public final class ProfileHeaderFragment extends BaseLoginFragment {

    private CircleImageView avatarView;
    /**
     * Set only by this class's onCreate; the base class's flag is private and separate.
     */
    private boolean facebookUnavailable;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			profileTracker = new ProfileTracker() {
	
				@Override
				protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
					updateProfile();
				}
			};
		} catch(ExceptionInInitializerError eiie){
			facebookUnavailable = true;
			AppNavigator.showOkDialogOne((BaseMtripActivity) getActivity(), eiie.getMessage());
		} catch(Throwable t){
			facebookUnavailable = true;
			AppNavigator.showOkDialogOne((BaseMtripActivity) getActivity(), t.getMessage());
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		avatarView = null;
		// The tracker is null when its creation failed in onCreate.
		if (profileTracker != null){
			profileTracker.stopTracking();
		}
	}

	private ProfileTracker profileTracker;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The bare TextView is what onViewCreated later casts and fills with a notice.
		if (!isFacebookEnabled()) return new TextView(getContext());
		// super is not called, so the login button is wired in onViewCreated instead of here.
		return inflater.inflate(R.layout.session_login_with_avatar_fragment, container, false);
    }
	
	@Override
    protected void setupLoginButton(View view) {
		// super returns early when the base class's flag is set, but the avatar lookup below still
		// runs.
		super.setupLoginButton(view);
		
		avatarView = (CircleImageView) view.findViewById(R.id.iconContactTV);
        avatarView.setPaddingHack(1f);
    }

	@Override
	protected void onLoginFailed() {
		// Clears both bitmap and drawable so no earlier avatar remains.
		avatarView.setImageBitmap(null);
		avatarView.setImageDrawable(null);
	}
	
	@Override
	protected void onLoginReady()  {
		super.onLoginReady();
		updateProfile();
   }

	
    private void updateProfile(){
    	// When Facebook is disabled or nobody is logged in, the avatar is cleared.
    	boolean useFacebookAsFallback = isFacebookEnabled() && ( FacebookHelper.isLoggedIn() );
    	if (!useFacebookAsFallback) {
    		onLoginFailed();
    		return;
    	}

    	Context c = getContext();
    	UserProfile up = AppPreferences.getInstance(c).loadUserData(c);
    	// Example: photoPath and passport number both set gives needCoverUrl false, so the stored
    	// image is loaded by userId with no Facebook profile lookup.
    	boolean needCoverUrl = isFacebookEnabled() && (CommonUtils.isBlank(up.photoPath) || CommonUtils.isBlank(up.getPassportNumber(c)));
    	if (!needCoverUrl){
        	setAvatarImage( avatarView, up.userId + "");
        	return;
    	} else {
    		AccessToken cat = AccessToken.getCurrentAccessToken();
    		// With no token or no loaded profile the avatar is left unchanged; the tracker reruns
    		// this method when the profile changes.
    		if ( cat == null) return;
    		
    		//Profile may not be loaded yet
    		Profile p = Profile.getCurrentProfile();
    		if (p==null){ 
        		return;
    		}

    		// orEmpty covers a profile without a first name.
    		AppPreferences.setUserName(CommonUtils.orEmpty(p.getFirstName()), c);
   			if(CommonUtils.isBlank(up.getPassportNumber(c))){
   				// Stores the profile's Graph picture URL with type=large, but only while the
   				// passport number is blank.
   				AppPreferences.setUserFirstName("https://graph.facebook.com/" +p.getId()+ "/picture?type=large", c);
   			}
    		setAvatarImage(avatarView, (up.userId + ""));
    	}
    }
    /**
     * Same check as the base class, but on this class's flag.
     */
    private boolean isFacebookEnabled(){
    	if (facebookUnavailable) return false;
    	return true;
    }

    private void setAvatarImage( ImageView target, String tag) {
   		Context context = getContext();
        
        // Example: a tag of " 4 2 " becomes "42", giving the key "42_cover_img".
        tag = tag.trim().replaceAll(" ", "");
   		
   		// User data is loaded again here, so values stored during updateProfile are read back.
   		String filename = AppPreferences.getInstance(context).loadUserData(context).getPassportNumber(context);
   		ImageLoader.loadFromUrl(tag + "_cover_img", filename, target, AppPaths.getInstance(context).getBaseDir() );
   	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// When disabled, the view is the TextView returned by onCreateView.
		if (!isFacebookEnabled()){
			((TextView)view).setText(" Facebook not configured ");
			return;
		}
		// The button and avatar must be set up before onLoginReady, because updateProfile writes
		// to avatarView.
		setupLoginButton(view);
		onLoginReady();
	}
}
