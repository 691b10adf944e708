/*
 * An r4.a_2 whose d override ignores every event and token.
 */
package app.analytics;

import androidx.annotation.NonNull;

public final class NoOpListener extends r4.a_2 {

    @Override
    public void d(@NonNull z4.d_2 event, @NonNull String transmissionTargetToken) {}
}
