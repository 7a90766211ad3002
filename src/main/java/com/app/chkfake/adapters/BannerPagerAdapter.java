/*
 * Supplies a ViewPager with one page per banner, each page an inflated image view that Glide fills
 * from the banner's image path. instantiateItem builds the page, adds it to the container and
 * returns the view itself as the page key, which isViewFromObject compares against and destroyItem
 * removes. Tapping a page parses the banner's forward link, navigates by its host to a product
 * detail screen or a search result list, and then logs the click to three analytics clients held
 * in fields. The context must be a HomeActivity, since both the client setup and the search
 * navigation cast it.
 */
package com.app.chkfake.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.ProductDetailActivity;
import com.app.chkfake.beans.bannerimagesbean.BannerResponse;
import com.app.chkfake.fragments.ProductListFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.traceology.delarue.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Taken once from the constructor's context and reused for every page.
     */
    private LayoutInflater inflater;
    /**
     * Held by reference; its size is the page count, and a page position indexes straight into it.
     */
    private ArrayList<BannerResponse.ResultEntity> banners;
    private Context context;
    /**
     * These three clients are reassigned on each instantiateItem call and read later by the click
     * listener of any page.
     */
    com.clevertap.android.sdk.CleverTapAPI cleverTapInstance;
    FirebaseAnalytics analytics;
    com.facebook.appevents.AppEventsLogger facebookLogger;

    public BannerPagerAdapter(final Context context, final ArrayList<BannerResponse.ResultEntity> banners) {
        this.context = context;
        this.banners = banners;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public void restoreState(final Parcelable arg0, final ClassLoader arg1) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null keeps no adapter state across recreation, which matches the empty
        // restoreState.
        return null;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The CleverTap lookup can throw the two checked exceptions caught below; they are only
        // printed and the page is still built, but an exception in the first call skips the two
        // assignments after it for this call.
        try {
           cleverTapInstance = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance((HomeActivity) context);
           facebookLogger = com.facebook.appevents.AppEventsLogger.newLogger((HomeActivity) context);
           analytics = FirebaseAnalytics.getInstance((HomeActivity) context);
        } catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException e) {
            e.printStackTrace();
        } catch (com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied e) {
            e.printStackTrace();
        }

        // attachToRoot is false because the view is added by hand below; instantiateItem must both
        // add the page and return it.
        View view = inflater.inflate(R.layout.slidingimages_layout, container, false);
        BannerViewHolder holder = new BannerViewHolder();
        holder.imageView = view.findViewById(R.id.image);
        final BannerResponse.ResultEntity banner = banners.get(position);
        // The same placeholder shows while loading and on failure; RESOURCE caching writes the
        // decoded image to disk rather than the raw download.
        final com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_imageplaceholder)
                .error(R.drawable.ic_imageplaceholder)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);

        // Cross-fades from the placeholder over 700 milliseconds.
        com.bumptech.glide.Glide.with(context)
                .load(banner.getBannerImagePath())
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(700))
                .apply(options)
                .into(holder.imageView);
        container.addView(view, 0);

        // Opens the banner's deep link target and records the click
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Uri data = Uri.parse(banner.getForwardLink());
                if (data != null) {
                    String host = data.getHost();
                    // A link without a host gives a null host, which is switched on as an empty
                    // string.
                    switch (host == null ? "" : host) {
                        // The first path segment is the product key. A link with no path segments
                        // opens nothing.
                        case "products":
                            if (data.getPathSegments().isEmpty()) break;
                            Intent intent = new Intent(context, ProductDetailActivity.class);
                            intent.putExtra("extra_string_name_key", data.getPathSegments().get(0));
                            context.startActivity(intent);
                            break;
                        case "search":
                            if (data.getPathSegments().isEmpty()) break;
                            androidx.fragment.app.Fragment fragment2 = new ProductListFragment();
                            // The list fragment is added over the container rather than replacing
                            // its content, and goes on the back stack, so Back removes it again.
                            androidx.fragment.app.FragmentTransaction transaction = ((HomeActivity) context).getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                            Bundle args = new Bundle();
                            args.putString("searchFromDeeplink", data.getPathSegments().get(0));
                            fragment2.setArguments(args);
                            transaction.add(R.id.container, fragment2);
                            transaction.addToBackStack(null);
                            transaction.commit();
                            break;
                    }
                    // Logging runs for every parsed link whatever its host, including hosts that
                    // opened nothing. The position is stored as text, so the first page logs "0".
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, context.getString(R.string.analytics_event_click_banner));
                    bundle.putString("deeplink", data.toString());
                    bundle.putString("position", Integer.toString(position));
                    analytics.logEvent(context.getResources().getString(R.string.analytics_event_click_banner), bundle);

                    HashMap<String, Object> bannerClickProps = new HashMap<String, Object>();
                    bannerClickProps.put("deeplink", data.toString());
                    bannerClickProps.put("position", Integer.toString(position));

                    // The same link and position go to CleverTap as a map instead of a bundle.
                    cleverTapInstance.event.push(context.getResources().getString(R.string.analytics_event_click_banner), bannerClickProps);

                    // This logger gets the same bundle, but under the category-home event name
                    // from resources.
                    facebookLogger.logEvent(context.getResources().getString(R.string.analytics_event_click_category_home), bundle);
                }
            }
        });

        return view;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // Holds because instantiateItem returns the page view as its key, so key and view are the
        // same object.
        return view.equals(object);
    }

    /**
     * Lives only inside instantiateItem; it is not stored on the page as a tag.
     */
    private class BannerViewHolder {
        private ImageView imageView;
    }
}
