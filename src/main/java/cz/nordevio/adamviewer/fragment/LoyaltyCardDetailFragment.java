/*
 * Shows one loyalty card of the logged user, picked by its position in the card list of the shared
 * authentication, in the app's primary colours. newInstance stores the position in the arguments
 * bundle under "index". onViewCreated reads that position back, looks the card up through the
 * MobileApps held by App, and fills the three injected text views with the card's name, number and
 * code.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.LoyaltyCard;
import cz.nordevio.adamviewer.model.MobileApps;

import roboguice.inject.InjectView;

/**
 * One loyalty card of the logged user: name, number and its code in large text.
 */
public class LoyaltyCardDetailFragment extends BaseFragment {

    public static final String TAG = LoyaltyCardDetailFragment.class.getSimpleName();

    @InjectView(R.id.card_name)
    private TextView mName;

    @InjectView(R.id.card_number)
    private TextView mNumber;

    @InjectView(R.id.card_code)
    private TextView mCode;

    /**
     * The index is a position in the authentication's loyalty card list, the same list
     * LoyaltyCardListFragment shows. Keeping it in the arguments bundle lets Android restore it
     * when the fragment is re-created.
     */
    public static LoyaltyCardDetailFragment newInstance(int index) {
        LoyaltyCardDetailFragment f = new LoyaltyCardDetailFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MobileApps apps = App.getInstance().getMobileApps();
        // The "index" key must match the one written in newInstance. An index outside the list's
        // range throws IndexOutOfBoundsException.
        LoyaltyCard card = apps.getAuthentication().getLoyaltyCards().get(getArguments().getInt("index"));
        ColorSchema colors = apps.getConfig().getColorSchema();

        // All three texts use the primary font colour on the primary background, which keeps them
        // readable together.
        view.setBackgroundColor(colors.getBgPrimaryInt());
        mName.setText(card.getName());
        mNumber.setText(card.getNumber());
        mCode.setText(card.getCode());
        mName.setTextColor(colors.getFontPrimaryInt());
        mNumber.setTextColor(colors.getFontPrimaryInt());
        mCode.setTextColor(colors.getFontPrimaryInt());
    }
}
