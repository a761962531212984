/*
 * Lists vouchers in a plain ListView adapter. Each row shows the voucher's medium image, name,
 * subtitle and expiration text, plus a repeat or only-once label taken from the vocabulary stored
 * in preferences.
 */
package cz.nordevio.adamviewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.model.Voucher;

import java.util.List;

public class VoucherListAdapter extends BaseAdapter {

    public static final String TAG = VoucherListAdapter.class.getSimpleName();

    List<Voucher> vouchers;

    /**
     * The context argument is not kept; getView takes its context from the parent view instead.
     */
    public VoucherListAdapter(BaseFragmentActivity context, List<Voucher> vouchers) {
        this.vouchers = vouchers;
    }

    @Override
    public int getCount() {
        return vouchers.size();
    }

    @Override
    public Object getItem(int position) {
        return vouchers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        // The vocabulary is loaded from preferences again for each row drawn.
        Vocabulary vocabulary = Vocabulary.getFromPreferences(context);

        // A new row and holder are built on every call, so no bound state carries over from a
        // previous row.
        View v = LayoutInflater.from(context).inflate(R.layout.item_voucher, null);
        ViewHolder holder = new ViewHolder(v);
        Voucher voucher = vouchers.get(position);
        // The image is loaded only when the voucher has one, using its medium-size URL.
        if(voucher.getImage() != null){

            Picasso.with(context).load(voucher.getImage().getMedium().getUrl()).into(holder.image);

        }
        holder.title.setText(voucher.getName());
        holder.subtitle.setText(voucher.getSubtitle());
        holder.expiration.setText(voucher.getExpirationStr());
        // The label is looked up by key, so its text comes from the stored vocabulary rather than
        // from resources.
        if(voucher.isRepeat()){
            holder.repeat.setText(vocabulary.get("client_voucher_repeat"));
        }else{
            holder.repeat.setText(vocabulary.get("client_voucher_only_once"));
        }

        return v;
    }

    private static class ViewHolder {

        ImageView image;
        TextView expiration, subtitle, repeat, title;

        public ViewHolder(View view) {
            image = (ImageView)view.findViewById(R.id.image);
            expiration = (TextView)view.findViewById(R.id.expiration);
            subtitle = (TextView)view.findViewById(R.id.subtitle);
            repeat = (TextView)view.findViewById(R.id.repeat);
            title = (TextView)view.findViewById(R.id.title);
        }
    }
}
