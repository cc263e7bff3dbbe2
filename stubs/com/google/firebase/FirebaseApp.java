// Stand-in for the Firebase app handle that the auth request classes carry; holds no configuration.
package com.google.firebase;

public class FirebaseApp {
}
