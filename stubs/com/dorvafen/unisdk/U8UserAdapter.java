// Stand-in for the host framework's base class of user (account) plug-ins
// (com.dorvafen.unisdk.U8UserAdapter).
package com.dorvafen.unisdk;

public abstract class U8UserAdapter {

    public abstract void login();

    public abstract void logout();

    public abstract void switchLogin();

    public abstract void exit();

    public abstract void submitExtraData(UserExtraData data);

    public void enterUserCenter() {
    }

    public boolean isSupportMethod(String methodName) {
        return false;
    }

    public boolean isSupport(int type) {
        return false;
    }

    public void register() {
    }

    public void loginFacebook() {
    }
}
