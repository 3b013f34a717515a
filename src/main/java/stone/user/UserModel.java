/*
 * Holds the merchant's key, name, document number, password, address and phone. The subclasses set
 * userCode, and the copy constructor lets a model of one kind be rebuilt as another kind, for
 * example a cached User saved again as a Partner.
 */
package stone.user;

/**
 * The merchant of the session, cached encrypted as JSON. userCode tells the kind of user: 0 for
 * User and 1 for Partner.
 */
public class UserModel {

    /**
     * This field is protected so that subclass constructors can set it; a plain UserModel keeps
     * the int default 0, the same code as User.
     */
    protected int userCode;
    private String merchantSak;
    private String merchantName;
    private String merchantDocumentNumber;
    private String merchantPassword;
    private MerchantAddress merchantAddress;
    private UserPhone userPhone;

    /**
     * Unlike User(), this constructor leaves the address and phone null.
     */
    public UserModel() {
    }

    /**
     * Copies the merchant data of another model; the code is the subclass's.
     */
    public UserModel(UserModel model) {
        merchantSak = model.merchantSak;
        merchantName = model.merchantName;
        merchantDocumentNumber = model.merchantDocumentNumber;
        // The password has no getter, so the setter and this copy constructor are the only places
        // that touch it in this class.
        merchantPassword = model.merchantPassword;
        // The address and phone are assigned by reference, so both models share one instance and a
        // change made through either model shows in the other.
        merchantAddress = model.merchantAddress;
        userPhone = model.userPhone;
    }

    public int getUserCode() {
        return userCode;
    }

    public String getMerchantSak() {
        return merchantSak;
    }

    public void setMerchantSak(String merchantSak) {
        this.merchantSak = merchantSak;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantDocumentNumber() {
        return merchantDocumentNumber;
    }

    public void setMerchantDocumentNumber(String merchantDocumentNumber) {
        this.merchantDocumentNumber = merchantDocumentNumber;
    }

    public void setMerchantPassword(String merchantPassword) {
        this.merchantPassword = merchantPassword;
    }

    public MerchantAddress getMerchantAddress() {
        return merchantAddress;
    }

    public void setMerchantAddress(MerchantAddress merchantAddress) {
        this.merchantAddress = merchantAddress;
    }

    public UserPhone getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(UserPhone userPhone) {
        this.userPhone = userPhone;
    }
}
