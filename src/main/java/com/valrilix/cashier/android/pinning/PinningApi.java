/*
 * Keeps locally stored CA certificates in step with a server. A Retrofit client built on the
 * pinned client fetches a digest string and compares it with the one saved in shared preferences.
 * Only when they differ does it download an XML list of file names, fetch each certificate and
 * rewrite PinningStorage under the aliases CA0, CA1 and so on. The digest is saved last, so a run
 * that stops partway is retried next time. The completed flag is only stored and read here.
 */
package com.valrilix.cashier.android.pinning;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrilix.cashier.android.networking.LogUtils;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Simple interface to download SSL certificates from server and save them to PinningStorage
 */
public class PinningApi {
    private PinningApiInterface mApi;
    private final String TAG = getClass().getName();
    /**
     * Changed only through the setter; nothing else in this class writes it.
     */
    private boolean mPinningCompleted = false;

    public boolean isPinningCompleted() {
        return mPinningCompleted;
    }

    public void setPinningCompleted(boolean mPinningCompleted) {
        this.mPinningCompleted = mPinningCompleted;
    }

    private Context mContext;

    private PinningStorage mPinningStorage;

    public PinningApi(Context context) {
        // Exceptions from building the client are printed rather than rethrown.
        try {
            mApi = new Retrofit.Builder()
                    .baseUrl(PinningApiInterface.ENDPOINT)
                    .client(ClientFactory.getCertUpdateClient(context.getResources()))
                    .addConverterFactory(SimpleXmlConverterFactory.createNonStrict())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(PinningApiInterface.class);
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException | KeyManagementException e) {
            e.printStackTrace();
        }

        mContext = context;
        mPinningStorage = new PinningStorage();
    }

    public Completable pinAndInitCerts() {
        // Nothing runs until the Completable is subscribed. Then the work runs on the io
        // scheduler, which keeps the blocking execute() calls off the subscriber's thread.
        return Completable.fromAction(() -> {
            LogUtils.d(TAG, "beggining");
            String response = mApi.getSHA().execute().body().string();
            SharedPreferences prefs = mContext.getSharedPreferences("certPref", Context.MODE_PRIVATE);
            String oldSha = prefs.getString("sha", "");
            // Both values are trimmed before comparing, so surrounding whitespace does not count
            // as a change; for example, "ab12\n" from the server equals a stored "ab12".
            if (Arrays.equals((response.trim()).toCharArray(), oldSha.trim().toCharArray())) {
                //sha not changed, exiting
                return;
            }

            LogUtils.d(TAG, "we really need to download certificates");
            // Each file name from this list is passed to downloadCert later to fetch that
            // certificate.
            List<String> certs = parse(mApi.getCertificates().execute().body());
            // Entries of an earlier, longer list would still be read as pins.
            mPinningStorage.clearCerts();
            int i = 0;
            for (String cert : certs) {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                X509Certificate ca =
                        (X509Certificate) cf.generateCertificate(mApi.downloadCert(cert).execute().body().byteStream());
                // The post-increment numbers aliases from CA0 in list order, which is the layout
                // getCaCerts reads back. The log then shows the running count, for example "cert
                // append 1" after CA0.
                mPinningStorage.saveCertificate(String.format("CA%d", i++), ca);
                LogUtils.d(TAG, "cert append " + i);
            }
            LogUtils.d(TAG, "end");
            // The digest is stored untrimmed, and only after every certificate is saved, so a
            // failure midway keeps the old digest.
            prefs.edit().
                    putString("sha", response)
                    .commit();
        }).subscribeOn(Schedulers.io());
    }


    /**
     * Collects the text of every file element, at any depth and in document order. For a list
     * element holding file elements a.crt and b.crt, it returns [a.crt, b.crt].
     */
    private static List<String> parse(ResponseBody inputStream) throws XmlPullParserException, IOException {
        List<String> files = new ArrayList<>(3);
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(inputStream.byteStream(), "utf-8");
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "file".equals(parser.getName())) {
                // nextText leaves the parser on the element's end tag, so the next() that follows
                // moves past it.
                files.add(parser.nextText());
            }
            parser.next();
        }

        return files;
    }
}
