// Stand-in for the signed-in user built from a sign-in response: its identity entries, the first
// being the account itself.
package com.google.firebase.auth.internal;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

public class zzm extends FirebaseUser {
    private final FirebaseApp app;
    private final List<zzi> userInfos;
    private zzo metadata;
    private boolean newUser;
    private String idToken;
    private List<String> factors;

    public zzm(FirebaseApp app, List<zzi> userInfos) {
        this.app = app;
        this.userInfos = userInfos;
    }

    public void a(zzo metadata) {
        this.metadata = metadata;
    }

    public void a(boolean newUser) {
        this.newUser = newUser;
    }

    public void a(String idToken) {
        this.idToken = idToken;
    }

    public void b(List<String> factors) {
        this.factors = factors;
    }

    @Override
    public String a() {
        return userInfos.get(0).uid;
    }

    @Override
    public List<String> c() {
        List<String> providers = new ArrayList<>();
        for (int i = 1; i < userInfos.size(); i++) {
            providers.add(userInfos.get(i).providerId);
        }
        return providers;
    }

    @Override
    public String i() {
        return idToken;
    }

    @Override
    public String getUid() {
        return a();
    }

    @Override
    public boolean isAnonymous() {
        return userInfos.size() == 1;
    }
}
