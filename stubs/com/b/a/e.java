// Stand-in for the image loader's callback (see t): a() on success, b() on failure.
package com.b.a;

public interface e {
    void a();

    void b();
}
