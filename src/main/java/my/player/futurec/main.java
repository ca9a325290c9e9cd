/*
 * Builds the screen the way B4A's LoadLayout would. It inflates the layout, wraps its placeholder
 * as the base panel of an addoMedia3 custom view, creates that view from its designer defaults,
 * and then runs the generated designer script over it. It then initializes the player with the
 * prefix "Player", attaches it to the view, prepares the intent's URI and plays. Results arrive
 * later as the _player_* subs, which BA finds on this activity by lowercased name. _player_ready
 * logs the format and asks for metadata, audio languages and subtitles, and each answer comes back
 * as its own event below.
 */
package my.player.futurec;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixriren.xmedia3.addoMedia3;
import com.ixriren.xmedia3.addoPlayer;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.keywords.LayoutValues;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import my.player.futurec.designerscripts.LS_layout;

import java.util.HashMap;

/**
 * Loads layout "layout" and plays the media that the intent names.
 */
public class main extends Activity {
    /**
     * mainTest reads this field to release the player after each run.
     */
    public addoPlayer player = new addoPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity is both the context and the event target, so the _player_* methods below
        // receive the player's events.
        BA ba = new BA(this, this);
        View root = getLayoutInflater().inflate(R.layout.layout, null);
        setContentView(root);

        // LoadLayout: the designer makes its custom view with its designer properties (their
        // defaults here), then runs the layout's script.
        addoMedia3 playerView1 = new addoMedia3();
        playerView1._initialize(ba, null, "PlayerView1");
        PanelWrapper base = new PanelWrapper();
        // The layout's playerview1 view becomes the base panel handed to DesignerCreateView.
        base.setObject(root.findViewById(R.id.playerview1));
        Map props = new Map();
        props.Initialize();
        // Each designer property gets its default string from the @DesignerProperties annotation
        // on addoMedia3. The annotation must be kept at runtime, or getAnnotation returns null and
        // this loop throws.
        for (BA.Property p : addoMedia3.class.getAnnotation(BA.DesignerProperties.class).values())
            props.Put(p.key(), p.defaultValue());
        playerView1.DesignerCreateView(base, new LabelWrapper(), props);
        HashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views = new HashMap<>();
        // LS_general receives the views keyed by their lowercase designer names.
        views.put("playerview1", new LayoutBuilder.ViewWrapperAndAnchor(playerView1));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        try {
            LS_layout.LS_general(ba, root, new LayoutValues(), new HashMap<>(), views,
                    dm.widthPixels, dm.heightPixels, dm.density);
        } catch (Exception e) {
            // LS_general declares Exception, so it is rethrown unchecked and onCreate fails
            // outright.
            throw new RuntimeException(e);
        }

        // The prefix "Player" is lowercased with the event suffix, which yields the _player_* subs
        // below.
        player.Initialize(ba, "Player");
        playerView1.setPlayer(player);
        // getDataString is null when the intent carries no URI.
        player.Prepare(player.CreateUriSource(getIntent().getDataString()));
        player.Play();
    }

    /**
     * For audio-only a.wav, mainTest expects "duration 1000 ms, video -1x-1", so the width and
     * height getters give -1 when there is no video.
     */
    public void _player_ready() {
        BA.Log("Ready: duration " + player.getDuration() + " ms, video "
                + player.GetvideoFormatwidth() + "x" + player.GetvideoFormatHeight());
        // None of these three calls returns its answer. Each one answers through its own event
        // below.
        player.TrackMetadata();
        player.GetAudioTracksLanguages();
        player.GetVideoTrackSubtitles();
    }

    public void _player_complete() {
        BA.Log("Complete");
    }

    public void _player_error(String message) {
        BA.Log("Error: " + message);
    }

    public void _player_metadata(Map metadata) {
        BA.Log("Metadata: " + metadata.getObject());
    }

    public void _player_getaudiolanguages(Map languages) {
        BA.Log("Audio languages: " + languages.getObject());
    }

    public void _player_getvideosubtitles(Map subtitles) {
        BA.Log("Subtitles: " + subtitles.getObject());
    }
}
