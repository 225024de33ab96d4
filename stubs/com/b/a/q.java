// Stand-in for the image loader's network policy (see t); x hands it on to Picasso's
// NetworkPolicy of the same name.
package com.b.a;

public enum q {
    OFFLINE
}
