package com.callatro.sig.mesh.base.rx;

import b.e_2;

/**
 * Each factory returns a new transformer per call; both apply the same three-step chain and differ
 * only in the arguments passed.
 */
public class Transformers {
    /**
     * 在IO线程中执行，主线程运行的转换器
     */
    public static <T> e_2.c<T, T> ioToMain() {
        return new e_2.c<T, T>() {
            @Override
            public e_2<T> a(e_2<T> upstream) {
                return upstream.b(b.g.a_2.d())
                        .c(b.g.a_2.d())
                        .a(b.a.b.a_2.a());
            }
        };
    }

    /**
     * 在主线程中执行，IO线程运行的转换器
     */
    public static <T> e_2.c<T, T> mainToIo() {
        return new e_2.c<T, T>() {
            @Override
            public e_2<T> a(e_2<T> upstream) {
                return upstream.b(b.a.b.a_2.a())
                        .c(b.a.b.a_2.a())
                        .a(b.g.a_2.d());
            }
        };
    }
}
