package cz.nordevio.adamviewer.fragment;

/**
 * A order tab: the tab's form, sent with cmd "order".
 */
public class OrderFragment extends FormFragment {

    public static final String TAG = OrderFragment.class.getSimpleName();

    public static OrderFragment newInstanceById(int tabId) {
        return withTabId(new OrderFragment(), tabId);
    }

    /**
     * Sent as the form's cmd; it marks the submitted form as an order.
     */
    @Override
    protected String getCommand() {
        return "order";
    }
}
