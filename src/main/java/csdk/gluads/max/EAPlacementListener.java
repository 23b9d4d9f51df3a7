/*
 * Holds the placement currently being shown in an atomic reference. It is an empty string until
 * setShowingPlacement is first called.
 */
package csdk.gluads.max;

import java.util.concurrent.atomic.AtomicReference;

public class EAPlacementListener {
    private AtomicReference<String> mShowingPlacement = new AtomicReference<>("");

    protected EAPlacementListener() {}

    public void setShowingPlacement(String showingPlacement) {
        this.mShowingPlacement.set(showingPlacement);
    }

    protected String showingPlacement() {
        return mShowingPlacement.get();
    }

}
