/*
 * One int constant, equal to the same-named constant in the viewmodel.savedstate R$id class.
 */
package androidx.savedstate.ktx;

public final class R$id {
    public static final int view_tree_saved_state_registry_owner = 2131362567;
}
