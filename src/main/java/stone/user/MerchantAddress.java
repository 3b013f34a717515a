/*
 * Holds the merchant's district, street and neighborhood as plain settable strings. User()
 * attaches an empty one for activation to fill, and UserModel's copy constructor hands the same
 * instance on.
 */
package stone.user;

public class MerchantAddress {

    private String distric;
    private String street;
    private String neighborhood;

    public String getDistric() {
        return distric;
    }

    public void setDistric(String distric) {
        this.distric = distric;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }
}
