/*
 * Callback interfaces for the plain Java entry point BaseInterface, one per call, each passed to
 * the matching method; InitListener also carries the logout and switch-account results.
 */
package com.taltevel.helper;

/**
 * Callbacks of the plain Java entry point (PluginInterface).
 */
public class Listener {

    public interface InitListener {
        void onInitSuccess(String initResult);

        void onInitFailed();

        void onLogoutSuccess();

        void onSwitchAccountSuccess(String loginResult);

        void onSwitchAccountFailed(int code);
    }

    public interface LoginListener {
        void onLoginSuccess(String loginResult);

        void onloginFailed(int code);

        void onLoginCancel();
    }

    public interface LogoutListener {
        void onLogoutSuccess();
    }

    public interface PayListener {
        void onPaySuccess(String payResult);

        void onPayFailed();

        void onPayCancel();
    }

    public interface ExitListener {
        void onExitSuccess();

        void onExitCancel();
    }
}
