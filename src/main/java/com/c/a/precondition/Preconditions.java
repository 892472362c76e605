package com.c.a.precondition;

/**
 * Simple static methods to be called at the start of your own methods to verify correct arguments
 */
public final class Preconditions {

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference an object reference
     * @param msg the exception message used when the check fails
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference, String msg) {
        if (reference == null) {
            throw new NullPointerException(msg);
        }
        // Returning the reference lets a caller check and assign in one expression, as in this.x =
        // checkNotNull(x, "x == null").
        return reference;
    }

    /**
     * Ensures that an expression checking an argument is true.
     *
     * @param expression an expression describing a supplied argument
     * @param msg the exception message used when the check fails
     * @throws IllegalArgumentException if {@code expression} is false
     */
    public static void checkArgument(boolean expression, String msg) {
        // The message is passed through unformatted, so any % characters in it appear literally.
        if (!expression) {
            throw new IllegalArgumentException(msg);
        }
    }

}
