/*
 * Hosts the login selection flow in a full-screen dialog. showLoginDialog replaces any dialog
 * already shown under the same tag, packs the mode and flag into arguments, and shows a fresh
 * instance. onViewCreated then adds a LoginSelectionFragment to the dialog's container and hands
 * it those same arguments. This dialog implements the selection listener and is that child's
 * parent, so the child's login result arrives in onLoginResult. onLoginResult relays the result to
 * this dialog's own parent fragment or activity and then dismisses the dialog.
 */
package com.velbevik.view.fragment.login;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.dialog.BaseDialog;

public class LoginDialogFragment extends BaseDialog implements LoginSelectionFragment.LoginSelectionListener
{
    public LoginDialogFragment(){
    }

    /**
     * Dismissing by the class-name tag first keeps at most one login dialog on the given manager.
     * The two argument keys must match the ones LoginSelectionFragment reads in onCreate.
     */
    public static void showLoginDialog(FragmentManager fragmentMgr, int mode, int flag){
        BaseDialog.dismissTag(fragmentMgr, LoginDialogFragment.class.toString());
        LoginDialogFragment object = new LoginDialogFragment();
        object.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle bundle = new Bundle();
        bundle.putInt("MODE_KEY", mode);
        bundle.putInt("facebook-session", flag);
        object.setArguments(bundle);
        object.show(fragmentMgr, LoginDialogFragment.class.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_selection_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.getChildFragmentManager().findFragmentById(R.id.fragment_container) != null) {
            return;
        }
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        LoginSelectionFragment fragment = new LoginSelectionFragment();
        fragment.setArguments(this.getArguments());
        transaction.add(R.id.fragment_container, fragment);
        // The child is added only when no restored child is already in the container.
        transaction.commit();
    }
    @Override
    public final void onLoginResult(int modeWhere, int flag) {
        if (this.getParentFragment() instanceof LoginSelectionFragment.LoginSelectionListener) {
            (((LoginSelectionFragment.LoginSelectionListener) this.getParentFragment()))
                    .onLoginResult(modeWhere, flag);
        } else if (this.getActivity() instanceof LoginSelectionFragment.LoginSelectionListener) {
            (((LoginSelectionFragment.LoginSelectionListener) this.getActivity())).onLoginResult(modeWhere, flag);
        }

        this.dismiss();
    }

}
