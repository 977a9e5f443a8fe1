package query;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

public final class QueryStringBuilder {
    public static void releaseRetriever(MediaMetadataRetriever retriever) throws IOException {
        retriever.close();
    }
}
