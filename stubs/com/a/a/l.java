package com.a.a;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Stand-in for the image loader under its shrunk name, handing on to Glide 3.7.0:
 * l.a(activity).a(path).d().d(placeholder).a(imageView) loads the path, centre-crops it, shows the
 * placeholder meanwhile and puts it into the view.
 */
public class l {

    private final RequestManager manager;
    private DrawableRequestBuilder<String> request;

    private l(RequestManager manager) {
        this.manager = manager;
    }

    public static l a(Activity activity) {
        return new l(Glide.with(activity));
    }

    public l a(String path) {
        request = manager.load(path);
        return this;
    }

    public l d() {
        request = request.centerCrop();
        return this;
    }

    public l d(int placeholder) {
        request = request.placeholder(placeholder);
        return this;
    }

    public void a(ImageView view) {
        request.into(view);
    }
}
