/*
 * Lists the languages a user can pick, each row showing the language's own name and its English
 * name. The marked row comes from the selectedPosition field of the ChooseLanguageFragment passed
 * in, which is read at bind time. The fragment owns that state, so after it changes the list must
 * be redrawn for the mark to move. The selected row shows its selection icon in the secondary
 * color, and every other row hides the icon and uses the indeterminate color.
 */
package com.app.chkfake.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.chkfake.beans.languagelistbean.ChooseLanguageListResponse;
import com.app.chkfake.customUi.SearchTextView;
import com.traceology.delarue.R;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    Activity activity;
    com.app.chkfake.fragments.ChooseLanguageFragment selectionFragment;

    private ArrayList<ChooseLanguageListResponse.ResultEntity> languages;
    private ChooseLanguageListResponse.ResultEntity entity;

    /**
     * Keeps the fragment so each bind can read its current selectedPosition.
     */
    public LanguageAdapter(Activity activity, ArrayList<ChooseLanguageListResponse.ResultEntity> languages, com.app.chkfake.fragments.ChooseLanguageFragment selectionFragment) {
        super();
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.languages = languages;
        this.selectionFragment = selectionFragment;
    }

    @Override
    public ChooseLanguageListResponse.ResultEntity getItem(int i) {
        return languages.get(i);
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LanguageViewHolder languageViewHolder;

        if (view == null) {
            view = inflater.inflate(R.layout.layout_choose_language_row, null);
            languageViewHolder = new LanguageViewHolder();

            view.setTag(languageViewHolder);

            languageViewHolder.languageName = view.findViewById(R.id.lang_name_tv);
            languageViewHolder.languageNameInEnglish = view.findViewById(R.id.lang_name_in_english_tv);
            languageViewHolder.selectedIcon = view.findViewById(R.id.selected_lang_img);

        } else {
            languageViewHolder = (LanguageViewHolder) view.getTag();
        }

        // entity is a field, so after any bind it holds the item of the most recent bind rather
        // than of a particular row.
        entity = getItem(i);
        languageViewHolder.languageName.setText(entity.getLanguageName());
        languageViewHolder.languageNameInEnglish.setText(entity.getLanguageNameInEnglish());

        // Both branches set visibility and color, so a recycled row never keeps an old marking.
        // For example, with selectedPosition 2, row 2 is marked and rows 0, 1 and 3 are not.
        if (selectionFragment.selectedPosition == i) {
            languageViewHolder.selectedIcon.setVisibility(View.VISIBLE);
            languageViewHolder.languageName.setTextColor(activity.getResources().getColor(R.color.app_color_secondary));
        } else {
            languageViewHolder.selectedIcon.setVisibility(View.GONE);
            languageViewHolder.languageName.setTextColor(activity.getResources().getColor(R.color.app_color_indeterminate));
        }

        return view;
    }

    /**
     * Holds a row's selection icon and its two name views for reuse.
     */
    private class LanguageViewHolder {

        ImageView selectedIcon;
        SearchTextView languageName, languageNameInEnglish;
    }
}
