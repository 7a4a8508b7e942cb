/*
 * Holds a value of a ConnectionRequestBase type and publishes it through LiveData, passing every
 * value through the copy function on the way in and out. setValue and modify are the update paths:
 * each stores a copier result, calls onBeforeUpdate, posts another copier result to mutableValue
 * and then calls onValueChanged. Subclasses hook in by overriding those two methods.
 */
package app.events.request;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public class ObservableState<T extends ConnectionRequestBase> {
    public final Function1<T, T> copier;
    public final LiveData<T> liveValue;
    public final MutableLiveData<T> mutableValue;
    public T value;

    public ObservableState(T initialValue, Function1<? super T, ? extends T> copy) {
        Intrinsics.checkNotNullParameter(initialValue, "initialValue");
        Intrinsics.checkNotNullParameter(copy, "copy");
        this.copier = (Function1<T, T>) copy;
        // The held value and the LiveData's first value come from two separate copier calls on
        // initialValue.
        this.value = copy.invoke(initialValue);
        MutableLiveData<T> liveData = new MutableLiveData<>(copy.invoke(initialValue));
        this.mutableValue = liveData;
        this.liveValue = liveData;
    }

    /** Replaces the held value without publishing it; setValue publishes a value. */
    public final void setInitialValue(T initialValue) {
        Intrinsics.checkNotNullParameter(initialValue, "initialValue");
        this.value = this.copier.invoke(initialValue);
    }

    /**
     * Returns a copier result rather than the held object; changes must go through modify or
     * setValue to be published.
     */
    public final T getValue() {
        return this.copier.invoke(this.value);
    }

    public void onBeforeUpdate(T value) {
        Intrinsics.checkNotNullParameter(value, "value");
    }

    public void onValueChanged(T value) {
        Intrinsics.checkNotNullParameter(value, "value");
    }

    /**
     * Runs the modification on the held value itself, then republishes that value through
     * setValue.
     */
    public final void modify(Function1<? super T, Unit> modification) {
        Intrinsics.checkNotNullParameter(modification, "modification");
        modification.invoke(this.value);
        setValue(this.value);
    }

    public final void setValue(T requestParams) {
        Intrinsics.checkNotNullParameter(requestParams, "requestParams");
        this.value = this.copier.invoke(requestParams);
        onBeforeUpdate(this.value);
        // MutableLiveData.setValue must run on the main thread, so setValue and modify must be
        // called there too. onValueChanged runs only after observers are updated.
        this.mutableValue.setValue(this.copier.invoke(this.value));
        onValueChanged(this.value);
    }
}
