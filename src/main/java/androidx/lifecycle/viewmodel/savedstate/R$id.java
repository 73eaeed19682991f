/*
 * Two int constants, each equal to its same-named constant in another R$id class here.
 */
package androidx.lifecycle.viewmodel.savedstate;

public final class R$id {
    public static final int view_tree_saved_state_registry_owner = 2131362567;
    public static final int view_tree_view_model_store_owner = 2131362568;
}
