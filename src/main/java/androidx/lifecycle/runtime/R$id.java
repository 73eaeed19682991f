/*
 * One int constant; its value equals the same-named constant in sibling lifecycle R$id classes.
 */
package androidx.lifecycle.runtime;

public final class R$id {
    public static final int view_tree_lifecycle_owner = 2131362566;
}
