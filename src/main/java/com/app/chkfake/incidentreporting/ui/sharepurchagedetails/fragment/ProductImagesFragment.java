/*
 * Shows one product entry at a time from the list held by ApplicationController: a cover image
 * loaded from the entry's media URL, a check symbol that dismisses the cover, and up to five
 * thumbnails built from local image paths stored under the entry's image tag. Dismissing the cover
 * writes true into the application-wide boolean map under that tag, and refreshProducts and
 * loadCoverImage read that map so the choice carries across fragment instances. Tapping a
 * thumbnail opens PreviewActivity for that slot, and the flash button drives the host activity's
 * camera flash. onCreate must run first because it sets the static context that Picasso uses.
 * onViewCreated must run before setPosition, refreshProducts or showImageBitmap can show anything,
 * because it binds the views those methods use.
 */
package com.app.chkfake.incidentreporting.ui.sharepurchagedetails.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.customUi.SearchTextView;
import com.app.chkfake.incidentreporting.ui.report.vo.PurchaseMetaResponse;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.ActivityPurchaseDetails;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.PreviewActivity;
import com.otaliastudios.cameraview.Flash;
import com.traceology.delarue.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductImagesFragment extends Fragment {
    /**
     * Static, so every instance shares it; it holds the application context set in onCreate and is
     * passed to Picasso for loading.
     */
    public static Context context;
    /**
     * Static and shared by all instances; onViewCreated swaps in the controller's list, and every
     * index lookup in this class reads from it.
     */
    static List<PurchaseMetaResponse.MetaResultEntity> metaResults = new ArrayList<>();
    ActivityPurchaseDetails activity;
    /**
     * Kept equal to selectedPosition by setPosition; the help icon uses it to pick which media URL
     * to reload into the cover.
     */
    int currentPosition = 0;
    ImageView flashButton;
    ImageView helpIcon;
    View productCoverView;

    /**
     * Index into metaResults whose image tag keys both the boolean map and the image path lists;
     * defaults to entry 0.
     */
    int selectedPosition = 0;

    private ImageView productImg1;
    private ImageView productImg2;
    private ImageView productImg3;
    private ImageView productImg4;
    private ImageView productImg5;
    private SearchTextView checkSymbol;

    /**
     * Each thumbnail passes its fixed slot number (1 to 5) and reads the tag only when clicked, so
     * it follows the latest setPosition call.
     */
    private void bindImageClickListeners() {
        productImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreview(1,metaResults.get(getSelectedPosition()).getImage_tag());
            }
        });

        productImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreview(2,metaResults.get(getSelectedPosition()).getImage_tag());

            }
        });

        productImg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreview(3,metaResults.get(getSelectedPosition()).getImage_tag());

            }
        });

        productImg4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreview(4,metaResults.get(getSelectedPosition()).getImage_tag());

            }
        });

        productImg5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreview(5,metaResults.get(getSelectedPosition()).getImage_tag());

            }
        });
    }

    /**
     * Stores the position in the arguments under the key "pos".
     */
    public static ProductImagesFragment newInstance(int position) {
        Bundle data = new Bundle();
        data.putInt("pos", position);
        ProductImagesFragment f = new ProductImagesFragment();
        f.setArguments(data);
        return f;
    }

    /**
     * The media URL comes from pos, but the map check uses selectedPosition; setPosition makes the
     * two equal before it calls this.
     */
    private void loadCoverImage(int pos) {
        String image_url = metaResults.get(pos).getMedia_url();
        // Only a missing key counts here: a tag that is in the map with either value keeps the
        // cover from loading.
        if (!ApplicationController.getInstance().getBooleanMap().containsKey(metaResults.get(getSelectedPosition()).getImage_tag())){
            // Both views are bound together in onViewCreated, so a call made before then loads
            // nothing.
            if (coverImage != null || checkSymbol != null) {
                Picasso.with(context).load(image_url).placeholder(R.color.app_color_translucent).fit().centerCrop()
                        .into(coverImage);

                checkSymbol.setVisibility(View.VISIBLE);
            }
        }
    }

    // Shows a stored image in the product slot numbered by imageViewCount (1 to 5).
    private void showLocalImage(String localUrl, int imageViewCount) {
        try {
            // The button text changes before the file is checked, so any list entry turns it into
            // the next text, even when the file is missing.
            if (imageViewCount > 0) {
                activity.nextScreenText.setText(getString(R.string.next_text));
            } else {
                activity.nextScreenText.setText(getString(R.string.skip));
            }
            File mFile = new File(localUrl);
            // A missing file leaves the slot hidden by refreshProducts's earlier reset.
            if (mFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath());
                if (imageViewCount == 1 && myBitmap.getByteCount() > 0) {
                    productImg1.setImageBitmap(myBitmap);
                    productImg1.setVisibility(View.VISIBLE);
                } else if (imageViewCount == 2 && myBitmap.getByteCount() > 0) {
                    productImg2.setImageBitmap(myBitmap);
                    productImg2.setVisibility(View.VISIBLE);
                } else if (imageViewCount == 3 && myBitmap.getByteCount() > 0) {
                    productImg3.setImageBitmap(myBitmap);
                    productImg3.setVisibility(View.VISIBLE);
                } else if (imageViewCount == 4 && myBitmap.getByteCount() > 0) {
                    productImg4.setImageBitmap(myBitmap);
                    productImg4.setVisibility(View.VISIBLE);
                } else if (imageViewCount == 5 && myBitmap.getByteCount() > 0) {
                    productImg5.setImageBitmap(myBitmap);
                    productImg5.setVisibility(View.VISIBLE);
                } else {
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_products, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Whatever getActivity() returns must be an ActivityPurchaseDetails, or this cast throws
        // ClassCastException.
        activity = (ActivityPurchaseDetails) getActivity();
        checkSymbol = (SearchTextView) view.findViewById(R.id.check_symbol_iv);
        coverImage = (ImageView) view.findViewById(R.id.Cover_image);
        RelativeLayout captureLayout = (RelativeLayout) view.findViewById(R.id.capture_layout);
        helpIcon = (ImageView) view.findViewById(R.id.help_icon);

        flashButton = (ImageView) view.findViewById(R.id.flash_off_iv);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.toggleFlash();
                if (activity.getFlash() == Flash.OFF)
                    flashButton.setImageResource(R.drawable.ic_flashoff);
                else
                    flashButton.setImageResource(R.drawable.ic_flashon);
            }
        });

        // Replaces the shared static list, so every instance sees the same entries from this point
        // on.
        metaResults = ApplicationController.getInstance().getMetaResults();

        productCoverView = view.findViewById(R.id.product_cover);
        productImg1 = (ImageView)productCoverView.findViewById(R.id.product_img1);
        productImg2 = (ImageView)productCoverView.findViewById(R.id.product_img2);
        productImg3 = (ImageView)productCoverView.findViewById(R.id.product_img3);
        productImg4 = (ImageView)productCoverView.findViewById(R.id.product_img4);
        productImg5 = (ImageView)productCoverView.findViewById(R.id.product_img5);

        checkSymbol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Recording true under the tag makes later refreshProducts calls keep the cover
                // hidden for this entry.
                ApplicationController.getInstance().getBooleanMap().put(metaResults.get(getSelectedPosition()).getImage_tag(), true);
                coverImage.setVisibility(View.INVISIBLE);
                checkSymbol.setVisibility(View.GONE);
                coverHidden = false;
            }
        });

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cover comes back only after it has been dismissed (check symbol GONE). The
                // map entry stays true, so the next refreshProducts hides it again.
                if (checkSymbol.getVisibility() == View.GONE) {
                    coverImage.setVisibility(View.VISIBLE);

                    String image_url = metaResults.get(currentPosition).getMedia_url();
                    Picasso.with(context).load(image_url).placeholder(R.color.app_color_line_light).fit().centerCrop().into(coverImage);

                    checkSymbol.setVisibility(View.VISIBLE);
                    activity.nextScreenText.setText(getString(R.string.skip));
                }

            }
        });
        bindImageClickListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must be attached when this runs; only the application context is kept in
        // the static field.
        context = getActivity().getApplicationContext();

    }

    /**
     * The bitmap must be non-null, since getByteCount is called on it. A visible cover is hidden
     * first so the new thumbnail is not covered. Counts outside 1 to 5 change nothing else.
     */
    public void showImageBitmap(Bitmap bitmap, int imageViewCount) {
        if (coverImage.getVisibility() == View.VISIBLE) {
            checkSymbol.setVisibility(View.GONE);
            coverImage.setVisibility(View.INVISIBLE);
        }

        if (imageViewCount == 1 && bitmap.getByteCount() > 0) {
            productImg1.setImageBitmap(bitmap);
            productImg1.setVisibility(View.VISIBLE);
        } else if (imageViewCount == 2 && bitmap.getByteCount() > 0) {
            productImg2.setImageBitmap(bitmap);
            productImg2.setVisibility(View.VISIBLE);

        } else if (imageViewCount == 3 && bitmap.getByteCount() > 0) {
            productImg3.setImageBitmap(bitmap);
            productImg3.setVisibility(View.VISIBLE);

        } else if (imageViewCount == 4 && bitmap.getByteCount() > 0) {
            productImg4.setImageBitmap(bitmap);
            productImg4.setVisibility(View.VISIBLE);

        } else if (imageViewCount == 5 && bitmap.getByteCount() > 0) {
            productImg5.setImageBitmap(bitmap);
            productImg5.setVisibility(View.VISIBLE);
        } else {
            return;
        }
    }

    public void openPreview(int position,String product_tag){
        Intent intent = new Intent(getActivity(),PreviewActivity.class);
        intent.putExtra("imgNo",position);
        intent.putExtra("Tab",product_tag);
        // Started from the host activity, so the result for request code 9 arrives in that
        // activity's onActivityResult, not in this fragment's.
        getActivity().startActivityForResult(intent,9);
    }

    /**
     * Sets the cover for the selected tag, then hides all five slots and fills them from the
     * stored path list. If the tag is in the map with the value false, the cover's visibility is
     * left as it was.
     */
    public void refreshProducts() {
        int imageViewCount = 0;
        HashMap<String, Boolean> mapIsCoverImageHidden = ApplicationController.getInstance().getBooleanMap();
        if (mapIsCoverImageHidden.containsKey(metaResults.get(getSelectedPosition()).getImage_tag())) {
            if (mapIsCoverImageHidden.get(metaResults.get(getSelectedPosition()).getImage_tag())) {
                coverImage.setVisibility(View.INVISIBLE);
                checkSymbol.setVisibility(View.GONE);
            }
        } else {
            List<String> lists = ApplicationController.getInstance().getListsByKey().get(metaResults.get(getSelectedPosition()).getImage_tag());
            if (lists != null && lists.size() > 0) {
                coverImage.setVisibility(View.INVISIBLE);
                checkSymbol.setVisibility(View.GONE);
                activity.nextScreenText.setText(getString(R.string.next_text));
            } else {
                coverImage.setVisibility(View.VISIBLE);
                checkSymbol.setVisibility(View.VISIBLE);
            }
        }

        // This overrides the next text set a few lines above. showLocalImage switches it back to
        // the next text as soon as there is one path. For example, two paths fill slots 1 and 2
        // and the button ends up reading next.
        activity.nextScreenText.setText(getString(R.string.skip));
        productImg1.setVisibility(View.GONE);
        productImg2.setVisibility(View.GONE);
        productImg3.setVisibility(View.GONE);
        productImg4.setVisibility(View.GONE);
        productImg5.setVisibility(View.GONE);

        // The list is read again here because the earlier read happens only on the branch where
        // the tag is not in the map.
        List<String> lists = ApplicationController.getInstance().getListsByKey().get(metaResults.get(getSelectedPosition()).getImage_tag());
        if (lists != null && lists.size() > 0) {
            for (String _list : lists) {
                imageViewCount++;
                showLocalImage(_list, imageViewCount);
            }
        }


    }

    /**
     * Counts every stored path, including ones beyond the fifth slot and paths whose files no
     * longer exist; it returns 0 when the tag has no list.
     */
    public int getImageCount(int position) {

        List<String> lists = ApplicationController.getInstance().getListsByKey().get(metaResults.get(position).getImage_tag());
        return (lists != null) ? lists.size() : 0;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Updates both position fields before loadCoverImage reads them.
     */
    public void setPosition(int position) {
        this.selectedPosition = position;
        currentPosition = position;
        loadCoverImage(position);
    }

    private ImageView coverImage;
    boolean coverHidden=true;

    /**
     * Returns true before the views are bound. After that, a cover that is INVISIBLE counts as not
     * visible.
     */
    public boolean isCoverVisible(){
        if(coverImage==null) return true;

        return coverImage.getVisibility()==View.VISIBLE;
    }
}
