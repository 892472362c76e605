/*
 * Defines four int codes for home-list updates and a source-only Type annotation that lets lint
 * limit an int to those codes.
 */
package com.callatro.sig.mesh.bean;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UpdateHomeList {
    @IntDef({updateName, cancelShareRemoveList, shareUpdateList, deleteShareRemoveList})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {

    }

    /**
     * Codes run 0 to 3; a new code must also be added to the IntDef list.
     */
    public static final int updateName = 0;
    public static final int cancelShareRemoveList = 1;
    public static final int shareUpdateList = 2;
    public static final int deleteShareRemoveList = 3;
}
