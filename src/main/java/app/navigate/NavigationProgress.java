/*
 * Immutable value that tells how far navigation has got: whether it has started, plus the current
 * section and stop indexes; equals and hashCode both cover all three fields.
 */
package app.navigate;

public final class NavigationProgress {
    public final boolean started;
    public final int currentSection;
    public final int currentStop;

    public NavigationProgress(boolean started, int currentSection, int currentStop) {
        this.started = started;
        this.currentSection = currentSection;
        this.currentStop = currentStop;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NavigationProgress)) return false;
        NavigationProgress that = (NavigationProgress) o;
        return started == that.started &&
                currentSection == that.currentSection &&
                currentStop == that.currentStop;
    }

    @Override
    public int hashCode() {
        // Uses 31 as the multiplier over the same fields as equals; for example, started, section
        // 2 and stop 5 give (31 + 2) * 31 + 5 = 1028.
        return ((started ? 1 : 0) * 31 + currentSection) * 31 + currentStop;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("NavigationProgress(started=");
        sb.append(started);
        sb.append(", currentSection=");
        sb.append(currentSection);
        sb.append(", currentStop=");
        sb.append(currentStop);
        sb.append(")");
        return sb.toString();
    }
}
