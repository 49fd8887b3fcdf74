/*
 * Runs a browser-based OAuth sign-in against Twitter through twitter4j and stores the resulting
 * access token in the app's default shared preferences. onCreate loads the layout and, unless the
 * stored login flag is already set, calls loginToTwitter. loginToTwitter fetches a request token
 * on a worker thread and loads its authentication URL into the WebView. When the page redirects to
 * the callback URL, the WebView client takes the verifier and exchanges it, with the static
 * request token, for an access token off the UI thread. It then saves the token, secret and flag
 * and finishes with RESULT_OK. isTwitterLoggedInAlready and getTwitterObj are static and read only
 * preferences, so they need no activity instance.
 */
package com.lorrolio.degrees.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterLogInActivity extends Activity {

	private WebView webView;
	private Twitter twitter;

	/**
	 * Held statically and shared between the thread that requests it and the callback thread that
	 * exchanges it; each run of loginToTwitter replaces it.
	 */
	private static RequestToken requestToken;
	static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * Passed when requesting the token; shouldOverrideUrlLoading catches any load starting with
	 * this custom-scheme URL instead of letting the WebView navigate to it.
	 */
	static final String TWITTER_CALLBACK_URL = "ninetyfourdegrees://twitter_login";

	// Twitter oauth keys
	static final String URL_TWITTER_AUTH = "auth_url";
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";

	/**
	 * Keys for the access token, its secret and the logged-in flag in NFDApp's default
	 * preferences; getTwitterObj reads the first two and isTwitterLoggedInAlready reads the flag.
	 */
	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";

	static String PREFERENCE_NAME = "twitter_oauth";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter_login);

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new mWebViewClient());

		// Replaced by a configured instance in loginToTwitter, and the callback exchange uses
		// whatever instance this field holds at that moment.
		twitter = TwitterFactory.getSingleton();
		// Check if already logedin to twitter account
		if (!isTwitterLoggedInAlready())
			loginToTwitter();
	}

	private void loginToTwitter() {
		// Requesting a token is network I/O, so it runs on a worker thread; only the WebView load
		// is posted back with runOnUiThread, since views may only be touched on the UI thread.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Check if already logedin to twitter account
				if (!isTwitterLoggedInAlready()) {
					twitter = getTwitterObj();
					try {
						// request a token with the app callback, then open the authentication page
						requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								webView.loadUrl(requestToken.getAuthenticationURL());
							}
						});

					} catch (TwitterException e) {
						// When the token request fails, the activity ends with RESULT_CANCELED and
						// an empty intent, so the caller sees that no login happened.
						e.printStackTrace();
						Intent returnIntent = new Intent();	
						setResult(RESULT_CANCELED, returnIntent);
						finish();
					}

				} else {
					Toast.makeText(getApplicationContext(), "Already Logged into twitter", Toast.LENGTH_LONG).show();
				}
			}
		});
		thread.start();
	}

	/**
	 * Function to check already logged in to twitter
	 * */
	public static boolean isTwitterLoggedInAlready() {
		// return twitter login status from Shared Preferences
		return NFDApp.prefsDefault.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
	}

	/**
	 * Builds a new client from the consumer key and secret, adding the stored access token and
	 * secret only when each is non-empty. If only the token is stored, only the token is set on
	 * the builder.
	 */
	public static Twitter getTwitterObj() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
		builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);

		// Access Token
		String access_token = NFDApp.prefsDefault.getString(PREF_KEY_OAUTH_TOKEN, "");
		// Access Token Secret
		String access_token_secret = NFDApp.prefsDefault.getString(PREF_KEY_OAUTH_SECRET, "");

		if (!access_token.equalsIgnoreCase(""))
			builder.setOAuthAccessToken(access_token);
		if (!access_token_secret.equalsIgnoreCase(""))
			builder.setOAuthAccessTokenSecret(access_token_secret);

		Configuration configuration = builder.build();

		TwitterFactory factory = new TwitterFactory(configuration);
		return factory.getInstance();
	}

	/**
	 * Shows the WebView once a page has loaded and turns the callback redirect into the token
	 * exchange.
	 */
	private class mWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only the first finished page changes visibility; later loads find the view already
			// visible.
			if (webView.getVisibility() != View.VISIBLE)
				webView.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the custom scheme itself, while every
			// other URL falls through to the default handling.
			if (url.startsWith(TWITTER_CALLBACK_URL)) {
				Uri uri = Uri.parse(url);
				if (uri != null && uri.toString().startsWith(TWITTER_CALLBACK_URL)) {
					// For a callback like ...?oauth_token=x&oauth_verifier=abc, this yields "abc".
					final String verifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							// Relies on requestToken and twitter having been set by loginToTwitter
							// in the same login attempt.
							try {
								// Get the access token
								AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
								// Shared Preferences
								NFDApp.editorDefault.putString(PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
								NFDApp.editorDefault.putString(PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
								// Update logged in status in shared preferences
								NFDApp.editorDefault.putBoolean(PREF_KEY_TWITTER_LOGIN, true);
								// commit writes synchronously, so the token and flag are stored
								// before the result is returned.
								NFDApp.editorDefault.commit();
								
								Intent returnIntent = new Intent();
								// Copies the text, uriImg and account extras from the launching
								// intent, when present, so the caller gets them back with the
								// result.
								if (getIntent().getExtras() != null) {

									if (getIntent().hasExtra("text"))
										returnIntent.putExtra("text", getIntent().getStringExtra("text"));
									if (getIntent().hasExtra("uriImg"))
										returnIntent.putExtra("uriImg", getIntent().getStringExtra("uriImg"));
									if (getIntent().hasExtra("account"))
										returnIntent.putExtra("account", getIntent().getStringExtra("account"));

								}

								setResult(RESULT_OK, returnIntent);
								finish();
							} catch (TwitterException e) {
								// On failure nothing is saved and the activity stays open without
								// setting a result.
								e.printStackTrace();
							}						
						}
					});
					thread.start();
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
