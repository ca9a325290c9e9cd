/*
 * Wraps an ExoPlayer for B4A. It builds the player or adopts one passed in, creates media sources
 * for files, assets, progressive URIs, HLS, DASH, SmoothStreaming, RTMP, RTSP and UDP transport
 * streams, and forwards playback controls. Sources are returned as Object so B4A code can hold
 * one, or a concatenation from CreateListSource, and hand it to Prepare. Track and metadata
 * queries collect results into B4A Maps and deliver them as events named eventName plus a suffix.
 * The track-parameter methods rely on trackSelector, which only Initialize assigns.
 */
package com.ixriren.xmedia3;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.UdpDataSource;
import androidx.media3.datasource.rtmp.RtmpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.rtsp.RtspMediaSource;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.source.ConcatenatingMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.TrackSelector;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory;
import androidx.media3.extractor.ts.TsExtractor;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

import java.io.IOException;

@BA.ShortName("addoPlayer")
public class addoPlayer {
    /**
     * Public so the view wrapper can attach or switch this player. Apart from the null-guarded
     * methods, every method assumes it is set.
     */
    public ExoPlayer player;
    private BA b4a;
    public TrackSelector trackSelector;
    private String eventName;
    private int currentState;


    /**
     * Adopts an ExoPlayer that was built elsewhere and passed as Object; the cast fails for any
     * other type. The lower-cased event name is stored before the Media3Events listener is built
     * from it.
     */
    public void InitializeCustom(BA ba, String eventName, Object player) {

        b4a = ba;
        setEventName(eventName.toLowerCase(BA.cul));
        this.player = (ExoPlayer) player;
        this.player.addListener(new Media3Events(b4a, getEventName()));

    }

    public void Initialize(BA ba, String eventName) {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // Adaptive selection lets the selector move between video qualities as bandwidth changes.
        trackSelector = new DefaultTrackSelector(ba.context, trackSelectionFactory);
        DefaultTrackSelector.Parameters parameters = ((DefaultTrackSelector) trackSelector)
                .getParameters()
                .buildUpon()
                .setMaxVideoSizeSd()
                .build();
        trackSelector.setParameters(parameters);

        player = new ExoPlayer.Builder(ba.context).setTrackSelector(trackSelector)
                .setBandwidthMeter(DefaultBandwidthMeter.getSingletonInstance(ba.context))
                .build();

        InitializeCustom(ba, eventName, player);
    }

    public Object CreateListSource(List srcs) {

        // Each list element must already be a MediaSource from one of the Create methods; any
        // other item throws ClassCastException. An empty list gives an empty concatenation.
        MediaSource[] list = new MediaSource[srcs.getSize()];
        for (int i = 0; i < srcs.getSize(); i++) {
            list[i] = (MediaSource) srcs.Get(i);

        }


        // The entries play in list order as one timeline, and getCurrentMediaItemIndex reports
        // which entry is active.
        return new ConcatenatingMediaSource(list);
    }

    public Object CreateFileSource(String dir, String filename) throws IOException {

        if (dir.equals(File.getDirAssets())) {

            if (File.virtualAssetsFolder != null) {
                return CreateUriSource("file://" + File.Combine(File.virtualAssetsFolder, File.getUnpackedVirtualAssetFile(filename)));

            } else {
                return CreateUriSource("asset:///" + filename.toLowerCase(BA.cul));
            }
        } else {

            return CreateUriSource("file://" + File.Combine(dir, filename));
        }

    }

    public Object CreateUriSource(String uri) {
        // DefaultDataSource resolves the URI scheme for each request, and the progressive source
        // detects the container from the data.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(createDefaultDataFactory())
                .createMediaSource(MediaItem.fromUri(Uri.parse(uri)));
        return mediaSource;
    }

    public Object CreateHLSSource(String uri) {
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(createDefaultDataFactory())
                .createMediaSource(MediaItem.fromUri(Uri.parse(uri)));


        return mediaSource;


    }

    public Object CreateDashSource(String uri) {
        DashMediaSource mediaSource = new DashMediaSource.Factory(createDefaultDataFactory())
                .createMediaSource(MediaItem.fromUri(Uri.parse(uri)));
        return mediaSource;
    }

    public Object CreateSmoothStreamingSource(String uri) {
        SsMediaSource mediaSource = new SsMediaSource.Factory(createDefaultDataFactory()
                ).createMediaSource(MediaItem.fromUri(Uri.parse(uri)));

        return mediaSource;
    }

    public Object CreateRtmpStreamingSource(String uri) {
        // RTMP bytes come through the RTMP data source, and the progressive source detects the
        // container from the stream.
        RtmpDataSource.Factory dataSourceFactory = new RtmpDataSource.Factory();
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        return factory.createMediaSource(MediaItem.fromUri(Uri.parse(uri)));
    }

    public Object CreateRtspStreamingSource(String uri) {


        RtspMediaSource mediaSource = new RtspMediaSource.Factory()

                .createMediaSource(MediaItem.fromUri(uri));
        return mediaSource;
    }

    public Object CreateUdpStreamingSource(String uri, int port) {

        // The extractors factory offers only a TS extractor, so the UDP payload must be an MPEG
        // transport stream.
        DataSource.Factory dataSourceFactory = Createudpdatafactory(createudpdatasource(port));
        ExtractorsFactory extractorsFactory = createudpExtractor();

        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);

        return factory.createMediaSource(MediaItem.fromUri(uri));
    }

    public void setReapeatMode(int state) {
        if (player == null) {
            return;
        }

        // state is a Player.REPEAT_MODE_* value. The call is ignored until a player exists.
        player.setRepeatMode(state);
    }

    public void VideoScalingMode(int Mode) {
        player.setVideoScalingMode(Mode);
    }


    public void Prepare(Object source) {

        if (player == null) {
            BA.Log("Player is not initiated");
            return;
        }
        // A new source replaces any earlier one. prepare starts loading, but playback begins only
        // once Play sets playWhenReady.
        player.setMediaSource((MediaSource) source);
        player.prepare();


    }

    public void Play() {
        player.setPlayWhenReady(true);


    }

    public void Pause() {
        player.setPlayWhenReady(false);
    }

    public void Stop() {
        if (player == null) {
            return;
        }

        // Pausing first, then stopping and seeking to 0, leaves the player idle at the start, so a
        // later Prepare plays from the beginning.
        player.setPlayWhenReady(false);
        player.stop();
        player.seekTo(0);

    }

    public void Release() {
        // After release this player cannot be reused, and Initialize must build a new one.
        player.release();

    }

    public long getPosition() {


        // Position and duration are in milliseconds. getDuration returns C.TIME_UNSET while the
        // duration is unknown.
        return player.getCurrentPosition();


    }

    public void setPosition(int pos) {
        // pos is in milliseconds and is widened to long, so seeks are limited to the int range.
        player.seekTo(pos);

    }

    public long getDuration() {

        return player.getDuration();
    }

    public boolean getIsPlaying() {
        return player.isPlaying();
    }

    public float getVolume() {
        return player.getVolume();
    }

    public void setVolume(float vol) {
        player.setVolume(vol);
    }

    public int getCurrentMediaItemIndex() {
        return player.getCurrentMediaItemIndex();
    }


    public int GetvideoFormatwidth() {
        // Returns -1 when there is no current video format, for example before a video track is
        // selected.
        int width = -1;
        try {
            if (player.getVideoFormat() != null) {
                width = player.getVideoFormat().width;
            }
        } catch (Exception e) {
        }
        return width;
    }


    public int GetvideoFormatHeight() {
        int height = -1;
        try {
            if (player.getVideoFormat() != null) {
                height = player.getVideoFormat().height;
            }
        } catch (Exception e) {
        }
        return height;
    }

    public void GetAudioTracksLanguages() {


        if (player == null) {
            return;
        }

        Map audioLanguages = new Map();

        audioLanguages.Initialize();
        // Only the first format of each audio group is read. Keys are languages, so two groups
        // with the same language keep only the later id.
        for (int i = 0; i < player.getCurrentTracks().getGroups().size(); i++) {
            final Tracks.Group group = player.getCurrentTracks().getGroups().get(i);

            if (group.getType() == C.TRACK_TYPE_AUDIO) {

                final String language = group.getTrackFormat(0).language;
                final String id = group.getTrackFormat(0).id;
                if (audioLanguages.IsInitialized())
                    audioLanguages.Put(language, id);


            }
        }

        if (audioLanguages.IsInitialized())
            b4a.raiseEventFromDifferentThread(this, null, 0, eventName + "_getaudiolanguages", false,

                    new Object[]{
                            audioLanguages
                    }
            );
    }

    public void GetVideoTrackSubtitles() {
        Map subtitleLanguages = new Map();

        subtitleLanguages.Initialize();
        // Uses the same scan as the audio method, but over text groups and with the same
        // first-format, last-wins rule for repeated languages.
        for (int i = 0; i < player.getCurrentTracks().getGroups().size(); i++) {
            final Tracks.Group group = player.getCurrentTracks().getGroups().get(i);

            if (group.getType() == C.TRACK_TYPE_TEXT) {
                final String language = group.getTrackFormat(0).language;
                final String id = group.getTrackFormat(0).id;
                if (subtitleLanguages.IsInitialized())
                    subtitleLanguages.Put(language, id);
            }
        }


        if (subtitleLanguages.IsInitialized())
            b4a.raiseEventFromDifferentThread(this, null, 0,
                    eventName + "_getvideosubtitles", false,
                    new Object[]{
                            subtitleLanguages
                    }
            );
    }

    public void preferedAudioLanguage(String Language) {
        DefaultTrackSelector.Parameters params = ((DefaultTrackSelector) trackSelector)
                .getParameters().buildUpon().setRendererDisabled(C.TRACK_TYPE_AUDIO, false)
                .setPreferredAudioLanguage(Language)
                .build();


        trackSelector.setParameters(params);
    }

    public void preferedtextLanguage(String Language) {

        // renderer index 2 is the text renderer
        DefaultTrackSelector.Parameters params = ((DefaultTrackSelector) trackSelector)
                .getParameters().buildUpon().setRendererDisabled(2, false)
                .setPreferredTextLanguage(Language)
                .build();

        trackSelector.setParameters(params);
    }

    public void EnableSubtitles(Boolean enabled) {

        // renderer index 2 is the text renderer
        DefaultTrackSelector.Parameters params = ((DefaultTrackSelector) trackSelector)
                .getParameters()
                .buildUpon()
                .setRendererDisabled(2, !enabled)
                .build();

        trackSelector.setParameters(params);

    }

    public void setPlaybackSpeed(float speed) {
        // Scales the normal rate while pitch stays at 1: 2.0 plays twice as fast and 0.5 at half
        // speed.
        player.setPlaybackParameters(new PlaybackParameters(speed));

    }

    public void TrackMetadata() {

        final Map trackMeta = new Map();
        trackMeta.Initialize();
        MediaMetadata mediaMetadata = player.getMediaMetadata();

        // Only fields that are present are added, so handlers must check for keys. Artwork is
        // added only when its bytes are non-empty.
        if (mediaMetadata.title != null) {
            trackMeta.Put("Title", mediaMetadata.title);
        }
        if (mediaMetadata.albumArtist != null) {
            trackMeta.Put("AlbumArtist", mediaMetadata.albumArtist);
        }
        if (mediaMetadata.albumTitle != null) {
            trackMeta.Put("AlbumTitle", mediaMetadata.albumTitle);
        }
        if (mediaMetadata.genre != null) {
            trackMeta.Put("Genre", mediaMetadata.genre);
        }
        if (mediaMetadata.artworkData != null && mediaMetadata.artworkData.length > 0) {
            trackMeta.Put("ArtworkData", mediaMetadata.artworkData);
        }
        // The event is raised on every call, with an empty Map when no metadata is known.
        b4a.raiseEventFromDifferentThread(this, null, 0, eventName + "_metadata", false,
                new Object[]{
                        trackMeta
                }
        );
    }

    public UdpDataSource createudpdatasource(int port) {
        // The created source takes its host and port from the URI it is opened with.
        return new UdpDataSource();
    }


    public DataSource.Factory Createudpdatafactory(UdpDataSource udpdatasource) {
        return new UdpDataSourceFactory(udpdatasource);


    }

    public ExtractorsFactory createudpExtractor() {
        return new UdpExtractorsFactory();
    }

    public DefaultDataSource.Factory createDefaultDataFactory() {
        try {

            // The application context is used so the factory does not hold on to an Activity. Any
            // failure is rethrown unchecked.
            Context ac = b4a.context.getApplicationContext();
            return new DefaultDataSource.Factory(ac);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }


    /**
     * Returns the same UdpDataSource instance on every createDataSource call, so all readers built
     * from one factory share that source.
     */
    public static class UdpDataSourceFactory implements DataSource.Factory {

        UdpDataSource udpstreamingSource;

        public UdpDataSourceFactory(UdpDataSource dataSource) {
            udpstreamingSource = dataSource;
        }

        @Override
        public DataSource createDataSource() {
            return udpstreamingSource;

        }
    }

    public static class UdpExtractorsFactory implements ExtractorsFactory {

        @Override
        public Extractor[] createExtractors() {
            // Non-IDR keyframes count as sync points, so a live stream can start without waiting
            // for an IDR frame.
            int flag = DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES;

            // Single-PMT mode reads only the first program map table in the stream.
            int mode = TsExtractor.MODE_SINGLE_PMT;

            // With 0 as the first-sample time, stream timestamps are shifted so the first sample
            // starts at zero.
            TimestampAdjuster timestampAdjuster = new TimestampAdjuster(0L);
            TsExtractor tsExtractor = new TsExtractor(
                    mode,
                    timestampAdjuster,
                    new DefaultTsPayloadReaderFactory(flag)
            );
            return new TsExtractor[]{tsExtractor};
        }
    }

}
