/*
 * Shows the app's vouchers in a pull-to-refresh list and fetches them again on every resume and on
 * every swipe-down. Each fetch stores the received list on the application object. If the fragment
 * still has an activity, it then rebuilds the screen from that stored copy. An empty copy hides
 * the list and shows a message in its place. Tapping a row opens the voucher detail screen for
 * that row's position.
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

public class LoyaltyProgramFragment extends BaseFragment {

    public static final String TAG = LoyaltyProgramFragment.class.getSimpleName();


    public static LoyaltyProgramFragment newInstance() {
        LoyaltyProgramFragment fragment = new LoyaltyProgramFragment();
        fragment.setArguments(new Bundle());

        return fragment;
    }

    /**
     * Fragment objects
     */

    @InjectView(R.id.list)
    ListView list;

    /**
     * The refresh indicator on this layout is cleared in both the success and the error callback
     * of loadVouchers, so a failed fetch does not leave it spinning.
     */
    @InjectView(R.id.swipeContainer)
    private SwipeRefreshLayout swipeContainer;

    @InjectView(R.id.title)
    TextView vouchers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so the layout root's own layout_* attributes are
        // not resolved against the fragment's container.
        return inflater.inflate(R.layout.fragment_loyalty_program_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Setup runs on every resume, not once, so each return to this screen resets the message
        // text, starts a new fetch and installs the refresh listener again.
        setup();
    }

    private void onVoucherLoad() {


        // This reads the shared list that loadVouchers has just stored, so an empty server answer
        // takes this branch.
        if(App.getInstance().getVouchers().size() == 0) {
            list.setVisibility(View.GONE);
            vouchers.setVisibility(View.VISIBLE);


        }else {
            list.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the hidden message's space in the layout, while the list in the
            // other branch is removed from it with GONE.
            vouchers.setVisibility(View.INVISIBLE);

            VoucherListAdapter voucherListAdapter = new VoucherListAdapter(getBaseActivity(), App.getInstance().getVouchers());

            // The divider dimension comes back as float pixels, and the int cast truncates it, so
            // 2.75 becomes 2.
            final float heightInPixels = this.getActivity().getResources()
                    .getDimension(R.dimen.article_menu_item_divider_height);

            int height = (int) heightInPixels;
            list.setDividerHeight(height);
            list.setAdapter(voucherListAdapter);

            // The clicked position is passed on as the voucher index, which only matches if the
            // adapter shows the shared list in its stored order.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    ((MainActivity) getActivity()).replaceFragment(VoucherDetailFragment.newInstance(position), VoucherDetailFragment.TAG,true);


                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setup() {

        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

        // The empty-list message text comes from the vocabulary saved in preferences, looked up by
        // key on each setup.
        vouchers.setText(vocabulary.get("other_voucher_you_dont_have_any_vouchers"));

        loadVouchers();

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh items
                loadVouchers();

            }
        });

    }

    private void loadVouchers(){
        AdamClient.getInstance().getVouchers(new OnJsonResponseListener<List<Voucher>>() {
            @Override
            public void onResponse(List<Voucher> vouchers) {
                // The spinner is stopped first so that it is cleared even when the fragment has
                // already lost its activity.
                swipeContainer.setRefreshing(false);
                // The fetched list is stored before the activity check, so the shared copy is
                // updated even when nothing is redrawn.
                App.getInstance().setVouchers(vouchers);
                // a screen left before the answer came has no activity to show it in
                if (getActivity() != null) {
                    onVoucherLoad();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                // On a network error, the previously stored list and the rows already shown stay
                // as they were.
                swipeContainer.setRefreshing(false);
            }
        });
    }


}
