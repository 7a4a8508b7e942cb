package app.web.pinning;

import java.util.List;
import java.util.Set;

/**
 * One domain-config of the pinning configuration: the domains it covers and the keys their
 * servers may present.
 */
public class DomainConfig {
    public final List<DomainRule> rules;
    public final Set<Pin> pins;

    public DomainConfig(List<DomainRule> rules, Set<Pin> pins) {
        this.rules = rules;
        this.pins = pins;
    }
}
