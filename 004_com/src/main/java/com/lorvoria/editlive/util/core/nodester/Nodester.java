/*
 * Walks up a chain of Child boxes through getParent until a predicate matches. The two-argument
 * methods do the search, and the no-argument methods wrap them as F2 values so they can be passed
 * around. findAncestor starts at the parent, so the starting node itself is never tested.
 */
package com.lorvoria.editlive.util.core.nodester;

import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.functional.closures.F;
import com.lorvoria.functional.closures.F2;
import com.lorvoria.functional.closures.Predicate;

public class Nodester {

    private Nodester() {
    }

    public static <T> F2<Child<T>, Predicate<Child<T>>, Optional<Child<T>>> findAncestorOrSelf() {
        return new F2<Child<T>, Predicate<Child<T>>, Optional<Child<T>>>() {
            public Optional<Child<T>> apply(Child<T> node, Predicate<Child<T>> p) {
                return findAncestorOrSelf(node, p);
            }
        };
    }

    public static <T> Optional<Child<T>> findAncestorOrSelf(Child<T> node, Predicate<Child<T>> p) {
        // Starts with the node itself and stops when getParent yields none, so the root is tested
        // last. For leaf→mid→root with p matching only root, there are three checks and the result
        // is Some(root).
        for (Optional<Child<T>> current = Optional.some(node); current.isSome(); current = current.someOrDie().getParent()) {
            Child<T> c = current.someOrDie();
            if (p.apply(c)) {
                return current;
            }
        }
        return Optional.none();
    }

    public static <T> Optional<Child<T>> findAncestor(Child<T> node, Predicate<Child<T>> p) {
        // fold turns a present parent into a search from that parent and an absent parent into
        // none, so a root node always gives none.
        return node.getParent().fold(new F<Child<T>, Optional<Child<T>>>() {
            public Optional<Child<T>> apply(Child<T> parent) {
                return findAncestorOrSelf(parent, p);
            }
        }, Optional.none());
    }

    public static <T> F2<Child<T>, Predicate<Child<T>>, Optional<Child<T>>> findAncestor() {
        return new F2<Child<T>, Predicate<Child<T>>, Optional<Child<T>>>() {
            public Optional<Child<T>> apply(Child<T> node, Predicate<Child<T>> p) {
                return findAncestor(node, p);
            }
        };
    }
}
