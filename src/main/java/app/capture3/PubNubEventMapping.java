/*
 * Lookup tables that turn PubNub status categories and operation types into small integers for
 * switch statements, indexed by enum ordinal.
 */
package app.capture3;

import com.pubnub.api.enums.PNOperationType;
import com.pubnub.api.enums.PNStatusCategory;

public final class PubNubEventMapping {
    public static final int[] $SwitchMap$com$pubnub$api$enums$PNStatusCategory = new int[PNStatusCategory.values().length];
    public static final int[] $SwitchMap$com$pubnub$api$enums$PNOperationType;

    static {
        // Connected maps to 1 and unexpected disconnect to 2, subscribe to 1 and unsubscribe to 2;
        // every other entry stays 0 and matches no case.
        $SwitchMap$com$pubnub$api$enums$PNStatusCategory[PNStatusCategory.PNConnectedCategory.ordinal()] = 1;
        $SwitchMap$com$pubnub$api$enums$PNStatusCategory[PNStatusCategory.PNUnexpectedDisconnectCategory.ordinal()] = 2;
        $SwitchMap$com$pubnub$api$enums$PNOperationType = new int[PNOperationType.values().length];
        $SwitchMap$com$pubnub$api$enums$PNOperationType[PNOperationType.PNSubscribeOperation.ordinal()] = 1;
        $SwitchMap$com$pubnub$api$enums$PNOperationType[PNOperationType.PNUnsubscribeOperation.ordinal()] = 2;
    }
}
