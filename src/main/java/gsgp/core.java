/*
 * Forwards the program entry point and the Object methods equals, toString, hashCode and clone to
 * Clojure functions in the gsgp.core namespace. The static initializer loads that namespace before
 * any method reads its vars. Each method calls its function only if the var is bound and holds a
 * non-null value. Otherwise it falls back to Object's behaviour, except main, which throws.
 */
package gsgp;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

public class core {
    static private final Var mainVar = Var.internPrivate("gsgp.core", "-main");
    static private final Var equalsVar = Var.internPrivate("gsgp.core", "-equals");
    static private final Var toStringVar = Var.internPrivate("gsgp.core", "-toString");
    static private final Var hashCodeVar = Var.internPrivate("gsgp.core", "-hashCode");
    static private final Var cloneVar = Var.internPrivate("gsgp.core", "-clone");

    static {
        try {
            Util.loadWithClass("/gsgp/core", core.class);
        } catch (Exception thrown) {
            throw rethrow(thrown);
        }
    }

    public boolean equals(Object other) {
        if (equalsVar.isBound()) {
            IFn fn = (IFn) equalsVar.get();
            if (fn != null) {
                // The cast means -equals must return a Boolean; a nil result fails on unboxing,
                // and any other type fails the cast.
                return (Boolean) fn.invoke(this, other);
            }
        }
        return super.equals(other);
    }

    public String toString() {
        if (toStringVar.isBound()) {
            IFn fn = (IFn) toStringVar.get();
            if (fn != null) {
                return (String) fn.invoke(this);
            }
        }
        return super.toString();
    }

    public int hashCode() {
        if (hashCodeVar.isBound()) {
            IFn fn = (IFn) hashCodeVar.get();
            if (fn != null) {
                // Any Number is accepted and narrowed with intValue, so a Long hash keeps only its
                // low 32 bits.
                return ((Number) fn.invoke(this)).intValue();
            }
        }
        return super.hashCode();
    }

    public Object clone() {
        try {
            if (cloneVar.isBound()) {
                IFn fn = (IFn) cloneVar.get();
                if (fn != null) {
                    return fn.invoke(this);
                }
            }
            return super.clone();
        } catch (Throwable thrown) {
            // rethrow passes checked exceptions such as CloneNotSupportedException through
            // unwrapped.
            throw rethrow(thrown);
        }
    }

    public static void main(String[] args) {
        if (mainVar.isBound()) {
            IFn fn = (IFn) mainVar.get();
            if (fn != null) {
                // The arguments are spread as separate parameters of -main; an empty array gives a
                // null seq, so -main is called with no arguments.
                fn.applyTo(RT.seq(args));
                return;
            }
        }
        throw new UnsupportedOperationException("gsgp.core/-main not defined");
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; the return type
        // only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
