package com.c.a.rxview;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.view.View;

import com.c.a.precondition.Preconditions;

import rx.Observable;
import rx.functions.Action1;

/**
 * Static factories that connect Android views to RxJava: clicks become an Observable, and Boolean
 * values become view property updates.
 */
public final class RxViewActions {

    /**
     * Creates an observable that emits {@code null} on every click of {@code view}.
     * <p>
     * Error conditions:
     * <ul>
     * <li>{@code null} argument will result in a {@link NullPointerException}.</li>
     * </ul>
     *
     * @param view the view to observe.
     */
    @CheckResult @NonNull
    public static Observable<Void> clicks(@NonNull View view) {
        Preconditions.checkNotNull(view, "view == null");
        // A view holds only one click listener, so a second subscription replaces the listener
        // installed by the first.
        return Observable.create(new ViewClickOnSubscribe(view));
    }

    /**
     * An action to set the enabled property of a {@link android.view.View} to a given value.
     * <p>
     * Error conditions:
     * <ul>
     * <li>{@code null} argument will result in a {@link NullPointerException}.</li>
     * </ul>
     *
     * @param view the view to act on.
     */
    @CheckResult @NonNull
    public static Action1<? super Boolean> enabled(@NonNull final View view) {
        Preconditions.checkNotNull(view, "view == null");
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean value) {
                // A null Boolean throws NullPointerException here when it is unboxed.
                view.setEnabled(value);
            }
        };
    }

    /**
     * An action to set the visibility property of a {@link android.view.View} to a given value.
     * <p>
     * Error conditions:
     * <ul>
     * <li>{@code null} argument will result in a {@link NullPointerException}.</li>
     * </ul>
     *
     * @param view the view to act on.
     */
    @CheckResult @NonNull
    public static Action1<? super Boolean> gone(@NonNull final View view) {
        Preconditions.checkNotNull(view, "view == null");
        // With GONE, false hides the view and releases its layout space, and true shows it again.
        return visibility(view, View.GONE);
    }

    /**
     * An action to set the visibility property of a {@link View} to either {@link View#INVISIBLE} or
     * {@link View#GONE}. See {@link View#setVisibility(int)}.
     * <p>
     * Error conditions:
     * <ul>
     * <li>{@code null} argument will result in a {@link NullPointerException}.</li>
     * <li>Passing {@link View#VISIBLE} will result in an {@link IllegalArgumentException}.</li>
     * <li>Passing any other invalid value for visibility will result in a {@link IllegalArgumentException}.</li>
     * </ul>
     *
     * @param view the view to act on.
     * @param visibility the value for the view to set when the {@code false} value goes through.
     * @throws IllegalArgumentException when the {@code visibility} is {@link View#VISIBLE}.
     */
    @CheckResult @NonNull
    public static Action1<? super Boolean> visibility(@NonNull final View view,
            final int visibility) {
        Preconditions.checkNotNull(view, "view == null");
        //noinspection ResourceType
        Preconditions.checkArgument(visibility != View.VISIBLE,
                "Setting visibility to VISIBLE when false would have no effect.");
        // VISIBLE has already been rejected with its own message. This check rejects every other
        // value that is neither INVISIBLE nor GONE.
        Preconditions.checkArgument(
                visibility == View.INVISIBLE || visibility == View.GONE,
                "Must set visibility to INVISIBLE or GONE when false."
        );
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean value) {
                // true always maps to VISIBLE, and false maps to the value validated above.
                view.setVisibility(value ? View.VISIBLE : visibility);
            }
        };
    }
}
