/*
 * Screen that previews up to five images of one tab, lets the user attach a comment to each, and
 * deletes the shown image. It reads a tab name and a 1-based image number from the intent. It then
 * looks up that tab's image path list and comment list in ApplicationController and edits those
 * lists directly, along with matching entries in the pending shares list. Thumbnail taps change
 * selectedIndex and call updateImageViews, which redraws the thumbnails, the preview, the
 * highlight border and the comment box. The tick icon switches between saving a comment (editMode
 * 0) and reopening it for editing (editMode 1).
 */
package com.app.chkfake.incidentreporting.ui.sharepurchagedetails;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.BaseActivity;
import com.app.chkfake.customUi.CustomEditText;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.model.IncidentDetails;
import com.app.chkfake.utils.AppUtils;
import com.traceology.delarue.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {

  private static final String TAG = PreviewActivity.class.getSimpleName();
  ImageView drawerRightImage;
  List<IncidentDetails> imageItems = new ArrayList<>();
  private TextView headerTitle;
  private ImageView previewImage, productImage1, productImage2, productImage3, productImage4, productImage5, drawerToggle;
  private CustomEditText commentEdit;
  private ImageView tickImage;
  /**
   * 0 while a comment is being typed and 1 after it has been saved with the tick; typing any text
   * sets it back to 0 through the text watcher.
   */
  private int editMode = 0;
  private String tabName;
  /**
   * 1-based position of the shown image, from 1 to 5; list lookups use selectedIndex - 1.
   */
  int selectedIndex;
  private List<String> imagePaths;
  /**
   * One comment per image, indexed like imagePaths; may be null, or shorter than imagePaths, until
   * a comment is saved for a later position.
   */
  private List<String> comments;
  private static WeakReference<byte[]> cachedImageBytes;

  /**
   * Deletes the image at selectedIndex from the pending shares and from the tab's lists, then
   * either closes the screen or redraws with the first image selected.
   */
  private void removeCurrentImage() {
    // get the current file path
    String filePath = imagePaths.get(selectedIndex - 1);
    // get the saved images
    ArrayList<IncidentDetails> purchaseDetails = ApplicationController.getInstance().getPendingShares();
    //loop the saved images
    if(purchaseDetails !=null && purchaseDetails.size()>0) {
      // Pending shares are matched by getTime() against the file path, and only the first match is
      // removed; nothing happens when the list is null or empty.
      for (int i = 0; i < purchaseDetails.size(); i++) {

        // check if any saved image has the same file path as the current file path
        if (purchaseDetails.get(i).getTime().equals(filePath)) {
          purchaseDetails.remove(i);
          break;
        }
      }
    }

    // Clearing instead of reassigning empties the same list objects fetched from
    // ApplicationController before the screen closes.
    if(imagePaths.size()==1||(comments!=null&&comments.size()==1)){
      imagePaths.clear();
      if(comments!=null) comments.clear();
      finish();
    }else {
      // Both lists lose the same position, so comments stay aligned with images; a comment is
      // removed only if that position exists.
      imagePaths.remove(selectedIndex-1);
      if(comments!=null&&comments.size()>=selectedIndex) comments.remove(selectedIndex-1);
      selectedIndex=1;
      updateImageViews();
    }

  }

  /**
   * Both lookups below use tabName, so the Tab extra decides which image and comment lists this
   * screen edits.
   */
  private void readIntentExtras() {
    Bundle bundle = getIntent().getExtras();
    if(bundle!=null){
      if(bundle.containsKey("Tab")){
        tabName= bundle.getString("Tab");
      }
      if(bundle.containsKey("imgNo")){
        selectedIndex = bundle.getInt("imgNo");
      }
    }

    imagePaths = (List) ApplicationController.getInstance().getListsByKey().get(tabName);
    comments= (List) ApplicationController.getInstance().getTagMap().get(tabName);

    Log.d("","");

  }

  /**
   * Called from onCreate after super.onCreate. It reads the extras first because updateImageViews,
   * called at the end, needs imagePaths and selectedIndex.
   */
  private void initViews() {

    readIntentExtras();

    findViewById(R.id.image).setVisibility(View.GONE);
    headerTitle = (TextView) findViewById(R.id.header_center_image);
    drawerToggle = (ImageView) findViewById(R.id.drawer_toggle);
    drawerRightImage = (ImageView) findViewById(R.id.drawer_right);
    drawerRightImage.setVisibility(View.VISIBLE);
    headerTitle.setVisibility(View.VISIBLE);
    headerTitle.setText(getString(R.string.preview));
    drawerToggle.setImageResource(R.drawable.ic_back_white);
    drawerToggle.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        finish();
      }
    });

    productImage1 = (ImageView) findViewById(R.id.product_img1);
    productImage2 = (ImageView) findViewById(R.id.product_img2);
    productImage3 = (ImageView) findViewById(R.id.product_img3);
    productImage4 = (ImageView) findViewById(R.id.product_img4);
    productImage5 = (ImageView) findViewById(R.id.product_img5);
    previewImage = (ImageView) findViewById(R.id.preview_iv);
    commentEdit = (CustomEditText) findViewById(R.id.comment_et);
    tickImage = (ImageView) findViewById(R.id.tick_img);

    productImage1.setOnClickListener(this);
    productImage2.setOnClickListener(this);
    productImage3.setOnClickListener(this);
    productImage4.setOnClickListener(this);
    productImage5.setOnClickListener(this);
    drawerRightImage.setOnClickListener(this);
    tickImage.setOnClickListener(this);

    commentEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any typed text returns to editing mode and lights the check icon; empty text greys the
        // icon but leaves editMode unchanged.
        if (s != null && s.length() > 0) {
          editMode = 0;
          tickImage.setImageResource(R.drawable.ic_check_bpri);
        } else {
          tickImage.setImageResource(R.drawable.ic_check_inactive_grey);
        }
        commentEdit.setCursorVisible(true);
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    updateImageViews();
  }

  /**
   * Holds the bytes only weakly, so the garbage collector may drop them once no other reference
   * remains; passing null clears the cache.
   */
  public static void cacheImageBytes(byte[] imageBytes) {
    cachedImageBytes = (imageBytes != null) ? new WeakReference<>(imageBytes) : null;
  }

  private void updateImageViews() {


    productImage1.setVisibility(View.GONE);
    productImage2.setVisibility(View.GONE);
    productImage3.setVisibility(View.GONE);
    productImage4.setVisibility(View.GONE);
    productImage5.setVisibility(View.GONE);

    // One to four paths show that many thumbnails; five or more fill all five thumbnails, and any
    // extra paths are not shown.
    if (imagePaths.size() == 1) {
      productImage1.setVisibility(View.VISIBLE);
      loadImageIntoView(imagePaths.get(0), productImage1);
    } else if (imagePaths.size() == 2) {
      productImage1.setVisibility(View.VISIBLE);
      productImage2.setVisibility(View.VISIBLE);
      loadImageIntoView(imagePaths.get(0), productImage1);
      loadImageIntoView(imagePaths.get(1), productImage2);
    } else if (imagePaths.size() == 3) {
      productImage1.setVisibility(View.VISIBLE);
      productImage2.setVisibility(View.VISIBLE);
      productImage3.setVisibility(View.VISIBLE);
      loadImageIntoView(imagePaths.get(0), productImage1);
      loadImageIntoView(imagePaths.get(1), productImage2);
      loadImageIntoView(imagePaths.get(2), productImage3);
    } else if (imagePaths.size() == 4) {
      productImage1.setVisibility(View.VISIBLE);
      productImage2.setVisibility(View.VISIBLE);
      productImage3.setVisibility(View.VISIBLE);
      productImage4.setVisibility(View.VISIBLE);
      loadImageIntoView(imagePaths.get(0), productImage1);
      loadImageIntoView(imagePaths.get(1), productImage2);
      loadImageIntoView(imagePaths.get(2), productImage3);
      loadImageIntoView(imagePaths.get(3), productImage4);
    } else {
      productImage1.setVisibility(View.VISIBLE);
      productImage2.setVisibility(View.VISIBLE);
      productImage3.setVisibility(View.VISIBLE);
      productImage4.setVisibility(View.VISIBLE);
      productImage5.setVisibility(View.VISIBLE);
      loadImageIntoView(imagePaths.get(0), productImage1);
      loadImageIntoView(imagePaths.get(1), productImage2);
      loadImageIntoView(imagePaths.get(2), productImage3);
      loadImageIntoView(imagePaths.get(3), productImage4);
      loadImageIntoView(imagePaths.get(4), productImage5);
    }

    // The selected thumbnail gets the blue border and the rest get white. The preview changes only
    // if that position holds a path; for example, selectedIndex 3 with four paths previews
    // imagePaths.get(2).
    if (selectedIndex == 1) {
      if (imagePaths.size() >= 1) {
        loadImageIntoView(imagePaths.get(0), previewImage);
      }

      productImage1.setBackground(getResources().getDrawable(R.drawable.border_rounded_blue_unfilled));
      productImage2.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
      productImage3.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
      productImage4.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
      productImage5.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
    } else if (selectedIndex == 2) {
      if (imagePaths.size() >= 2) {
        loadImageIntoView(imagePaths.get(1), previewImage);
      }

      productImage2.setBackground(getResources().getDrawable(R.drawable.border_rounded_blue_unfilled));
      productImage1.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
      productImage3.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
      productImage4.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
      productImage5.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
    } else if (selectedIndex == 3) {
      if (imagePaths.size() >= 3) {
        loadImageIntoView(imagePaths.get(2), previewImage);
      }
      productImage3.setBackground(getResources().getDrawable(R.drawable.border_rounded_blue_unfilled));
      productImage1.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
      productImage2.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
      productImage4.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
      productImage5.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
    } else if (selectedIndex == 4) {
      if (imagePaths.size() >= 4) {
        loadImageIntoView(imagePaths.get(3), previewImage);
      }
      productImage4.setBackground(getResources().getDrawable(R.drawable.border_rounded_blue_unfilled));
      productImage1.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
      productImage2.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
      productImage3.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
      productImage5.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
    } else if (selectedIndex == 5) {
      if (imagePaths.size() >= 5) {
        loadImageIntoView(imagePaths.get(4), previewImage);
      }
      productImage5.setBackground(getResources().getDrawable(R.drawable.border_rounded_blue_unfilled));
      productImage1.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
      productImage2.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
      productImage3.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
      productImage4.setBackground(getResources().getDrawable(R.drawable.border_rounded_white_unfilled));
    }


    // A saved comment is shown read-only with the edit icon. setText runs the text watcher, which
    // resets editMode to 0, shows the check icon and turns the cursor on, so the cursor and icon
    // are set after it.
    if (comments!=null && comments.size() >= selectedIndex && comments.get(selectedIndex-1).length() > 0) {
      commentEdit.setText(comments.get(selectedIndex-1));
      commentEdit.setCursorVisible(false);
      tickImage.setImageResource(R.drawable.ic_edit_bpri);
    } else {
      // Clearing the box greys the tick icon through the text watcher.
      commentEdit.setText("");
    }
  }

  /**
   * Decodes the whole file into a bitmap only if the path is non-empty and the file exists; any
   * exception is swallowed and the view keeps its previous image.
   */
  private void loadImageIntoView(String imagePath, ImageView productImage1) {
    if(imagePath!=null && imagePath.length()>0){
      try {
        File fileComplete = new File(imagePath);
        if (fileComplete.exists()) {
          Bitmap bitmap = BitmapFactory.decodeFile(fileComplete.getAbsolutePath());
          productImage1.setImageBitmap(bitmap);
        }
      }catch (Exception ex){

      }
    }

    // Also syncs the tick icon and cursor with editMode. updateImageViews calls this before it
    // sets the comment text, so the check icon here reflects the text still in the box and is
    // corrected afterwards.
    if (editMode == 1) {
      tickImage.setImageResource(R.drawable.ic_edit_bpri);
      commentEdit.setCursorVisible(false);
    } else {
      commentEdit.setCursorVisible(true);
      if (commentEdit.getText().toString() != null && commentEdit.getText().toString().length() > 0) {
        tickImage.setImageResource(R.drawable.ic_check_bpri);
      } else {
        tickImage.setImageResource(R.drawable.ic_check_inactive_grey);
      }
    }
  }

  @Override public int getLayoutId() {
    return R.layout.activity_preview;
  }

  @Override public void setupViews() {
  }

  /**
   * Thumbnail taps set the 1-based selectedIndex and redraw.
   */
  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.product_img1:
        selectedIndex=1;
        updateImageViews();
        break;
      case R.id.product_img2:
        selectedIndex=2;
        updateImageViews();
        break;
      case R.id.product_img3:
        selectedIndex=3;
        updateImageViews();
        break;
      case R.id.product_img4:
        selectedIndex=4;
        updateImageViews();
        break;
      case R.id.product_img5:
        selectedIndex=5;
        updateImageViews();
        break;

      case R.id.tick_img:
        // The tick does nothing while the box is empty. In editMode 0 it saves the comment and
        // locks the box; in editMode 1 it reopens the box for typing.
        if (commentEdit.getText().toString().length() > 0) {
          if (editMode == 0) {
            editMode = 1;
            tickImage.setImageResource(R.drawable.ic_edit_bpri);
            commentEdit.setCursorVisible(false);
            ((InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);

            ArrayList<IncidentDetails> purchaseDetails = ApplicationController.getInstance().getPendingShares();
            String filePath = imagePaths.get(selectedIndex - 1);
            // loop the saved images
            for (int i = 0; i < purchaseDetails.size(); i++) {

              // check if any saved image has the same file path as the current file path
              if (purchaseDetails.get(i).getTime().equals(filePath)) {
                // Every pending share whose getTime() equals the path gets the comment as its
                // category; unlike removal, this loop does not stop at the first match.
                purchaseDetails.get(i).setCategory(commentEdit.getText().toString());
              }
            }

            // The first comment for a tab creates the list and stores it in the tag map under
            // tabName, so later visits find it.
            if (comments == null) {
              ArrayList<String> newComments = new ArrayList<>();
              comments = newComments;
              ApplicationController.getInstance().getTagMap().put(tabName, newComments);
            }
            // make room for the selected position in a freshly created list
            while (comments.size() < selectedIndex) {
              // Pads with empty strings up to the selected position; for example, an empty list
              // with selectedIndex 3 gets three entries, and index 2 is then overwritten.
              comments.add("");
            }
            comments.set(selectedIndex-1,commentEdit.getText().toString());

          } else {

            // Reopening leaves editMode at 1 until the user types, when the text watcher sets it
            // back to 0.
            commentEdit.requestFocus();
            commentEdit.setCursorVisible(true);
            AppUtils.focusAndShowKeyboard(PreviewActivity.this, commentEdit);
          }
        }
        break;
      case R.id.drawer_right:
        removeCurrentImage();
        break;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both checks only ask for permission; their return values are ignored, and initViews runs at
    // once without waiting for the user's answer.
    checkReadStoragePermission();
    checkWriteStoragePermission();
    initViews();
  }

  @Override protected void onDestroy() {

    Intent intent = new Intent();
    intent.putExtra ("some_key", "String data");
    setResult(RESULT_OK, intent);


    super.onDestroy();
  }

  /**
   * Returns true when reading is already granted or the device is below API 23, where permissions
   * are granted at install time; otherwise it starts the system request with code 3 and returns
   * false.
   */
  public boolean checkReadStoragePermission() {
    if (Build.VERSION.SDK_INT >= 23) {
      if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        Log.v(TAG, "Permission is granted1");
        return true;
      } else {

        Log.v(TAG, "Permission is revoked1");
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 3);
        return false;
      }
    } else { //permission is automatically granted on sdk<23 upon installation
      Log.v(TAG, "Permission is granted1");
      return true;
    }
  }

  /**
   * Works like checkReadStoragePermission but for writing, with request code 2.
   */
  public boolean checkWriteStoragePermission() {
    if (Build.VERSION.SDK_INT >= 23) {
      if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        Log.v(TAG, "Permission is granted2");
        return true;
      } else {

        Log.v(TAG, "Permission is revoked2");
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
        return false;
      }
    } else { //permission is automatically granted on sdk<23 upon installation
      Log.v(TAG, "Permission is granted2");
      return true;
    }
  }
}
