package islamic.apps.bukhatir.quran.offline.mediaplayer;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class ByteArrayUriBuilder {

    public Uri toUri(byte[] data) {
        try {
            // Passing the handler directly with a null context means the "bytes" protocol needs no
            // global registration. Without it, the URL constructor would reject the unknown
            // scheme.
            return Uri.parse(new URL(null, "bytes:///audio", new ByteArrayStreamHandler(data)).toURI().toString());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    class ByteArrayUrlConnection extends URLConnection {

        byte[] data;

        public ByteArrayUrlConnection(URL url, byte[] data) {
            super(url);
            this.data = data;
        }

        @Override
        public InputStream getInputStream() {
            // Each call wraps the same array in a new stream positioned at offset 0.
            return new ByteArrayInputStream(data);
        }

        /**
         * There is no underlying resource to open, so connecting has no effect.
         */
        @Override
        public void connect() {
            // do nothing
        }
    }

    class ByteArrayStreamHandler extends URLStreamHandler {

        byte[] data;

        public ByteArrayStreamHandler(byte[] data) {
            this.data = data;
        }

        @Override
        protected URLConnection openConnection(URL u) {
            return new ByteArrayUrlConnection(u, data);
        }
    }

}
