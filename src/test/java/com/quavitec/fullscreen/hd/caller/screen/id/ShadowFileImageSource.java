/*
 * Replaces, under Robolectric, how a content-resolver image source builds its decoder. The Uri is
 * opened as a stream through the source's own resolver and read fully into memory. The whole byte
 * array then goes to the decoder's native byte-array constructor.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import android.content.ContentResolver;
import android.graphics.ImageDecoder;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Host fix: Robolectric's native ImageDecoder can't decode from a file descriptor, which is how
 * ImageView.setImageURI opens a file Uri on a phone. This decodes the file's bytes instead.
 */
@Implements(className = "android.graphics.ImageDecoder$ContentResolverSource", isInAndroidSdk = false)
public class ShadowFileImageSource {
    @RealObject
    private ImageDecoder.Source source;

    @Implementation
    protected ImageDecoder createImageDecoder(boolean preferAnimation) throws IOException {
        // The resolver and Uri are private fields of the real source, so they are read by
        // reflection.
        ContentResolver resolver = ReflectionHelpers.getField(source, "mResolver");
        Uri uri = ReflectionHelpers.getField(source, "mUri");
        InputStream in = resolver.openInputStream(uri);
        byte[] data = in.readAllBytes();
        in.close();
        // Offset 0 and data.length hand the decoder every byte, such as 0 and 300 for a 300-byte
        // PNG.
        return ReflectionHelpers.callStaticMethod(ImageDecoder.class, "nCreate",
                ClassParameter.from(byte[].class, data),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, data.length),
                ClassParameter.from(boolean.class, preferAnimation),
                ClassParameter.from(ImageDecoder.Source.class, source));
    }
}
