/*
 * Fills a contact tab from the downloaded data. Phone, e-mail and web rows are shown only when
 * they have a value and open the dialer, a mail app or a browser when tapped; the address is shown
 * but has no tap action. The places of the tab are listed as name, street and city, and a tapped
 * place opens MapFragment with the whole list and the tapped index, on the back stack.
 */
package cz.nordevio.adamviewer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Place;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * A contact tab: phone, e-mail, web and address (each opens the matching app) and its places,
 * a tapped place is shown on the map.
 */
public class ContactFragment extends BaseFragment {

    public static final String TAG = ContactFragment.class.getSimpleName();

    @InjectView(R.id.contact_phone)
    private TextView mPhone;

    @InjectView(R.id.contact_email)
    private TextView mEmail;

    @InjectView(R.id.contact_web)
    private TextView mWeb;

    @InjectView(R.id.contact_address)
    private TextView mAddress;

    @InjectView(R.id.list)
    private ListView mList;

    public static ContactFragment newInstanceById(int tabId) {
        return withTabId(new ContactFragment(), tabId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the screen through onJsonDownload, either at once from cached data or after a
        // download.
        loadData();
    }

    @Override
    public void onJsonDownload(MobileApps data) {
        super.onJsonDownload(data);

        // Nothing is filled until both the tab is resolved and the fragment is attached.
        if (tab != null && getActivity() != null) {
            setupItem(mPhone, tab.getPhone(), Intent.ACTION_DIAL, "tel:");
            setupItem(mEmail, tab.getEmail(), Intent.ACTION_SENDTO, "mailto:");
            // The web value gets no scheme prefix, so it is opened exactly as stored.
            setupItem(mWeb, tab.getWeb(), Intent.ACTION_VIEW, "");
            // A null action leaves the address without a click listener.
            setupItem(mAddress, tab.getAddress(), null, null);

            final List<Place> places = tab.getPlaceList();
            List<String> names = new ArrayList<String>();
            for (Place place : places) {
                // For example, a place named Office at Main 1 in Town is listed as "Office", a
                // line break, then "Main 1, Town".
                names.add(place.getName() + "\n" + place.getStreet() + ", " + place.getCity());
            }
            mList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((MainActivity) getActivity()).replaceFragment(MapFragment.newInstance(places, position), MapFragment.TAG, true);
                }
            });
        }
    }

    /** Shows the value (hidden when empty); with an action a tap opens scheme + value. */
    private void setupItem(TextView view, final String value, final String action, final String scheme) {
        // TextUtils.isEmpty treats both null and "" as empty, so such a row is hidden.
        view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        view.setText(value);
        if (action != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scheme and value are joined into one URI. For example, "tel:" + "123456"
                    // becomes tel:123456, and ACTION_DIAL opens the dialer with that number
                    // without placing the call.
                    startActivity(new Intent(action, Uri.parse(scheme + value)));
                }
            });
        }
    }
}
