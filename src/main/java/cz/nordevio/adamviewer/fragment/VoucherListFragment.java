/*
 * Shows the vouchers the app holds as a list, or a text saying there are none, and lets the user
 * open one. Each resume sets the empty text from the stored vocabulary, asks AdamClient for the
 * vouchers and wires pull-to-refresh to ask again. A successful answer is stored in the App
 * singleton and then drawn from there, so the list shows App's copy rather than the response
 * object. An error only stops the refresh spinner.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.adapter.VoucherListAdapter;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.network.AdamClient;

import java.util.List;

import roboguice.inject.InjectView;

public class VoucherListFragment extends BaseFragment {

    public static final String TAG = VoucherListFragment.class.getSimpleName();
    @InjectView(R.id.list)
    ListView list;

    @InjectView(R.id.vouchers)
    TextView vouchers;

    @InjectView(R.id.swipeContainer)
    private SwipeRefreshLayout swipeContainer;

    public VoucherListFragment() {


    }

    public static VoucherListFragment newInstance() {
        VoucherListFragment f = new VoucherListFragment();
        // An empty arguments bundle is set, so getArguments() returns a non-null bundle for this
        // fragment.
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container; the framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_loyalty_card_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the vouchers are fetched again each time the fragment returns
        // to the front, and the refresh listener is set again each time.
        setup();
    }


    /**
     * Reads the list from App, not from the network response, and switches between the list and
     * the empty text; the adapter and click listener are rebuilt on each call.
     */
    private void onVoucherLoad() {
        if (App.getInstance().getVouchers().size() == 0) {
            // With zero vouchers the list is GONE and takes no space; in the other branch the text
            // is only INVISIBLE, so it still keeps its layout space.
            list.setVisibility(View.GONE);
            vouchers.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.VISIBLE);
            vouchers.setVisibility(View.INVISIBLE);


            VoucherListAdapter voucherListAdapter = new VoucherListAdapter(getBaseActivity(), App.getInstance().getVouchers());
            float dividerInPX = getActivity().getResources().getDimension(R.dimen.article_menu_item_divider_height);
            // getDimension returns pixels as a float and the cast truncates, so for example 2.75
            // px becomes a 2 px divider.
            int intDividerInPX = (int) dividerInPX;
            list.setDividerHeight(intDividerInPX);
            list.setAdapter(voucherListAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // The clicked row's position is passed unchanged to
                // VoucherDetailFragment.newInstance, and MainActivity puts that fragment in place
                // of this one, with true as the third argument.
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    ((MainActivity) getActivity()).replaceFragment(VoucherDetailFragment.newInstance(pos), VoucherDetailFragment.TAG, true);
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setup() {
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        // The empty text is set before loading, so it is ready whenever onVoucherLoad makes it
        // visible.
        vouchers.setText(vocabulary.get("other_voucher_you_dont_have_any_vouchers"));
        loadVouchers();
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVouchers();
            }
        });
    }

    private void loadVouchers() {
        AdamClient.getInstance().getVouchers(new OnJsonResponseListener<List<Voucher>>() {
            @Override
            public void onResponse(List<Voucher> vouchers) {
                // The spinner is stopped on both outcomes, so a failed pull does not leave it
                // turning.
                swipeContainer.setRefreshing(false);
                App.getInstance().setVouchers(vouchers);
                // a screen left before the answer came has no activity to show it in
                if (getActivity() != null) {
                    onVoucherLoad();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                // On failure the vouchers in App and the list on screen stay as they were.
                swipeContainer.setRefreshing(false);
            }
        });
    }
}
