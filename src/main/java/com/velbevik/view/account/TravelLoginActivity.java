/*
 * Login activity that reuses its parent login screen unchanged.
 */
package com.velbevik.view.account;

public class TravelLoginActivity extends BaseLoginActivity {

}
