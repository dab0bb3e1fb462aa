// Part of the stand-in host: a plain replacement for Palladium's PerspectiveValue, written from the mod's calls.
package net.threetag.palladium.util;

/** A value with a first-person and a third-person variant. */
public record PerspectiveValue<T>(T firstPerson, T thirdPerson) {

    public PerspectiveValue(T both) {
        this(both, both);
    }

    public T get(boolean firstPerson) {
        return firstPerson ? this.firstPerson : this.thirdPerson;
    }
}
