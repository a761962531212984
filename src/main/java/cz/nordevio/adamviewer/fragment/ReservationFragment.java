package cz.nordevio.adamviewer.fragment;

/**
 * A reservation tab: the tab's form, sent with cmd "reservation".
 */
public class ReservationFragment extends FormFragment {

    public static final String TAG = ReservationFragment.class.getSimpleName();

    public static ReservationFragment newInstanceById(int tabId) {
        return withTabId(new ReservationFragment(), tabId);
    }

    /**
     * Sent as the form's cmd; it marks the submitted form as a reservation.
     */
    @Override
    protected String getCommand() {
        return "reservation";
    }
}
