// Stand-in for the socket client's delegate interface (obfuscated names as the callers use them).
package com.f.a;

import com.f.a_2;

/**
 * Callbacks of a socket client, all delivered on the main looper.
 */
public interface c {

    /** connected */
    void a(a_2 client);

    /** an established connection was closed (by either side) */
    void b(a_2 client);

    /** one received message */
    void a(a_2 client, j response);

    /** a connect attempt failed */
    void c(a_2 client);
}
