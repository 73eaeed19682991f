/*
 * One int constant, equal to the same-named constant in the viewmodel.savedstate R$id class.
 */
package androidx.lifecycle.viewmodel.ktx;

public final class R$id {
    public static final int view_tree_view_model_store_owner = 2131362568;
}
