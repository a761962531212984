/*
 * Turns the items of a uni object into views appended to a LinearLayout. "image" items become
 * full-width images, "link" items become underlined texts that open their URL, and every other
 * type becomes a block of an optional bold title and a text. Every text is padded by 8 dp and
 * coloured with the colour schema's primary font colour. The uni passed to the constructor is kept
 * so that refreshViewsAccordingItsUniItems can rebuild the same items into the current container.
 */
package cz.nordevio.adamviewer.component;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Uni;
import cz.nordevio.adamviewer.model.UniItem;

import java.util.List;

/**
 * Builds a "content" tab's items (text, image, link) into a LinearLayout.
 */
public class UniContent {

    private final MainActivity mActivity;
    private final Uni mUni;
    private final ColorSchema mColorSchema;
    /**
     * Not final because setContent can point later builds at another container.
     */
    private LinearLayout mContent;

    public UniContent(MainActivity activity, LinearLayout content, Uni uni, BaseFragment owner, int tabId,
                      ColorSchema colorSchema) {
        mActivity = activity;
        mContent = content;
        mUni = uni;
        mColorSchema = colorSchema;
    }

    public void setContent(LinearLayout content) {
        mContent = content;
    }

    public void removeAllViews() {
        mContent.removeAllViews();
    }

    /**
     * Appends without clearing, in list order, each item at full width with its height wrapping
     * the content.
     */
    public void addUniItems(List<UniItem> items) {
        for (UniItem item : items) {
            mContent.addView(createView(item), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Builds the views again from the kept uni.
     */
    public void refreshViewsAccordingItsUniItems() {
        // Clearing first keeps a refresh from showing every item twice.
        removeAllViews();
        addUniItems(mUni.getUniItems());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Hands the bundle back unchanged.
     */
    public Bundle onSaveInstanceState(Bundle outState) {
        return outState;
    }

    private View createView(final UniItem item) {
        if ("image".equals(item.getType())) {
            FitWidthImageView image = new FitWidthImageView(mActivity);
            Picasso.with(mActivity).load(item.getImage()).into(image);
            return image;
        }
        if ("link".equals(item.getType())) {
            // An empty or null title falls back to showing the raw link.
            TextView link = createText(TextUtils.isEmpty(item.getTitle()) ? item.getLink() : item.getTitle());
            // ORing in the underline flag keeps the text's other paint flags.
            link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click builds an ACTION_VIEW intent from the item's link, which the
                    // system hands to whatever app handles that URI.
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
                }
            });
            return link;
        }
        // The vertical layout stacks the title above the text.
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The title row is added only when a title exists.
        if (!TextUtils.isEmpty(item.getTitle())) {
            TextView title = createText(item.getTitle());
            title.setTypeface(null, Typeface.BOLD);
            layout.addView(title);
        }
        layout.addView(createText(item.getText()));
        return layout;
    }

    private TextView createText(String text) {
        TextView view = new TextView(mActivity);
        // Converts 8 dp to pixels, truncating toward zero. For example, a density of 2.0 gives 16
        // px and a density of 1.5 gives 12 px.
        int padding = (int) (8 * mActivity.getResources().getDisplayMetrics().density);
        // The bottom padding is 0, so stacked texts are separated only by the top padding of the
        // next one.
        view.setPadding(padding, padding, padding, 0);
        view.setText(text);
        view.setTextColor(mColorSchema.getFontPrimaryInt());
        return view;
    }
}
