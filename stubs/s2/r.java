// Stand-in for ExoPlayer's default HTTP data source factory (s2.r): makes q_2 data sources with its user agent.
package s2;

public final class r extends u_2.a_2 {
    public final String userAgent;
    public final boolean allowCrossProtocolRedirects;

    public r(String userAgent, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public q_2 a() {
        return new q_2(userAgent, allowCrossProtocolRedirects);
    }
}
