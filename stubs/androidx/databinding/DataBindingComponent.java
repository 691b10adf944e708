// Stand-in for the data-binding runtime (androidx.databinding), which no registry here serves.
package androidx.databinding;

/** Passed through to the generated-style bindings; the app declares no binding adapters of its own. */
public interface DataBindingComponent {
}
