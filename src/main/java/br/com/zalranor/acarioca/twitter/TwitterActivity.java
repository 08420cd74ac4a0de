package br.com.zalranor.acarioca.twitter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.drawer.NavDrawerActivityConfiguration;
import br.com.zalranor.acarioca.managers.ActivityConfigureManager;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.managers.UtilManager;
import br.com.zalranor.acarioca.util.QueryParseBuilder;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.FileUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs the user in through Twitter via Parse, copies the Twitter profile into the Parse user and
 * the shared home profile, then returns to HomeActivity.
 */
public class TwitterActivity extends ActivityConfigureManager<TwitterActivity> implements StringsManager {
    
    //GoogleAnalytics
    EasyTracker easyTracker;
    
    // User information.
    String[] userInfo = new String[10];
    
    /**
     * Used once login succeeds to link the current installation and the chosen language to the
     * user.
     */
    QueryParseBuilder qpb = new QueryParseBuilder();
    
    // Twitter photo profile to Parse.
    ParseFile photoParse;

    /**
     * Sets the full-screen layout with the Twitter title and reuses the drawer configuration
     * cached by HomeActivity.
     */
    @Override
    protected NavDrawerActivityConfiguration getNavDrawerConfiguration() {
        configureFullFragmentActivity(getResources().getString(R.string.title_activity_twitter));
        return HomeActivity.navCache;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        easyTracker = EasyTracker.getInstance( this );
        setContentView(R.layout.activity_twitter);
        
        // Hide title icon
        getActionBar().setIcon(android.R.color.transparent);
        getActionBar().setLogo(android.R.color.transparent);
        //Active home icon
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
       
        // Make sure we're not logged in.
        ParseUser.logOut();

        // Initialize Twitter SDK
        ParseTwitterUtils.initialize("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        
        // The logout above makes sure the user handed to done() comes from this Twitter login and
        // not from an earlier session.
        ParseTwitterUtils.logIn(TwitterActivity.this, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException err) {
                // A null user means the login was cancelled or failed, so the screen closes and no
                // profile task runs.
                if (user == null) {
                    Log.d("MyApp", "Uh oh. The user cancelled the Twitter login.");
                    finish();
                } else {
                    // Installation and language are linked before the profile task, for both new
                    // and returning users.
                    qpb.setUserToCurrentInstallation();
                    qpb.setLanguageToCurrentUser(UtilManager.retrieveLanguageFromUser(getApplicationContext()));
                    if (user.isNew()) {
                        Log.d("MyApp", "User signed up and logged in through Twitter!");
                        // Only first-time Twitter sign-ups are sent as a registration event.
                        easyTracker.send( MapBuilder.createEvent( "Perfil", "Cadastro", "Twitter", null ).build() );
                    } else {
                        Log.d("MyApp", "User logged in through Twitter!");
                    }
                    // doInBackground ignores its argument; it reads the tokens stored by this
                    // login.
                    new TwitterAuthentication().execute("");
                }
            }
        });
    }

    /**
     * Class to get Twitter user information and save into Parse as AsyncTask. 
     * 
     */
    private class TwitterAuthentication extends AsyncTask<Object, Integer, String[]> {

        /**
         * Runs on the UI thread with the array from doInBackground. The photo upload and user save
         * are asynchronous, so this can run before they finish.
         */
        @Override
        protected void onPostExecute(String[] user) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            // Check that user is not logged from his email/password to not overwrite the information
            if(ParseUser.getCurrentUser().getEmail() != null){
                // An email means the account also has email/password login, so name and about come
                // from the stored user and Twitter values are not used.
                HomeActivity.userDTO.setLogged(true);
                HomeActivity.userDTO.setName(ParseUser.getCurrentUser().getString("nome"));
                HomeActivity.userDTO.setAbout(ParseUser.getCurrentUser().getString("sobre"));
                // Finishes activities above an existing HomeActivity in the task instead of
                // stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                // The Twitter profile could not be read, so the sign-in ends as a cancelled one does.
                if (user == null) {
                    finish();
                    return;
                }
                HomeActivity.userDTO.setLogged(true);
                // The Twitter name always wins here. About keeps a non-empty stored value and only
                // falls back to the Twitter description.
                HomeActivity.userDTO.setName(user[2]);
                //Check that description/about already exists in the database to not overwrite the information
                if (ParseUser.getCurrentUser().getString("sobre") != null
                        && !ParseUser.getCurrentUser().getString("sobre").isEmpty()) {
                    HomeActivity.userDTO.setAbout(ParseUser.getCurrentUser().getString("sobre"));
                } else {
                    HomeActivity.userDTO.setAbout(user[3]);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            super.onPostExecute(user);
        }

        /**
         * Runs off the UI thread. After a caught exception it returns null.
         */
        @Override
        protected String[] doInBackground(Object... datas) {
            // Twitter4j configuration builder.
            ConfigurationBuilder cb = new ConfigurationBuilder();
            // Reuses the consumer and access tokens from the Parse Twitter login, so that login
            // must have completed first.
            cb.setDebugEnabled(true).setOAuthConsumerKey(ParseTwitterUtils.getTwitter().getConsumerKey())
                    .setOAuthConsumerSecret(ParseTwitterUtils.getTwitter().getConsumerSecret())
                    .setOAuthAccessToken(ParseTwitterUtils.getTwitter().getAuthToken())
                    .setOAuthAccessTokenSecret(ParseTwitterUtils.getTwitter().getAuthTokenSecret());

            TwitterFactory tf = new TwitterFactory(cb.build());

            Twitter twitter = tf.getInstance();

            try {
                // Get user information.
                User twitterUser;
                // getId() resolves the authenticated account, so this fetches the signed-in user's
                // own profile.
                twitterUser = twitter.showUser(twitter.getId());

                // Set user information to transform into a ParseFile
                userInfo[1] = twitterUser.getOriginalProfileImageURL();
                // Slot 1 holds the photo URL, 2 the name, 3 the description and 4 the location.
                // onPostExecute and the save callback read these fixed indexes.
                userInfo[2] = twitterUser.getName();
                userInfo[3] = twitterUser.getDescription();
                userInfo[4] = twitterUser.getLocation();

                // Check if the user is already logged into the site with e-mail. If logged in not overwrite the information in the database
                if (ParseUser.getCurrentUser().getEmail() != null) {
                        ParseFile file = (ParseFile) ParseUser.getCurrentUser().get("foto_perfil");
                        // For email accounts a stored Parse profile photo replaces the Twitter
                        // one, so the upload below resaves the existing picture.
                        if (file != null) {
                            userInfo[1] = file.getUrl();
                        }
                }

                // Twitter Image transform to a Byte Array to save in Parse.
                URL aURL = new URL(userInfo[1]);
                URLConnection conn = aURL.openConnection();
                conn.setUseCaches(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                Bitmap bm = BitmapFactory.decodeStream(bis);
                // The ACariocaTemp folder on external storage must already exist. Otherwise
                // FileOutputStream throws, and the IOException branch ends the task before any
                // upload.
                String filePath = Environment.getExternalStorageDirectory() + "/ACariocaTemp/profile.jpg";
                FileOutputStream out = new FileOutputStream(filePath);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 90, out);
                bm.compress(Bitmap.CompressFormat.PNG, 90, stream);
                out.close();
                bis.close();
                is.close();
                File file = new File(filePath);
                // The upload bytes are read back from the file just written through out.
                byte[] dataft = FileUtils.readFileToByteArray(file);
                
                // It created a Parse file from a Array and send saveInBackground to Parse.
                photoParse = new ParseFile("profile.jpg", dataft);
                // Profile fields are saved only from this callback, so a failed upload leaves the
                // Parse user unchanged.
                photoParse.saveInBackground(new SaveCallback() {

                    @Override
                    public void done(ParseException e) {
                        Log.d("TwitterActivity", "Subindo foto....");

                        if (e == null) {
                            Log.d("TwitterActivity", "iniciando....");
                            // Save the user information into the database.
                            ParseUser user = ParseUser.getCurrentUser();
                            //Check if the user is already logged into the site with e-mail. If logged in not overwrite the information in the database
                            if (user.getEmail() == null) {
                                // City and about are filled only when empty, but the name is
                                // always replaced by the Twitter name.
                                if (user.get("cidade") == null || user.get("cidade").toString().isEmpty()) {
                                    user.put("cidade", userInfo[4]);
                                }
                                user.put("nome", userInfo[2]);
                                if (user.get("sobre") == null || user.get("sobre").toString().isEmpty()) {
                                    user.put("sobre", userInfo[3]);
                                }
                                user.put("foto_perfil", photoParse);
                                user.saveInBackground();
                                Log.d("TwitterActivity", "salva em bakground....");
                            }
                        } else {
                            e.printStackTrace();
                            Log.d("TwitterActivity", "ops....");
                        }
                    }
                });

            } catch (TwitterException e1) {
                e1.printStackTrace();
                return null;
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                return null;
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            }
            // The same field array is reused across runs of this activity.
            return userInfo;
        }
    }
}
