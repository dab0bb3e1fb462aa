// Part of the stand-in host: a plain replacement for GeckoLib 4's PlayState, written from the mod's calls.
package software.bernie.geckolib.core.object;

/** What a controller's state handler answers: keep playing, or stop the controller. */
public enum PlayState {
    CONTINUE,
    STOP
}
