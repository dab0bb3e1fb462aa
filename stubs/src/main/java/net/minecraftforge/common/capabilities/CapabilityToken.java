// Part of the stand-in host: a plain replacement for Forge's CapabilityToken, written from the mod's calls.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Subclassed anonymously ({@code new CapabilityToken<Foo>(){}}) so the type argument names the capability. */
public abstract class CapabilityToken<T> {
    protected final String getType() {
        Type sup = getClass().getGenericSuperclass();
        if (sup instanceof ParameterizedType p) {
            Type arg = p.getActualTypeArguments()[0];
            if (arg instanceof Class<?> c) {
                return c.getName();
            }
            if (arg instanceof ParameterizedType pa && pa.getRawType() instanceof Class<?> c) {
                return c.getName();
            }
            return arg.getTypeName();
        }
        throw new IllegalStateException("CapabilityToken must be subclassed with a type argument");
    }

    @Override
    public String toString() {
        return "CapabilityToken[" + getType() + "]";
    }
}
