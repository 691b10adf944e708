/*
 * Carries a mutable, initially empty list of FlashStatus values and declares no other members.
 */
package app.flash;

import java.util.ArrayList;
import java.util.List;

public final class FlashEventList implements TrimDialogListener {

    public final List<FlashStatus> statuses = new ArrayList<>();
}
