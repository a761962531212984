/*
 * Shows a photo screen by putting one of two detail fragments into its layout: a single-image
 * fragment when the intent carries an "image_url" extra, otherwise the photo-tab fragment built
 * from the image and tab positions plus the tab id.
 */
package cz.nordevio.adamviewer.activity;

import android.content.Intent;
import android.os.Bundle;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.fragment.PhotoDetailFragment;
import cz.nordevio.adamviewer.fragment.PhotoDetailFragment2;

/**
 * Photo viewer: one image by its URL ("image_url"), or a photo tab's images from "imagePosition".
 */
public class PhotoActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        Intent intent = getIntent();
        String imageUrl = intent.getStringExtra("image_url");
        if (imageUrl != null) {
            replaceFragment(PhotoDetailFragment2.newInstance(imageUrl), PhotoDetailFragment2.TAG, false);
        } else {
            // Missing position extras fall back to 0, and a missing tab id falls back to -1.
            PhotoDetailFragment fragment = PhotoDetailFragment.newInstance(intent.getIntExtra("imagePosition", 0),
                    intent.getIntExtra("tabPosition", 0));
            // BaseFragment finds the tab by "tabId" before "position"
            fragment.getArguments().putInt("tabId", intent.getIntExtra("tabId", -1));
            replaceFragment(fragment, PhotoDetailFragment.TAG, false);
        }
    }
}
