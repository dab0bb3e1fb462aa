// Part of the stand-in host: a plain replacement for GeckoLib 4's BakedGeoModel, written from the mod's calls.
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;

/** A model's bone tree, read from its geo file. */
public record BakedGeoModel(List<GeoBone> topLevelBones) {

    /** Finds a bone anywhere in the tree by name. */
    public Optional<GeoBone> getBone(String name) {
        for (GeoBone bone : this.topLevelBones) {
            Optional<GeoBone> found = searchForChildBone(bone, name);
            if (found.isPresent()) {
                return found;
            }
        }
        return Optional.empty();
    }

    private static Optional<GeoBone> searchForChildBone(GeoBone bone, String name) {
        if (bone.getName().equals(name)) {
            return Optional.of(bone);
        }
        for (GeoBone child : bone.getChildBones()) {
            Optional<GeoBone> found = searchForChildBone(child, name);
            if (found.isPresent()) {
                return found;
            }
        }
        return Optional.empty();
    }
}
