/*
 * One shared instance serves as a do-nothing Kotlin Function1 callback; super(1) declares its
 * arity as one argument.
 */
package app.common;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// function that ignores its argument and returns Unit
public final class UnitBlock extends Lambda<Unit> implements Function1<Object, Unit> {
    public static final UnitBlock instance = new UnitBlock();

    public UnitBlock() {
        super(1);
    }

    @Override
    public Unit invoke(Object obj) {
        return Unit.INSTANCE;
    }
}
