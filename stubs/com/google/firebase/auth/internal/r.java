// Stand-in for the callback of requests on a signed-in user.
package com.google.firebase.auth.internal;

public interface r extends c {
}
