/*
 * Holds two strings: second serves as the id and first as the display text returned by toString,
 * which is empty when first is null. equals and hashCode compare both fields null-safely, so pairs
 * with equal parts behave as the same map key.
 */
package app.talnolor.journey;

import app.push.subscription.Identifiable;

import kotlin.jvm.internal.Intrinsics;

public final class StringPair implements Identifiable {

    public String first;

    @Override
    public String getId() {
        return second;
    }

    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof StringPair) {
            StringPair o2 = (StringPair) obj;
            return Intrinsics.areEqual(first, o2.first) && Intrinsics.areEqual(second, o2.second);
        }
        return false;
    }

    public int hashCode() {
        int result = first != null ? first.hashCode() : 0;
        result = result * 31 + (second != null ? second.hashCode() : 0);
        return result;
    }

    public String toString() {
        return first != null ? first : "";
    }
}
