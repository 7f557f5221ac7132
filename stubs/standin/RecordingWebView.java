package standin;

import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Host side, not a stand-in for app code: Robolectric's WebView runs no script, so this shadow
 * records every URL the app loads (the page calls "javascript:onReceiveMsg(...)" and the like),
 * in order, for the start command's console and the tests.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
	public static final List<String> CALLS = new CopyOnWriteArrayList<String>();
	public static volatile Listener listener = null;

	public interface Listener {
		void onLoad(String url);
	}

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		CALLS.add(url);
		Listener l = listener;
		if (l != null) {
			l.onLoad(url);
		}
	}
}
