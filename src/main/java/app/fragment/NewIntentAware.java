package app.fragment;

/**
 * Implemented by fragments that want to know when their host activity receives a new intent.
 * BaseActivity.onNewIntent calls this on every attached fragment that implements it; the intent
 * itself is not passed, a fragment reads it from requireActivity().getIntent() if it needs it.
 */
public interface NewIntentAware {

    void onNewIntentReceived();
}
