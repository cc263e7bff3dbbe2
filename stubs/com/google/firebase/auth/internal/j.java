// Stand-in for the conversion of a response's second-factor entries for the user.
package com.google.firebase.auth.internal;

import java.util.ArrayList;
import java.util.List;

public class j {
    public static List<String> a(List<String> factors) {
        return factors == null ? new ArrayList<String>() : new ArrayList<>(factors);
    }
}
