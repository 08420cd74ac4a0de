/*
 * Links the signed-in Parse user to Twitter, then reads that account's profile on a background
 * task and saves it into both the Parse user and the app's in-memory user. The task builds a
 * twitter4j client from the tokens ParseTwitterUtils holds, downloads the profile picture through
 * a file in external storage and starts a background upload of it as a ParseFile. The upload
 * callback writes the Twitter fields into the Parse user, while onPostExecute fills
 * HomeActivity.userDTO and returns to HomeActivity. The userInfo and photoParse fields are shared
 * by the task and the callback, which can run after onPostExecute.
 */
package br.com.zalranor.acarioca.twitter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.drawer.NavDrawerActivityConfiguration;
import br.com.zalranor.acarioca.managers.ActivityConfigureManager;
import br.com.zalranor.acarioca.managers.StringsManager;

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
 * Same Twitter lookup and photo upload as TwitterActivity, run once the signed-in user is linked
 * to Twitter.
 */
public class TwitterLinkActivity extends ActivityConfigureManager<TwitterLinkActivity> implements StringsManager {
    
    //Retorn user information.
    String[] userInfo = new String[10];
   
    //Twitter foto perfil para Parse.
    ParseFile photoParse; 

    @Override
    protected NavDrawerActivityConfiguration getNavDrawerConfiguration() {
        // Uses the same title resource as TwitterActivity and reuses the drawer configuration
        // cached in HomeActivity.navCache.
        configureFullFragmentActivity(getResources().getString(R.string.title_activity_twitter));
        return HomeActivity.navCache;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);

        // Links the signed-in user to Twitter; the task then reads the tokens of that link.
        ParseTwitterUtils.link(ParseUser.getCurrentUser(), this, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // The single empty string passed to execute is never read by doInBackground.
                    new TwitterAuthentication().execute("");
                } else {
                    e.printStackTrace();
                    // A failed or cancelled link closes the screen without touching userDTO or the
                    // stored user.
                    finish();
                }
            }
        });
    }
    
  
    
//Asynctask que pega informacoes do twitter e salva no Parse. 
private class TwitterAuthentication extends AsyncTask< Object, Integer, String[]> {
        
        @Override
        protected void onPostExecute(String[] user) {
            // The Twitter profile could not be read, so the screen closes as a failed link does.
            if (user == null) {
                finish();
                return;
            }
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            HomeActivity.userDTO.setLogged(true);
            // Index 2 holds the name and index 3 the description, matching the slots
            // doInBackground filled.
            HomeActivity.userDTO.setName(user[2]);
            // Unlike TwitterActivity, the Twitter description always replaces the about text, even
            // when one is already stored.
            HomeActivity.userDTO.setAbout(user[3]);
            // CLEAR_TOP removes the activities above an existing HomeActivity instance, this one
            // included.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            
            super.onPostExecute(user);
        }

        @Override
        protected String[] doInBackground(Object... datas) {
            //Twitter4j configuration builder.
            ConfigurationBuilder cb = new ConfigurationBuilder();
            // The consumer pair comes from the Parse Twitter setup and the access token pair from
            // the link made in onCreate.
            cb.setDebugEnabled(true)
              .setOAuthConsumerKey(ParseTwitterUtils.getTwitter().getConsumerKey())
              .setOAuthConsumerSecret(ParseTwitterUtils.getTwitter().getConsumerSecret())
              .setOAuthAccessToken(ParseTwitterUtils.getTwitter().getAuthToken())
              .setOAuthAccessTokenSecret(ParseTwitterUtils.getTwitter().getAuthTokenSecret());
            
            TwitterFactory tf = new TwitterFactory(cb.build());
            
           Twitter twitter = tf.getInstance();
            
            try {
                //Pega informacoes do usuario.
                User twitterUser;
                // getId resolves the id of the account behind the access token, so showUser
                // returns the linked account's own profile.
                twitterUser = twitter.showUser(twitter.getId());
                
                //foto, nome, descricao, cidade
                
                //Seta as infomacoes de usuario para que possamos transforma-la em ParseFile
                userInfo[1] = twitterUser.getOriginalProfileImageURL();
                userInfo[2] = twitterUser.getName();
                userInfo[3] = twitterUser.getDescription();
                userInfo[4] = twitterUser.getLocation();
               
                
                URL aURL = new URL(userInfo[1]);
                URLConnection conn = aURL.openConnection();
                    // Allows the connection to answer from an installed response cache.
                    conn.setUseCaches(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                /* Busca a imagem do bis */
                    Bitmap bm = BitmapFactory.decodeStream(bis);
                    // The path is fixed, so each run overwrites the previous profile.jpg.
                    String filePath = Environment.getExternalStorageDirectory() + "/ACariocaTemp/profile.jpg";

                    FileOutputStream out = new FileOutputStream(filePath);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // For PNG the quality value 90 is ignored, since the format is lossless.
                    bm.compress(Bitmap.CompressFormat.PNG, 90, out);
                    bm.compress(Bitmap.CompressFormat.PNG, 90, stream);
                    out.close();
                    bis.close();
                    is.close();
                    File file = new File(filePath);
                    // The whole file just written is loaded into memory, and those bytes become
                    // the ParseFile content.
                    byte[] dataft = FileUtils.readFileToByteArray(file);
                    photoParse = new ParseFile("profile.jpg", dataft);
                                    
                // saveInBackground returns at once, so doInBackground returns userInfo before the
                // upload finishes.
                photoParse.saveInBackground( new SaveCallback() {

                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                                     // Salva o usuario no banco de dados
                                    ParseUser user = ParseUser.getCurrentUser();
                                    // Every field but a stored email is overwritten. Unlike
                                    // TwitterActivity, no other stored values are kept.
                                    user.put("cidade", userInfo[4]);
                                    // An empty email is stored only when the account has none, so
                                    // an existing address is kept.
                                    if (user.getEmail() == null) {
                                        user.put("email", "");
                                    }
                                    user.put("nome", userInfo[2]);
                                    user.put("sobre", userInfo[3]);
                                    user.put("foto_perfil", photoParse);
                                    // User fields are saved only after a successful photo upload;
                                    // on failure nothing is stored, though userDTO is still
                                    // filled.
                                    user.saveInBackground();
                           
                        } else {
                            e.printStackTrace();
                        }    
                    }
                });

            } catch (TwitterException e1) {
                // Each caught failure returns null, which onPostExecute handles by closing the
                // screen.
                e1.printStackTrace();
                return null;
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                return null;
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            }
            return userInfo;
        }
    }
}
