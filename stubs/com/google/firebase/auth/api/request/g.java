// Stand-in for an auth call: its name and the service call it makes.
package com.google.firebase.auth.api.request;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.TaskApiCall;

interface g<A extends Api.AnyClient, ResultT> {
    String a();

    TaskApiCall<A, ResultT> b();
}
