/*
 * Holds the user model for the current session; the constructor ignores its context, so the model
 * is null until it is set.
 */
package stone.application;

import android.content.Context;

import stone.user.UserModel;

public class SessionApplication {

    private UserModel userModel;

    public SessionApplication(Context context) {
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel developer) {
        this.userModel = developer;
    }

}
