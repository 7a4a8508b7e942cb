package app.web.pinning;

/**
 * A domain of a pinning domain-config, and whether its subdomains are covered too.
 */
public class DomainRule {
    public final String domain;
    public final boolean includeSubdomains;

    public DomainRule(String domain, boolean includeSubdomains) {
        this.domain = domain;
        this.includeSubdomains = includeSubdomains;
    }
}
