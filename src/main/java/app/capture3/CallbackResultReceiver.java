/*
 * Bridges Android's ResultReceiver to a Kotlin two-argument callback, passing each result code and
 * bundle on the Handler given to the constructor.
 */
package app.capture3;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class CallbackResultReceiver extends ResultReceiver {
    public Function2<? super Integer, ? super Bundle, Unit> callback;

    public CallbackResultReceiver(Handler handler, Function2<? super Integer, ? super Bundle, Unit> function2) {
        super(handler);
        this.callback = function2;
    }

    @Override // android.os.ResultReceiver
    public void onReceiveResult(int i, Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "resultData");
        // The callback field is public and may be null, and then received results are dropped; a
        // null bundle is rejected by the check above before this point.
        Function2<? super Integer, ? super Bundle, Unit> function2 = this.callback;
        if (function2 != null) {
            function2.invoke(Integer.valueOf(i), bundle);
        }
    }
}
