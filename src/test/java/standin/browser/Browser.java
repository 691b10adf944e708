package standin.browser;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.robolectric.RuntimeEnvironment;

/**
 * Test glue: the phone's browser opening a link the app hands it. It loads the page over HTTP, following
 * its redirects, and where one leads to a link of another scheme, hands that link on as Android does: an
 * ACTION_VIEW intent (BROWSABLE) resolved through the installed manifests. On a sign-in page (one that names
 * its user by login_hint) the user may sign in with another e-mail.
 */
public final class Browser {
    private Browser() {
    }

    /** The intent the browser starts for the page at {@code link}, its component resolved; null when the page just shows. */
    public static Intent follow(Uri link) throws IOException {
        return follow(link, null);
    }

    /** As {@link #follow(Uri)}, the user signing in as {@code email} on a sign-in page (null: as the page names). */
    public static Intent follow(Uri link, String email) throws IOException {
        for (int hops = 0; hops < 10 && ("http".equals(link.getScheme()) || "https".equals(link.getScheme())); hops++) {
            if (email != null && link.getQueryParameter("login_hint") != null) {
                Uri.Builder signedIn = link.buildUpon().clearQuery();
                for (String name : link.getQueryParameterNames()) {
                    signedIn.appendQueryParameter(name, name.equals("login_hint") ? email : link.getQueryParameter(name));
                }
                link = signedIn.build();
            }
            HttpURLConnection page = (HttpURLConnection) new URL(link.toString()).openConnection();
            page.setInstanceFollowRedirects(false);
            int status = page.getResponseCode();
            String location = page.getHeaderField("Location");
            page.disconnect();
            if (status / 100 != 3 || location == null) return null;
            link = Uri.parse(URI.create(link.toString()).resolve(location).toString());
        }
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        if (target == null) throw new IllegalStateException("no app opens " + link);
        return view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }
}
