/*
 * Lists the logged user's loyalty cards, taken from the authentication in the shared MobileApps,
 * with each row showing the card's name above its number. A tap replaces the current fragment with
 * LoyaltyCardDetailFragment for the tapped position. The position can serve as the detail's index
 * because both fragments read the same card list from the same App instance.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.LoyaltyCard;

import roboguice.inject.InjectView;

/**
 * The logged user's loyalty cards (name, number); a tap shows the card.
 */
public class LoyaltyCardListFragment extends BaseFragment {

    public static final String TAG = LoyaltyCardListFragment.class.getSimpleName();

    @InjectView(R.id.list)
    private ListView mList;

    /**
     * Takes no parameters, because the cards are read from App only when the view is created.
     */
    public static LoyaltyCardListFragment newInstance() {
        LoyaltyCardListFragment f = new LoyaltyCardListFragment();
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // simple_list_item_2 has two text views. text1 is given as the adapter's text id, so
        // super.getView fills it from the item's toString; getView then overwrites it with the
        // name and puts the number into text2.
        mList.setAdapter(new ArrayAdapter<LoyaltyCard>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1,
                App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v.findViewById(android.R.id.text1)).setText(getItem(position).getName());
                ((TextView) v.findViewById(android.R.id.text2)).setText(getItem(position).getNumber());
                return v;
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is passed straight on as the card index. This holds because
                // the adapter's items are the authentication's list in the same order.
                getBaseActivity().replaceFragment(LoyaltyCardDetailFragment.newInstance(position), LoyaltyCardDetailFragment.TAG, true);
            }
        });
    }
}
