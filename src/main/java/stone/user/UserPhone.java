/*
 * Four settable strings describing the merchant's handset: the Android version, the maker, the
 * model and the IMEI.
 */
package stone.user;

/**
 * The phone the merchant activated on.
 */
public class UserPhone {

    /**
     * Every field starts null. User() attaches an empty UserPhone, and the tests expect activation
     * to set the model to the running device's model, which is "robolectric" under Robolectric.
     */
    private String merchantAndroidVersion;
    private String merchantPhoneFactory;
    private String merchantPhoneModel;
    private String merchantPhoneIMEI;

    public String getMerchantAndroidVersion() {
        return merchantAndroidVersion;
    }

    public void setMerchantAndroidVersion(String merchantAndroidVersion) {
        this.merchantAndroidVersion = merchantAndroidVersion;
    }

    public String getMerchantPhoneFactory() {
        return merchantPhoneFactory;
    }

    public void setMerchantPhoneFactory(String merchantPhoneFactory) {
        this.merchantPhoneFactory = merchantPhoneFactory;
    }

    public String getMerchantPhoneModel() {
        return merchantPhoneModel;
    }

    public void setMerchantPhoneModel(String merchantPhoneModel) {
        this.merchantPhoneModel = merchantPhoneModel;
    }

    public String getMerchantPhoneIMEI() {
        return merchantPhoneIMEI;
    }

    public void setMerchantPhoneIMEI(String merchantPhoneIMEI) {
        this.merchantPhoneIMEI = merchantPhoneIMEI;
    }
}
