// Part of the stand-in host: a plain replacement for Forge's Capability, written from the mod's calls.
package net.minecraftforge.common.capabilities;

/** A named capability type that providers can offer an instance of. */
public class Capability<T> {
    private final String name;

    Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
