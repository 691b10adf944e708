package app.role;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Test glue: on SDK 35 TaskStackBuilder.startActivities goes through
 * Instrumentation.execStartActivitiesAsUser, which Robolectric passes to the system without
 * recording; this hands the intents to execStartActivities, whose intents it records as started.
 */
@Implements(Instrumentation.class)
public class StackStartsRecorded extends ShadowInstrumentation {
    @Implementation
    protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target, Intent[] intents, Bundle options, int userId) {
        execStartActivities(who, contextThread, token, target, intents, options);
        return 0;
    }
}
