package cz.nordevio.adamviewer.model;

/**
 * The data of a login or password reset request.
 */
public class ClientLoginRequest {

    private String mRegistrationId;
    private String mEmail;
    private String mPassword;
    private String mKey;
    /**
     * Client.getId gives text, so the client id has to be parsed to an int before setId.
     */
    private int mId;

    /** registrationId: the device's push registration id. */
    public ClientLoginRequest(String registrationId) {
        // Email, password and key stay null and the id stays 0 until they are set.
        mRegistrationId = registrationId;
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    /** The client's key. */
    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    /** The client's id. */
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }
}
