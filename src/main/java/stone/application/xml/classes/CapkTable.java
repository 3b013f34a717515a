package stone.application.xml.classes;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("CapkTable")
public class CapkTable {

    public List<Capk> capks;

    /**
     * A certification authority public key: registered application provider id, key index,
     * exponent and modulus, in hex.
     */
    @XStreamAlias("Capk")
    public static class Capk {

        public String rid;
        public String index;
        public String exponent;
        public String modulus;
    }
}
