package cz.nordevio.adamviewer.model;

import java.io.Serializable;

/**
 * The stream of a radio tab. There is one player, so the playing state is shared by all copies of the model.
 */
public class Radio implements Serializable {

    /**
     * Static, so setting it through any Radio changes it for all of them. Static fields are also
     * left out of Java serialization, so this state is not stored with the model.
     */
    private static boolean sRadioPlaying;

    private String mName;
    private String mStream;
    private String mInfo;

    public Radio(String name, String stream, String info) {
        mName = name;
        mStream = stream;
        mInfo = info;
    }

    public boolean isRadioPlaying() {
        return sRadioPlaying;
    }

    public void setRadioPlaying(boolean radioPlaying) {
        sRadioPlaying = radioPlaying;
    }

    public String getName() {
        return mName;
    }

    /** The URL of the song info JSON. */
    public String getInfo() {
        return mInfo;
    }

    /** The URL of the audio stream. */
    public String getStream() {
        return mStream;
    }
}
