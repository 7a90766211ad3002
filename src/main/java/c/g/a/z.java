package c.g.a;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

class z extends y {
  private final Context context;

  z(Context context) {
    this.context = context;
  }

  /**
   * Accepts a request when data.f is nonzero, or when its URI uses the android.resource scheme;
   * any other request is declined.
   */
  @Override public boolean c(w data) {
    if (data.f != 0){
      return true;
    }
    if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(data.e.getScheme())) {
      return true;
    }
    return false;

  }

  @Override public y.a_2 f(w request, int networkPolicy) throws IOException {
    Resources res = e0.o(context, request);
    int id = e0.n(res, request);
    return new y.a_2(decodeResourceBitmap(res, id, request), t.e_2.DISK);
  }

  /**
   * Both decodes share the options object from y.d, so any change y.b makes to it applies to the
   * second decode.
   */
  private static Bitmap decodeResourceBitmap(Resources res, int id, w request) {
    BitmapFactory.Options options = y.d(request);
    if (y.g(options)) {
      // First pass only reads the bounds so the sample size can be computed
      BitmapFactory.decodeResource(res, id, options);
      y.b(request.i, request.j, options, request);
    }
    // Runs whether or not the bounds pass ran.
    return BitmapFactory.decodeResource(res, id, options);
  }
}
