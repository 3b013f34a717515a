/*
 * Restores the merchant from the encrypted cache file at startup and installs a new session in
 * GlobalInformations. For user code 0 the model is wrapped as a User, and for code 1 as a Partner.
 */
package stone.application;

import android.app.Activity;

import stone.cache.ApplicationCache;
import stone.user.Partner;
import stone.user.User;
import stone.user.UserModel;
import stone.utils.GlobalInformations;

public class StoneStart {

    public static UserModel startHere(Activity activity){

        UserModel userModel = (UserModel) new ApplicationCache(activity).decryptFileJSON(GlobalInformations.FILE_MERCHANT, UserModel.class);
        // Set before the null check, so a missing cache still leaves a fresh session with no user
        // model; codes other than 0 and 1 also leave it unset.
        GlobalInformations.sessionApplication = new SessionApplication(activity);

        if(userModel == null)
            return null;

        if(userModel.getUserCode() == 0){
            User user = new User(userModel);
            GlobalInformations.sessionApplication.setUserModel(user);
        }

        if(userModel.getUserCode() == 1){
            Partner partner = new Partner(userModel);
            GlobalInformations.sessionApplication.setUserModel(partner);
        }

        // Returns the decrypted model itself, not the wrapper stored in the session.
        return userModel;
    }

}
