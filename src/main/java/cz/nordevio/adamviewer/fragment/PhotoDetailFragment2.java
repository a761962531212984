/*
 * Shows one image from a URL in a zoomable PhotoView, with an optional description and a progress
 * view that disappears once Picasso finishes. The URL and description come from the factory
 * arguments on first creation and from the saved state afterwards, and onSaveInstanceState writes
 * them back. The instance is also retained across configuration changes.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Callback;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.util.LOG;
import cz.nordevio.adamviewer.util.PicassoTrustAll;

import roboguice.inject.InjectView;

import uk.co.senab.photoview.PhotoView;

public class PhotoDetailFragment2 extends BaseFragment {

    public static final String TAG = PhotoDetailFragment2.class.getSimpleName();

    /**
     * Current image URL and description; onViewCreated fills them and onSaveInstanceState saves
     * them.
     */
    String image_url;
    String description;

    @InjectView(R.id.progress)
    private View progress;

    @InjectView(R.id.description)
    private TextView descriptionTv;

    @InjectView(R.id.descriptionLayout)
    private View descriptionLayout;

    @InjectView(R.id.imageView)
    private PhotoView photoView;


    /**
     * Factory method to generate a new instance of the fragment given an image url.
     *
     * @param imageUrl The image url of the image tab.
     * @return A new instance of PhotoDetailFragment2
     */
    public static PhotoDetailFragment2 newInstance(String imageUrl, String description) {
        // The URL is put both in the arguments and on the field, but onViewCreated reads it again
        // from the arguments or the saved state, so those are what count after recreation.
        PhotoDetailFragment2 f = new PhotoDetailFragment2();
        Bundle args = new Bundle();
        args.putString("image_url", imageUrl);
        args.putString("description", description);
        f.setArguments(args);
        f.image_url = imageUrl;
        LOG.print(f, "PhotoDetailFragment");
        return f;
    }

    /**
     * Variant without a description: the key is absent, so description stays null and the
     * description layout is not made visible.
     */
    public static PhotoDetailFragment2 newInstance(String imageUrl) {
        PhotoDetailFragment2 f = new PhotoDetailFragment2();
        Bundle args = new Bundle();
        args.putString("image_url", imageUrl);
        f.setArguments(args);
        f.image_url = imageUrl;
        LOG.print(f, "PhotoDetailFragment");
        return f;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_photo_detail2, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh start reads the arguments; a restore reads the values saved in
        // onSaveInstanceState, either of which may be null.
        if (savedInstanceState == null) {
            image_url = getArguments().getString("image_url");
            // The description is only overwritten when the argument holds a value, so a null
            // argument keeps whatever the field already had.
            if (getArguments().getString("description")!=null)
                description = getArguments().getString("description");
        } else {
            image_url = savedInstanceState.getString("image_url");
            description = savedInstanceState.getString("description");
        }
        // The description block is made visible for any non-null description, including an empty
        // string.
        if (description!=null){
            descriptionTv.setText(description);
            descriptionLayout.setVisibility(View.VISIBLE);
        }

        // The progress view is hidden on both success and error, so a broken URL leaves an empty
        // PhotoView with no spinner.
        PicassoTrustAll.getInstance(getActivity())
                .load(image_url)
                .into(photoView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progress.setVisibility(View.GONE);
                    }
                });


        ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Both values are written before the superclass call; a null description is stored as null
        // and read back the same way.
        savedInstanceState.putString("image_url", image_url);
        savedInstanceState.putString("description", description);

        super.onSaveInstanceState(savedInstanceState);
    }
}
