/*
 * Maps the commands that the login pages issue onto the current LoginController and the owning
 * LoginDialog. The progress display follows page loads, cancel closes the dialog, and token,
 * session and SSO callbacks go to the controller. Each controller call goes through
 * LoginController.getInstance, so it throws SDKException when the SDK is not initialized.
 */
package com.ralnevan.android.jp;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import app.dialog.LoginDialog;
import app.support.UrlParamParser;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.lang.SDKException;

import webview.RalnevanWebViewClient;

/**
 * The login pages' client: hands their ngcore:/// commands to the login controller.
 */
public final class LoginWebViewClient extends RalnevanWebViewClient {

    public final LoginDialog dialog;

    public LoginWebViewClient(LoginDialog dialog, WebView view) {
        super(view);
        this.dialog = dialog;
    }

    @Override
    public final void resetState() {
        dialog.progressDialog.dismiss();
    }

    @Override
    public final void handlePageStarted() {
        // The progress dialog is shown only while the login dialog is on screen, so loads in a
        // hidden dialog show nothing.
        if (dialog.isShowing()) {
            dialog.progressDialog.show();
        }
    }

    @Override
    public final void handleIabPurchase(String query) {
        // Purchases are not handled on login pages; the command is logged and dropped.
        Log.w("JPLoginWebViewClient", "Cannot handle iab purchase command:" + query);
    }

    @Override
    public final void handleLoginSdkOutCallback(String url) throws SDKException {
        LoginController.getInstance().setToken(url);
    }

    @Override
    public final void handleLoginCancel() {
        dialog.cancel();
    }

    @Override
    public final void handleLogout() throws SDKException {
        // A logout page turns auto-login off.
        LoginController.getInstance().setAutoLogin(false);
    }

    /** Login state, user and credentials from the session check pages. */
    @Override
    public final void handleSessionCallback(String url) throws SDKException {
        LoginController.getInstance().loginWithId(url);
    }

    /** A sign-in through another service: go on at the redirect it names. */
    @Override
    public final void handleLoginSession(String url) throws SDKException {
        // The redirect_uri, token and provider parameters come from the url; the cast assumes the
        // installed controller is a JPLoginController.
        Bundle params = UrlParamParser.parseUrlParams(url);
        ((JPLoginController) LoginController.getInstance()).handleSsoResponse(params.getString("redirect_uri"),
                params.getString("token"), params.getString("provider"));
    }

    /** The new token from the auth page. */
    @Override
    public final void handleOauthCallback(String url) throws SDKException {
        LoginController.getInstance().loginWithId(url);
    }
}
