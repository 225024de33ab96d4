// Stand-in for the image loader's memory cache policy (see t); x hands it on to Picasso's
// MemoryPolicy of the same name.
package com.b.a;

public enum p {
    NO_CACHE
}
