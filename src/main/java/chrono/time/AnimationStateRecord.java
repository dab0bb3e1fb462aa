package chrono.time;

/**
 * One animation and the tick it had reached, as chrono$setAnimationState takes them.
 */
public record AnimationStateRecord(String animName, int tick) {
}
