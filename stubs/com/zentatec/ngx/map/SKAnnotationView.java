// Stand-in for the offline map SDK's annotation view: the Android view shown for an annotation.
package com.zentatec.ngx.map;

import android.view.View;

public class SKAnnotationView {
    private View view;
    private String reuseIdentifier;

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void setReuseIdentifierWithId(String reuseIdentifier) {
        this.reuseIdentifier = reuseIdentifier;
    }

    public String getReuseIdentifierWithId() {
        return reuseIdentifier;
    }
}
