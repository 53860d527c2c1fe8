// Stand-in for the androidx data-binding runtime (not served): the component handed to bindings (no binding adapters here, so
// it carries nothing).
package androidx.databinding;

public interface DataBindingComponent {
}
