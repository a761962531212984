package cz.nordevio.adamviewer.activity;

import android.content.Intent;
import android.os.Bundle;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.fragment.LoyaltyCardDetailFragment;

public class CardActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // Always opens the detail fragment at index 0, without adding it to the back stack.
        replaceFragment(LoyaltyCardDetailFragment.newInstance(0), LoyaltyCardDetailFragment.TAG, false);
        // The result is set before the activity can finish, so a caller waiting on it always
        // receives RESULT_OK with an empty intent.
        setResult(RESULT_OK, new Intent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
