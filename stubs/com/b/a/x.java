// Stand-in for the image loader's request (see t): it hands each call on to Picasso's
// RequestCreator.
package com.b.a;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

public class x {
    private final RequestCreator request;

    x(RequestCreator request) {
        this.request = request;
    }

    /** The memory cache policy. */
    public x a(p policy) {
        request.memoryPolicy(MemoryPolicy.valueOf(policy.name()));
        return this;
    }

    /** The network policy. */
    public x a(q policy) {
        request.networkPolicy(NetworkPolicy.valueOf(policy.name()));
        return this;
    }

    /** The drawable shown while the image loads. */
    public x b(int placeholder) {
        request.placeholder(placeholder);
        return this;
    }

    public void a(ImageView view) {
        request.into(view);
    }

    /** Loads into view, then calls callback's a() on success or b() on failure. */
    public void a(ImageView view, final e callback) {
        request.into(view, new Callback() {
            @Override
            public void onSuccess() {
                callback.a();
            }

            @Override
            public void onError() {
                callback.b();
            }
        });
    }
}
