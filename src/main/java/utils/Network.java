package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP calls to the web API. When the system property {@value #BASE_URL_PROPERTY} holds a base
 * such as http://127.0.0.1:8080, it replaces the scheme and host of every URL sent.
 */
public final class Network {

    public static final String BASE_URL_PROPERTY = "api.base.url";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static HttpResponse getData(String url) throws IOException, URISyntaxException {
        return new DefaultHttpClient().execute(new HttpGet(new URI(rebase(url))));
    }

    /**
     * Sends the pairs as a form, in UTF-8.
     */
    public static HttpResponse postData(String url, List<NameValuePair> nameValuePairs) throws IOException {
        HttpPost post = new HttpPost(rebase(url));
        post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        return new DefaultHttpClient().execute(post);
    }

    public static String rebase(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        int host = url.indexOf("://") + 3;
        int path = url.indexOf('/', host);
        return base + (path < 0 ? "" : url.substring(path));
    }
}
