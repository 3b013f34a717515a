/*
 * A UserModel with userCode 1, built from another model's merchant data.
 */
package stone.user;

/**
 * A partner, code 1.
 */
public class Partner extends UserModel {

    public Partner(UserModel model) {
        super(model);
        userCode = 1;
    }
}
