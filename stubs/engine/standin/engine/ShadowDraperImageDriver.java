// Stand-in for the native engine library (a host that is not rebuilt): what the Java layer's native
// methods reach under Robolectric. Each call is recorded in Engine.calls.
package standin.engine;

import com.ea.game.bejeweled3.DraperImageDriver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DraperImageDriver.class)
public class ShadowDraperImageDriver
{
    @Implementation protected void notifyAdClicked(long driver) { Engine.record("notifyAdClicked", driver); }
    @Implementation protected void notifyAdClosed(long driver) { Engine.record("notifyAdClosed", driver); }
    @Implementation protected void notifyAdLoaded(long driver, boolean success) { Engine.record("notifyAdLoaded", driver, success); }
}
