// Stand-in for ExoPlayer's default HTTP data source (s2.q_2): opens nothing; keeps its user agent and request properties.
package s2;

import java.util.HashMap;
import java.util.Map;

public class q_2 implements u_2 {
    public final String userAgent;
    public final boolean allowCrossProtocolRedirects;
    public final Map<String, String> requestProperties = new HashMap<>();

    public q_2(String userAgent, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    /** Sets the Authorization request property. */
    public void z(String value) {
        requestProperties.put("Authorization", value);
    }
}
