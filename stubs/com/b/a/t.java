// Stand-in for the image loader that Firstjson and Secondjson call by these short names: it hands
// each call on to Picasso 2.5.2.
package com.b.a;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class t {
    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    /** The loader for this context. */
    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    /** A request for the image at url. */
    public x a(String url) {
        return new x(picasso.load(url));
    }
}
