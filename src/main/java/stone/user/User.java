package stone.user;

/**
 * A merchant user, code 0. A new one holds an empty address and phone for activation to fill.
 */
public class User extends UserModel {

    public User() {
        userCode = 0;
        setMerchantAddress(new MerchantAddress());
        setUserPhone(new UserPhone());
    }

    public User(UserModel model) {
        super(model);
        userCode = 0;
    }
}
