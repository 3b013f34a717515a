package stone.application.xml.classes;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One row of the AID table; the pinpad names it by recidx in its card-read answer.
 */
@XStreamAlias("Aid")
public class Aid {

    public String recidx;
    public String applicationId;
    public String applicationLabel;

    public String getRecidx() {
        return recidx;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
