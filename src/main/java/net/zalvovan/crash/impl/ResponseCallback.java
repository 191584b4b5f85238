/*
 * Receives the outcome of a request queued by HttpRequest and turns it into one ResultListener
 * call. A response becomes code 0 when OkHttp reports it successful, that is a 2xx status, and 1
 * otherwise, together with the header multimap and the body text. A transport failure becomes code
 * 65540 for a socket timeout and 65539 for anything else, with no headers or body. Listeners of
 * any other type are only logged.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

class ResponseCallback implements Callback {

    final HttpRequest owner;
    private final Object listener;

    ResponseCallback(HttpRequest owner, Object listener) {

        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onResponse(Response response) throws IOException {
        if(listener instanceof ResultListener) {

            String resData = "";

            String header = response.header("Content-Encoding");

            // Only the exact lower-case value "deflate" takes this path; any other encoding falls
            // through to body().string().
            if(!TextUtils.isEmpty(header) && header.equals("deflate"))
            {
                BufferedInputStream is = new BufferedInputStream(response.body().byteStream());

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                int size = 0;
                byte[] byteArr = new byte[1024];

                // The whole body is buffered first, then inflated in a single write.
                while ((size = is.read(byteArr)) != -1) {
                    baos.write(byteArr, 0, size);
                }

                baos.flush();

                // raw deflate data without zlib header
                ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                Inflater decompresser = new Inflater(true);
                InflaterOutputStream decompressStream =
                        new InflaterOutputStream(baos2, decompresser);

                try {
                    decompressStream.write(baos.toByteArray());
                    decompressStream.close();
                    // Decoded with the platform default charset; if inflating fails, resData stays
                    // empty and the listener still gets a result.
                    resData = new String(baos2.toByteArray());

                } catch (IOException ex) {

                }
            }
            else
            {
                resData = response.body().string();
            }

            CrashResult crashResult = null;

            if(response.isSuccessful()) {
                crashResult = new CrashResult(0, "Success");
            }
            else {
                crashResult = new CrashResult(1, "Fail");
            }

            ((ResultListener)this.listener).onResult(crashResult, response.headers().toMultimap(), resData);
        }
        else {
            Logger.e("wrong listner " + listener);
        }
    }

    @Override
    public void onFailure(Request request, IOException e) {

        // A null listener gets nothing, and a listener of another type is only logged.
        if (this.listener != null) {

            CrashResult cr = null;

            // The exact class is compared, so a subclass of SocketTimeoutException gets 65539.
            if(e.getClass() == SocketTimeoutException.class)
            {
                cr = new CrashResult(65540, e.getMessage());
            }
            else
                cr = new CrashResult(65539, e.getMessage());

            if(this.listener instanceof ResultListener) {
                ((ResultListener) this.listener).onResult(cr, null, null);
            }
            else {
                Logger.e("wrong listner " + this.listener);
            }
        }
    }
}
