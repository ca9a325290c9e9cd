// Stand-in for media3-datasource-rtmp, which Maven Central does not serve: opening it fails, and the
// player reports that RTMP is not available here.
package androidx.media3.datasource.rtmp;

import android.net.Uri;

import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;

public final class RtmpDataSource extends BaseDataSource {
    public RtmpDataSource() {
        super(true);
    }

    @Override
    public long open(DataSpec dataSpec) {
        // Opening always fails here, whereas the real RtmpDataSource connects to the RTMP server
        // named by the URI.
        throw new UnsupportedOperationException("RTMP is not available here: " + dataSpec.uri);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        throw new IllegalStateException();
    }

    @Override
    public Uri getUri() {
        return null;
    }

    @Override
    public void close() {
    }

    public static final class Factory implements DataSource.Factory {
        @Override
        public RtmpDataSource createDataSource() {
            return new RtmpDataSource();
        }
    }
}
