package com.squareup.picasso;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

class ResourceRequestHandler extends RequestHandler {
  private final Context context;

  ResourceRequestHandler(Context context) {
    this.context = context;
  }

  /**
   * Accepts a request when data.resourceId is nonzero, or when its URI uses the android.resource scheme;
   * any other request is declined.
   */
  @Override public boolean canHandleRequest(Request data) {
    if (data.resourceId != 0){
      return true;
    }
    if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(data.uri.getScheme())) {
      return true;
    }
    return false;

  }

  @Override public Result load(Request request, int networkPolicy) throws IOException {
    Resources res = Utils.getResources(context, request);
    int id = Utils.getResourceId(res, request);
    return new Result(decodeResourceBitmap(res, id, request), Picasso.LoadedFrom.DISK);
  }

  /**
   * Both decodes share the options object from createBitmapOptions, so any change
   * calculateInSampleSize makes to it applies to the second decode.
   */
  private static Bitmap decodeResourceBitmap(Resources res, int id, Request request) {
    BitmapFactory.Options options = createBitmapOptions(request);
    if (requiresInSampleSize(options)) {
      // First pass only reads the bounds so the sample size can be computed
      BitmapFactory.decodeResource(res, id, options);
      calculateInSampleSize(request.targetWidth, request.targetHeight, options, request);
    }
    // Runs whether or not the bounds pass ran.
    return BitmapFactory.decodeResource(res, id, options);
  }
}
